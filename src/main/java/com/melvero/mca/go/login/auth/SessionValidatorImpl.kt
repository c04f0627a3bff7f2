/*
 * Suspends the caller until GVPClient.fetchAccessToken answers, then returns true once the
 * delivered session has been stored, or false on error. SessionCallback links the listener
 * callbacks to the coroutine continuation.
 */
package com.melvero.mca.go.login.auth

import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent
import org.koin.core.get
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SessionValidatorImpl : SessionValidator, KoinComponent {

    /**
     * suspendCoroutine allows a continuation to be resumed only once, so the listener must call
     * back exactly once.
     */
    override suspend fun invoke(): Boolean = suspendCoroutine { continuation ->
        GVPClient.fetchAccessToken(get(), SessionCallback(continuation))
    }

    class SessionCallback(private val continuation: Continuation<Boolean>) : GvpSessionListener {
        override fun onSessionError(error: GvpException?) = continuation.resume(false)
        override fun onSessionReady(session: GvpSession?) {
            AnalyticsTracker.trackAnonymousLogin()
            // The session is stored before resuming, so code running after invoke already sees it.
            GVPClient.setSession(session)
            continuation.resume(true)
        }
    }
}
