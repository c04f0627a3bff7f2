/*
 * Suspending extension that hands the channel id to startOver unchanged.
 */
package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

suspend fun Send2TVPlayer.startOverPlayer(channelId: String) {
    startOver(channelId)
}
