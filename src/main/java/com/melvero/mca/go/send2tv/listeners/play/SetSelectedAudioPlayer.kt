/*
 * Passes the audio key to setAudio as given, without remapping.
 */
package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer

suspend fun Send2TVPlayer.setSelectedAudioPlayer(audioKey: String) {
    setAudio(audioKey)
}
