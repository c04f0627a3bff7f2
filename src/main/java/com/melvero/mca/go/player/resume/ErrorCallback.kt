package com.melvero.mca.go.player.resume

import com.melvero.mca.gvpclient.throwables.gvp.GvpException

/**
 * Interface to deliver error messages from [.onError] method
 */
interface ErrorCallback {
    /**
     * Both arguments are nullable, so a message can arrive without an exception.
     */
    fun onError(errorMessage: String?, error: GvpException?)
}
