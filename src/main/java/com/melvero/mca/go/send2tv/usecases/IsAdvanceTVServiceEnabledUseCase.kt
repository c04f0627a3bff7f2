/*
 * Declares a check of whether a service is enabled for a channel, given by ID, PID or LiveChannel.
 * The Boolean result comes from the suspending supplier or from callbacks.
 */
package com.melvero.mca.go.send2tv.usecases

import com.melvero.mca.go.common.user.SuspendSupplier
import com.melvero.mca.gvpclient.model.LiveChannel

interface IsAdvanceTVServiceEnabledUseCase : SuspendSupplier<Boolean> {
    fun setChannelId(channelId: String): IsAdvanceTVServiceEnabledUseCase
    fun setChannelPid(channelPID: String): IsAdvanceTVServiceEnabledUseCase
    fun setLiveChannel(liveChannel: LiveChannel): IsAdvanceTVServiceEnabledUseCase
    operator fun invoke(isServiceEnabledListener: IsServiceEnabledListener)
    operator fun invoke(isEnabled: (Boolean) -> Unit)
}
