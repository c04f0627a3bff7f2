/*
 * Turns a remote user-preference lookup into a suspending call that yields the next ViewEvent for
 * the FTU flow. invoke suspends the caller, sends a GetUserPreferenceRequest for the FTU-complete
 * flag and hands the continuation to FtuCallback. Each callback method resumes the continuation
 * once, with Home, Reload or a download start. setValue stores a string first and then runs
 * invoke; the stored value matters only on the failure branch.
 */
package com.melvero.mca.go.common.ftu

import android.util.Log
import arrow.core.None
import arrow.core.Option
import arrow.core.toOption
import com.melvero.mca.go.aura.state.DownloadAction
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.UserPreferenceType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.user.GetUserPreferenceRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 *  An asynchronous source for the FTU status, based on a network call
 */
class FtuStatusFetcher: FtuStatusSource {

    private val tag = javaClass.simpleName

    /**
     * None until setValue runs; only whether it is empty is ever read, in the failure callback.
     */
    private var value: Option<String> = None

    override suspend fun setValue(value: String): ViewEvent {
        // The stored value stays on the instance, so later plain invoke calls still see it.
        this.value = value.toOption()

        return this.invoke()
    }

    /**
     * suspendCoroutine parks the caller until FtuCallback resumes it; the cast adapts the listener
     * to the RequestListener type the executor takes.
     */
    override suspend fun invoke(): ViewEvent = suspendCoroutine {  cont ->
        val gvpSession = GVPClient.getSession()
        GVPClient.executeWithListener(
            GetUserPreferenceRequest(gvpSession, UserPreferenceType.IS_AURA_FTU_COMPLETE),
            FtuCallback(cont,this) as RequestListener<GvpResponse<Boolean>>)
    }

    class FtuCallback(private val continuation: Continuation<ViewEvent>,
                      private val source: FtuStatusFetcher
        ) : GvpRequestListener<Boolean>() {
        override fun onGvpRequestFailure(exception: GvpException) {
            Log.d(source.tag, "[GetUserPreferenceError:isAuraFTUCompleted]: $exception")

            // Error code 59 always reloads; any other error leads to Home if setValue stored a
            // value, and otherwise starts a download.
            val result = when (exception.errorCode) {
                59 -> ViewEvent.Reload
                else -> {
                    if (this.source.value.isEmpty()) {
                        ViewEvent.DownloadRequest(DownloadAction.Start)
                    } else {
                        ViewEvent.Home
                    }
                }
            }

            continuation.resume(result)
        }

        override fun onGvpRequestSuccess(isAuraFTUCompleted: Boolean?) {
            // A missing value counts as not completed.
            val completed = isAuraFTUCompleted ?: false

            Log.d(source.tag, "[GetUserPreferenceSuccess:isAuraFTUCompleted]: $completed")
            // Example: true gives Home, while false or a null response gives Reload.
            continuation.resume(if (completed) ViewEvent.Home else ViewEvent.Reload)
        }
    }
}
