/*
 * Sealed root of episode states, each holding a nullable ItaasEpisode.
 */
package com.melvero.mca.go.aura.state

import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode

sealed class EpisodeState (val episode :ItaasEpisode?){

}
