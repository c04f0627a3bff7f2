package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

/**
 * Seek live player
 *
 * @param timeStampInSeconds seconds, converted to milliseconds before they are passed to seek.
 */
suspend fun Send2TVPlayer.seekLivePlayer(timeStampInSeconds: Long) {
    // Example: 90 seconds becomes 90000 milliseconds before the seek call.
    val timeStampInMilliseconds = timeStampInSeconds * 1000L
    seek(timeStampInMilliseconds)
}
