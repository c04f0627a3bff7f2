/*
 * Episode state with only a nullable title; its ItaasEpisode is always null.
 */
package com.melvero.mca.go.aura.state

class TitledEpisode (val title :String?) : EpisodeState(null)
