/*
 * Receives a heartbeat outcome as a nullable Boolean, or a GvpException.
 */
package com.melvero.mca.go.player.resume

import com.melvero.mca.gvpclient.throwables.gvp.GvpException

internal interface ResultCallback2 {
    fun onResult(result: Boolean?)

    fun onError(error: GvpException?)
}
