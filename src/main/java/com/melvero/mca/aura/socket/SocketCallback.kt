/*
 * Receives what a socket connection produces: parsed activity sets, raw binary frames, failures
 * with a status code, and closing with its code and reason.
 */
package com.melvero.mca.aura.socket

import com.melvero.mca.aura.model.ActivitySet
import okhttp3.Response
import okio.ByteString

interface SocketCallback {
    fun onActivities(data: ActivitySet)
    fun onBinaryMessage(bytes: ByteString)
    fun onFailure(throwable: Throwable?, response: Response?, code: Int)
    fun onClosed(code: Int, reason: String)
}
