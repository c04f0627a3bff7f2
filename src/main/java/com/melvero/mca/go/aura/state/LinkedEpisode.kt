/*
 * Episode state with a content item handle; the ItaasEpisode may be omitted.
 */
package com.melvero.mca.go.aura.state

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode

class LinkedEpisode (val handle :ContentItem, episode: ItaasEpisode? = null) : EpisodeState(episode)
