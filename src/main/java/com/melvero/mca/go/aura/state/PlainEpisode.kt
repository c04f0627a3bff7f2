/*
 * Episode state carrying a content item handle and an optional ItaasEpisode.
 */
package com.melvero.mca.go.aura.state

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode

class PlainEpisode (val handle :ContentItem, episode :ItaasEpisode? = null) : EpisodeState(episode)
