package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

/**
 * The "zxx" subtitle key is sent to the player as an empty key.
 */
suspend fun Send2TVPlayer.setSelectedSubtitlePlayer(subtitleKey: String) {
    // Only the exact, case-sensitive key "zxx" is replaced; others pass through.
    setSubtitle(if (subtitleKey == "zxx") "" else subtitleKey)
}
