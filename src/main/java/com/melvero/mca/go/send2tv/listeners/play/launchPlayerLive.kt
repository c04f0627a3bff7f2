/*
 * Checks whether a live channel may be played on the set-top box, then launches it or reports why
 * not. Id, mode and position come from optional fields with this package's defaults and go to the
 * live control use case, which runs in the given scope and calls back with an optional error.
 */
package com.melvero.mca.go.send2tv.listeners.play

import arrow.core.None
import arrow.core.Some
import arrow.core.getOrElse

import cl.movistarplay.R

import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteLiveContentUseCase
import com.melvero.mca.go.send2tv.view.error.CanNotPlayATVStartOver
import com.melvero.mca.go.send2tv.view.error.CanNotPlayLiveEndTimeBeforeNow
import com.melvero.mca.go.send2tv.view.error.LaunchPlayerError
import com.melvero.mca.go.send2tv.view.toSend2TVContentMode
import com.melvero.mca.go.send2tv.utils.PlayLiveLauncher
import com.melvero.mca.gvpclient.util.ChannelIdParser

import kotlinx.coroutines.CoroutineScope

internal fun Send2TVPlayImplSTB.launchPlayerLive(
    send2TVContent: Send2TVPlayerContent,
    scope: CoroutineScope,
    fromMiniplayer: Boolean,
    onError: ((LaunchPlayerError) -> Unit)?
) {
    with(send2TVContent) {
        // The raw id, or the default when absent, goes through ChannelIdParser first, so both the
        // check and the launcher get the parsed value.
        val contentId = ChannelIdParser.parse(content.getOrElse { defaultContentId() })
        val contentType = contentMode.getOrElse { defaultContentMode() }.toSend2TVContentMode()
        getKoin().get<CanControlRemoteLiveContentUseCase>()
            .setContentType(contentType)
            .setChannelId(contentId)
            .setCurrentTimestampInMs(currentPosition.getOrElse { defaultCurrentPosition() }.toLong())
            .invoke(scope) {
                // None means nothing blocks playback; any Some becomes an error message and never
                // a launch.
                when (it) {
                    is None ->
                        PlayLiveLauncher(contentId)
                            .isFromMiniplayer(fromMiniplayer)
                            .invoke()
                    is Some ->
                        when (it.t) {
                            CanNotPlayLiveEndTimeBeforeNow ->
                                onError?.invoke(
                                    LaunchPlayerError(R.string.s2tv_error_miniplayer_livehasfinished_message)
                                )
                            // This branch and the else branch give the same message, so only an
                            // ended live event gets its own text; when onError is null every error
                            // is dropped.
                            CanNotPlayATVStartOver ->
                                onError?.invoke(
                                    LaunchPlayerError(R.string.s2tv_error_miniplayer_isnotadvancetv_message)
                                )
                            else ->
                                onError?.invoke(
                                    LaunchPlayerError(R.string.s2tv_error_miniplayer_isnotadvancetv_message)
                                )
                        }
                }
            }
    }
}
