/*
 * Declares the contract for starting media playback on a remote TV device, reporting the outcome
 * through a Boolean callback.
 */
package com.melvero.mca.go.send2tv.listeners.launch

import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder
import kotlinx.coroutines.CoroutineScope

internal interface Send2TVLaunch {
    fun launchRemoteMedia(scope: CoroutineScope, builder: Send2TVLaunchParamsBuilder, onLaunched: (Boolean) -> Unit)
}
