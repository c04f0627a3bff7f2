package com.melvero.mca.go.send2tv.api.player

import arrow.core.Try

/**
 * Commands for the player of the paired TV. Each fails when no TV player is available or the TV
 * refuses the command.
 */
interface Send2TVPlayer {

    suspend fun setAudio(audio: String): Try<Unit>

    suspend fun setSubtitle(subtitle: String): Try<Unit>

    suspend fun play(): Try<Unit>

    suspend fun pause(): Try<Unit>

    suspend fun stop(): Try<Unit>

    /** Milliseconds. */
    suspend fun seek(position: Long): Try<Unit>

    suspend fun startOver(channelId: String): Try<Unit>

    /** Tunes the live channel, at the position in milliseconds when one is given. */
    suspend fun goToLive(channelId: String, position: Long? = null): Try<Unit>

    suspend fun setVolume(volume: Int): Try<Unit>
}
