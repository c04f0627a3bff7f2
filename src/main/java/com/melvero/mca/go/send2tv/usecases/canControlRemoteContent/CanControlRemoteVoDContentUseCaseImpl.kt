/*
 * Decides whether a VoD item can be controlled remotely by checking it against the configured
 * device type in a launched coroutine. It reports an empty Option on success and CanNotPlayVOD
 * otherwise. The item must be set before invoking, and it stays set across calls.
 */
package com.melvero.mca.go.send2tv.usecases.canControlRemoteContent

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption

import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.send2tv.view.error.CanNotPlayVOD
import com.melvero.mca.go.send2tv.view.error.ErrorState
import com.melvero.mca.go.analytics.Analytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent

class CanControlRemoteVoDContentUseCaseImpl: CanControlRemoteVoDContentUseCase, KoinComponent {
    private var vodPlayableItem: Option<ContentItem> = Option.empty()

    override fun setVoDPlayableItem(vodPlayableItem: ContentItem) = apply {
        this.vodPlayableItem = Option.just(vodPlayableItem)
    }

    /**
     * Maps the result onto the listener: an empty Option calls success, and a present error calls
     * error.
     */
    override fun invoke(listener: CanControlRemoteListener) {
        Analytics.getDefaultCoroutineScope().launch {
            invoke(this, { errorState -> errorState.fold({ listener.success() }, { listener.error(it) }) })
        }
    }

    override fun invoke(scope: CoroutineScope, blockResult: (Option<ErrorState>) -> Unit) {
        scope.launch {
            val result: Option<ErrorState> = when (vodPlayableItem) {
                is None -> CanNotPlayVOD.toOption()
                is Some -> {
                    val vodItem = (vodPlayableItem as Some).t
                    // Without a GVP configuration, a null device type is passed to isPlayableOn.
                    if (vodItem.isPlayableOn(GvpConfigManager.getGvpConfiguration()?.deviceTypeString)) {
                        Option.empty()
                    } else {
                        CanNotPlayVOD.toOption()
                    }
                }
            }
            blockResult(result)
        }
    }
}
