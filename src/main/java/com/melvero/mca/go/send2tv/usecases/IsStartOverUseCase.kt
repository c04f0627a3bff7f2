/*
 * Contract for checking whether start-over applies to a channel, by callback or suspension.
 */
package com.melvero.mca.go.send2tv.usecases

import com.melvero.mca.go.common.user.SuspendSupplier
import com.melvero.mca.gvpclient.model.LiveChannel

interface IsStartOverUseCase : SuspendSupplier<Boolean> {

    fun setLiveChannel(liveChannel: LiveChannel): IsStartOverUseCase

    operator fun invoke(isStartOver: (Boolean) -> Unit)

}
