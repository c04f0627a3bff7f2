/*
 * Forwards a seek position to the player unchanged, without unit conversion.
 */
package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

suspend fun Send2TVPlayer.seekPlayer(position: Long) {
    seek(position)
}
