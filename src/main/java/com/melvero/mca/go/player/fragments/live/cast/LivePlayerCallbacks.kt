/*
 * Declares the operations a live player host exposes: loading and overlay visibility, seeking,
 * play, pause, stop and release control, error and PIN prompts, and queries for live state and
 * current position.
 */
package com.melvero.mca.go.player.fragments.live.cast

import com.melvero.mca.go.player.live.session.LivePlayerSession
import com.melvero.mca.go.utils.playback.PlayStatus

interface LivePlayerCallbacks {
    fun showLoading()

    fun hideLoading()

    fun showPlayer()

    fun seekTo(position: Long)

    /**
     * Variant of seekTo that also says whether playback should run after the seek.
     */
    fun seekToWithPlay(position: Long, play: Boolean)

    fun showError(session: LivePlayerSession)

    fun updatePlayStatus(playStatus: PlayStatus)

    fun updatePlayback(playing: Boolean, position: Long)

    fun pause()

    fun seekBuffered(position: Long)

    fun play()

    fun stop()

    fun release()

    fun reset()

    fun onPlaybackStarted()

    fun onPlaybackEnded()

    fun showOverlay()

    fun hideOverlay()

    fun showPinPrompt()

    fun toggleFullscreen()

    fun skipForward()

    fun isLive(): Boolean

    fun retry()

    fun showSubtitles()

    fun getCurrentPosition(): Long
}
