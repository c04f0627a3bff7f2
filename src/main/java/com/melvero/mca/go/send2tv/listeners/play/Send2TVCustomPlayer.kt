/*
 * Declares the contract for driving playback on a remote TV device. It exposes read-only state
 * (play, pause, mute and PIN flags, device identity, subtitle and audio tracks with their current
 * selection, media duration) next to commands that change it. Most commands take a CoroutineScope,
 * so the caller decides how long the launched work may live. Remote type and current content are
 * Option values, so an implementation can report that neither is known.
 */
package com.melvero.mca.go.send2tv.listeners.play

import arrow.core.Option
import com.melvero.mca.go.cast.config.CastConfigurationItem
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.view.error.LaunchPlayerError
import com.melvero.mca.gvpclient.model.type.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

interface Send2TVCustomPlayer {

    val isPlaying: Boolean
    val isPaused: Boolean
    val isReadyToCast: Boolean
    val isMuted: Boolean
    val isRequeringPin: Boolean
    val deviceName: String
    val deviceType: String
    val subtitles: List<CastConfigurationItem>
    val audios: List<CastConfigurationItem>
    val subtitleSelected: String
    val audioSelected: String
    val remoteType: Option<RemoteType>
    val send2TVContent: Option<Send2TVPlayerContent>
    val isPlaybackActive: Boolean
    val mediaDuration: Long

    /**
     * The error callback receives a LaunchPlayerError and defaults to null, so callers may omit
     * it.
     */
    fun launchPlayer(scope: CoroutineScope, autoPlay: Boolean, onError: ((LaunchPlayerError) -> Unit)? = null)
    fun launchLive(scope: CoroutineScope, url : String, startPosition: Long?)
    fun stop(scope: CoroutineScope)
    fun play(scope: CoroutineScope)
    fun pause(scope: CoroutineScope)
    /**
     * This and sendShowMiniguide take no scope, unlike the other commands.
     */
    fun setPinRequested()
    fun seek(scope: CoroutineScope, position: Long)
    fun setSelectedSubtitle(scope: CoroutineScope, subtitle: String)
    fun setSelectedAudio(scope: CoroutineScope, audio: String)
    /**
     * Volume comes first so that scope can default to GlobalScope, and calls that omit it are then
     * not tied to any caller's lifetime.
     */
    fun updateVolume(volume: Int, scope: CoroutineScope = GlobalScope)
    fun startOver(scope: CoroutineScope, name: String)
    fun sendSeekLive(scope: CoroutineScope, position: Long)
    fun isPlayingNow(id: Long, mediaType: MediaType): Boolean
    fun sendShowMiniguide()
}
