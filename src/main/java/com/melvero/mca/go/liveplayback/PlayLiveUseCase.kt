/*
 * Starts live playback either by suspending or by launching into a caller's scope.
 */
package com.melvero.mca.go.liveplayback

import com.melvero.mca.go.liveplayable.LivePlayableItem
import kotlinx.coroutines.CoroutineScope

interface PlayLiveUseCase {
    suspend fun playLive(data: LivePlayableItem)

    fun launchPlayLive(scope: CoroutineScope, data: LivePlayableItem)
}
