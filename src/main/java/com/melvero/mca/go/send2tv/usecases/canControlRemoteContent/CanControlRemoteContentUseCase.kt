/*
 * Declares a use case that reports, via a listener or a callback, whether remote content can be
 * controlled, as an optional error.
 */
package com.melvero.mca.go.send2tv.usecases.canControlRemoteContent

import arrow.core.Option

import com.melvero.mca.go.common.user.CoroutineCallback
import com.melvero.mca.go.send2tv.view.error.ErrorState

interface CanControlRemoteContentUseCase : CoroutineCallback<Option<ErrorState>> {
    operator fun invoke(listener: CanControlRemoteListener)
}
