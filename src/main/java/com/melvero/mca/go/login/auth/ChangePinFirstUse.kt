/*
 * Changes the parental-control PIN on first use. It turns the callback-based GVP request into a
 * suspending call that returns true on success and false on failure.
 */
package com.melvero.mca.go.login.auth

import android.util.Log
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.user.ChangePinFirstUseRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.octo.android.robospice.request.listener.RequestListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ChangePinFirstUse : ChangePinRequest {

    companion object {
        /**
         * Uses the simple name of ChangePinRequest, so these logs appear under that tag.
         */
        private val TAG: String? = ChangePinRequest::class.simpleName
    }

    /**
     * suspendCoroutine is not cancellable: the caller stays suspended until one of the listener
     * callbacks resumes it.
     */
    override suspend fun invoke() = suspendCoroutine<Boolean> {
        GVPClient.executeWithListener(
                ChangePinFirstUseRequest(GVPClient.getSession(), PinType.PARENTALCONTROL),
                ChangePinFirstUseListener(it) as RequestListener<GvpResponse<Boolean>>)
    }

    private class ChangePinFirstUseListener(private val continuation: Continuation<Boolean>)
        : GvpRequestListener<Boolean>() {

        /**
         * Resumes with true whatever the result value is, even false or null; the result is only
         * logged.
         */
        override fun onGvpRequestSuccess(result: Boolean?) {
            continuation.resume(true)
            Log.v(TAG, "[ChangePinFirstUseRequestSuccess] $result")
        }

        override fun onGvpRequestFailure(exception: GvpException?) {
            continuation.resume(false)
            Log.e(TAG, "[ChangePinFirstUseRequestFail]")
        }
    }
}
