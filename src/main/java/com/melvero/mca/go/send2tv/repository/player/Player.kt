/*
 * Declares the playback commands as suspending calls. Each one reports success or failure through
 * an arrow Try value rather than by throwing.
 */
package com.melvero.mca.go.send2tv.repository.player

import arrow.core.Try

internal interface Player {
    suspend fun stop(): Try<Unit>
    suspend fun play(): Try<Unit>
    suspend fun pause(): Try<Unit>
    suspend fun startOver(channelId: String): Try<Unit>
    /**
     * The live position is nullable, so a caller may jump to live without giving one.
     */
    suspend fun goToLive(channelId: String, position: Long?): Try<Unit>
    suspend fun seek(position: Long): Try<Unit>
    suspend fun setAudio(audio: String): Try<Unit>
    suspend fun setSubtitle(subtitle: String): Try<Unit>
    suspend fun setVolume(volume: Int): Try<Unit>
}
