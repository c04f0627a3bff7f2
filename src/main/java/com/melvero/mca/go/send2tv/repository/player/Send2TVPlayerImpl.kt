/*
 * Forwards each playback command to whichever player the shared subject currently holds, returning
 * the outcome as a Try instead of throwing. Every public method delegates to getOrThrow, which
 * reads the subject's latest value once per call, so a player swapped in later is picked up by the
 * next command.
 */
package com.melvero.mca.go.send2tv.repository.player

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import arrow.core.extensions.option.monad.flatten
import arrow.core.toOption

import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.error.PlayerError

import io.reactivex.subjects.BehaviorSubject

import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVPlayerImpl : Send2TVPlayer, KoinComponent {

    /**
     * Koin supplies this subject by name, so the same instance can be shared with whatever code
     * publishes or clears the current player.
     */
    private val currentPlayer: BehaviorSubject<Option<Player>> by inject(ObservableModule.NAMED_SUBJECT_OPTION_PLAYER)

    override suspend fun setAudio(audio: String): Try<Unit> {
        return getOrThrow(currentPlayer) { it.setAudio(audio) }
    }

    override suspend fun setSubtitle(subtitle: String): Try<Unit> {
        return getOrThrow(currentPlayer) { it.setSubtitle(subtitle) }
    }

    override suspend fun play(): Try<Unit> {
        return getOrThrow(currentPlayer) { it.play() }
    }

    override suspend fun pause(): Try<Unit> {
        return getOrThrow(currentPlayer) { it.pause() }
    }

    override suspend fun stop(): Try<Unit> {
        return getOrThrow(currentPlayer) { it.stop() }
    }

    override suspend fun seek(position: Long): Try<Unit> {
        return getOrThrow(currentPlayer) { it.seek(position) }
    }

    override suspend fun startOver(channelId: String): Try<Unit> {
        return getOrThrow(currentPlayer) { it.startOver(channelId) }
    }

    /**
     * The nullable position is passed through unchanged; what null means is up to the player.
     */
    override suspend fun goToLive(channelId: String, position: Long?): Try<Unit> {
        return getOrThrow(currentPlayer) { it.goToLive(channelId, position) }
    }

    override suspend fun setVolume(volume: Int): Try<Unit> {
        return getOrThrow(currentPlayer) { it.setVolume(volume) }
    }

    // Runs fn on the current player; fails with PlayerError when no player is set.
    private inline fun getOrThrow(subject: BehaviorSubject<Option<Player>>, fn: (Player) -> Try<Unit>): Try<Unit> =
        Try {
            val error = PlayerError("No current player")
            // The subject's value is null before its first emission, and toOption().flatten()
            // turns both that null and an emitted None into None.
            val player = when (val option = subject.value.toOption().flatten()) {
                is None -> throw error
                is Some -> option.t
            }
            // Rethrowing inside the outer Try makes the player's own exception the returned
            // Failure, rather than nesting one Try inside another.
            when (val result = fn(player)) {
                is Try.Failure -> throw result.exception
                is Try.Success -> result.value
            }
            Unit
        }

}
