/*
 * Looks up a VoD item by id, asks whether it may be played remotely, then launches it or reports
 * an error.
 */
package com.melvero.mca.go.send2tv.listeners.play

import arrow.core.None
import arrow.core.Some

import cl.movistarplay.R

import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.usecases.GetContentByIDUseCase
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteVoDContentUseCase
import com.melvero.mca.go.send2tv.utils.PlayVoDLauncher
import com.melvero.mca.go.send2tv.view.error.LaunchPlayerError

import kotlinx.coroutines.CoroutineScope

internal suspend fun Send2TVPlayImplSTB.launchPlayerVoD(
    contentId: Long,
    send2TVContent: Send2TVPlayerContent,
    scope: CoroutineScope,
    fromMiniplayer: Boolean,
    onError: ((LaunchPlayerError) -> Unit)?
) {
    // The lookup is awaited here; when it finds nothing, only a log of send2TVContent is written
    // and neither onError nor the launcher runs.
    getKoin().get<GetContentByIDUseCase>()
        .setContentId(contentId)
        .invoke()
        .run {
            when (this) {
                is None -> logNoPlayer(send2TVContent)
                is Some -> {
                    // t is the found item; the VoD control use case checks it, and the launcher
                    // receives it together with the content's media type.
                    with(t) {
                        getKoin().get<CanControlRemoteVoDContentUseCase>()
                            .setVoDPlayableItem(this)
                            .invoke(scope) {
                                // Every error gives the same cannot-play message, and a null
                                // onError drops it.
                                when (it) {
                                    is None ->
                                        PlayVoDLauncher(this, send2TVContent.mediaType)
                                            .isFromMiniplayer(fromMiniplayer)
                                            .invoke()
                                    is Some ->
                                        onError?.invoke(
                                            LaunchPlayerError(R.string.s2tv_error_miniplayer_cannotplay_message)
                                        )
                                }
                            }
                    }
                }
            }
        }
}
