package com.melvero.mca.go.send2tv.usecases.canControlRemoteContent

import com.melvero.mca.go.send2tv.view.error.ErrorState

/**
 * Whether the content on the TV can be played here, or why not.
 */
interface CanControlRemoteListener {
    fun success()
    fun error(error: ErrorState)
}
