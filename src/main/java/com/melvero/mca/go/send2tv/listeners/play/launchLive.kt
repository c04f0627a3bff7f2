package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

internal suspend fun Send2TVPlayer.launchLive(position: Long?, channelId: String) {
    if (position != null) {
        // position is in seconds, the player expects milliseconds
        goToLive(channelId, position * 1000L)?.also { return }
    }
    // Runs when position is null or the positioned goToLive returned null.
    goToLive(channelId)
}
