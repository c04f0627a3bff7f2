/*
 * Suspending wrapper around stop, so call it from a coroutine.
 */
package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

/**
 * Stops send2tv player.
 */
suspend fun Send2TVPlayer.stopPlayer() {
    stop()
}
