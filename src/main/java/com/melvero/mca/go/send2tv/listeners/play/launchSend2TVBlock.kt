/*
 * Fetches the player for a TV and runs a suspending block on it.
 */
package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

import kotlinx.coroutines.CoroutineScope

internal suspend fun Send2TVPlayImplSTB.launchSend2TVBlock(
    tv: Send2TV,
    scope: CoroutineScope,
    block: suspend Send2TVPlayer.() -> Unit
) {
    // Returns only once the block has finished.
    getPlayer(tv)
        .block()
}
