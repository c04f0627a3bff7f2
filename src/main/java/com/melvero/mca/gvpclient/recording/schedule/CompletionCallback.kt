/*
 * Reports that an operation finished, or failed with a GvpException.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.throwables.gvp.GvpException

interface CompletionCallback {
    fun onComplete()
    fun onError(error: GvpException)
}
