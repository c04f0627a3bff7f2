/*
 * Suspending play call on a Send2TV player, passed straight through.
 */
package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

// delegates
internal suspend fun Send2TVPlayer.playPlayer() {
    this.play()
}
