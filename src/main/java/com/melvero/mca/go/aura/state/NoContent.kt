/*
 * Singleton content state that holds neither a channel nor an episode.
 */
package com.melvero.mca.go.aura.state

object NoContent : ContentState()
