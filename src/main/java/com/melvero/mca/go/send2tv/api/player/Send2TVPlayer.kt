package com.melvero.mca.go.send2tv.api.player

import arrow.core.Try

/**
 * Controls what plays on the paired TV. A position is in milliseconds.
 */
interface Send2TVPlayer {
    suspend fun stop(): Try<Unit>
    suspend fun play(): Try<Unit>
    suspend fun pause(): Try<Unit>
    suspend fun startOver(channelId: String): Try<Unit>
    suspend fun goToLive(channelId: String, position: Long? = null): Try<Unit>
    suspend fun seek(position: Long): Try<Unit>
    suspend fun setAudio(audio: String): Try<Unit>
    suspend fun setSubtitle(subtitle: String): Try<Unit>
    suspend fun setVolume(volume: Int): Try<Unit>
}
