/*
 * Base for repositories that need a trusted-device session. fetchSession turns GVPClient's
 * listener callback into a suspending call on the IO dispatcher. Two wrappers build on it: one
 * throws when no session arrives, and the other turns any failure into null. Koin lookups resolve
 * through the global context, so that context must be started before fetchSession resolves the
 * Android Context from it.
 */
package com.melvero.mca.gvpclient.repositories

import android.content.Context
import android.util.Log
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class SessionRepository : KoinComponent {

    companion object {
        private val tag: String = SessionRepository::class.java.simpleName
    }

    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }

    protected suspend fun fetchSession(): GvpSession? = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine<GvpSession?> { continuation ->
            GVPClient.signInTrustedDevice(getKoin().get<Context>(),
                    object : GvpSessionListener {
                        override fun onSessionReady(gvpSession: GvpSession?) {
                            Log.i(tag, "[getGVPSession] session: ${gvpSession.toString()}")
                            // A null session resumes normally with null, leaving each caller to
                            // decide whether that is an error.
                            continuation.resume(gvpSession)
                        }

                        override fun onSessionError(gvpClientException: GvpException?) {
                            Log.i(tag, "[getGVPSession] $gvpClientException")
                            // The !! means a null error from the listener surfaces as a
                            // NullPointerException rather than a GvpException.
                            continuation.resumeWithException(gvpClientException!!)
                        }
                    })
        }
    }

    /** The trusted-device session; a failed sign-in is thrown as the GvpException it gave. */
    protected suspend fun getSessionComponent(): GvpSession = fetchSession() ?: throw GvpException("No session")

    // Returns null when the session could not be obtained
    protected suspend fun fetchSessionSafely(): GvpSession? {
        // Any Throwable, including the GvpException from onSessionError, gives null, the same
        // result as a null session.
        return try {
            fetchSession()
        } catch (error: Throwable) {
            null
        }
    }

}
