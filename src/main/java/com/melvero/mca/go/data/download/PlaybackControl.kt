/*
 * Sets a playback source URL and reports whether playback is running.
 */
package com.melvero.mca.go.data.download

interface PlaybackControl {
    fun setSource(aUrl: String)
    fun isPlaying(): Boolean
}
