/*
 * Content state wrapping any episode state, even one without an ItaasEpisode.
 */
package com.melvero.mca.go.aura.state

class EpisodeContent(val episode: EpisodeState) : ContentState()
