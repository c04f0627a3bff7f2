package com.melvero.mca.go.common.config

/**
 * Values the player's stream factory shares: the mark in a stream URL that the user's playback id
 * replaces when the stream is opened.
 */
object ManagerFactory {
    val urlPlaceholder: String = "{playbackId}"
}
