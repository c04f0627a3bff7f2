/*
 * Turns the GVP client's callback-based user requests into suspend functions: the parental PIN
 * check, the last-sync time, the user timestamps, the user profile and the current episodes. Each
 * method takes a session from the SessionRepository base, switches to Dispatchers.IO, and suspends
 * until a GvpRequestListener callback resumes the continuation. Anonymous sessions are answered
 * locally without sending a request. Only checkParentalPin resumes with an exception; the other
 * methods turn request failures into return values.
 */
package com.melvero.mca.gvpclient.repositories.user

import android.util.Log
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.CurrentEpisode
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.UserTimestamps
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.repositories.GVPClientRequestException
import com.melvero.mca.gvpclient.repositories.SessionRepository
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.user.CheckPinRequest
import com.melvero.mca.gvpclient.request.user.GetCurrentEpisodesForUsersRequest
import com.melvero.mca.gvpclient.request.user.GetUserRequest
import com.melvero.mca.gvpclient.request.user.GetUserTimestampRequest
import com.melvero.mca.gvpclient.request.user.GetUserTimestampsRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * This UserDataRepository provides the business logic for requests on data related
 * to the user session data.
 */
class UserDataRepository2 : SessionRepository(), UserDataRepository {

    companion object {
        /**
         * Log tag shared by the listener callbacks below.
         */
        private val TAG = UserDataRepository2::class.java.simpleName
    }

    /**
     * Gets the session through getSessionComponent instead of fetchSession, so unlike the other
     * methods it has no branch for a missing session.
     */
    override suspend fun checkParentalPin(pin: String): Boolean {
        val session = getSessionComponent()
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Boolean>() { continuation ->
                val request = CheckPinRequest(session, PinType.PARENTALCONTROL, pin)
                GVPClient.executeWithListener(request, (object : GvpRequestListener<Boolean>() {
                    override fun onGvpRequestSuccess(result: Boolean?) {
                        val pinValid = result
                        Log.d(TAG, "[checkParentalPin] success: $pinValid")
                        // A null success result is treated as an invalid PIN, so the method
                        // returns false rather than null.
                        continuation.resume(pinValid ?: false)
                    }

                    override fun onGvpRequestFailure(error: GvpException?) {
                        Log.e(TAG, "[checkParentalPin] $error")
                        // Failures are thrown to the caller, wrapped with the request URL, so
                        // callers must catch GVPClientRequestException to tell a network error
                        // from a wrong PIN.
                        continuation.resumeWithException(
                            GVPClientRequestException(request.url, error)
                        )
                    }
                }) as RequestListener<GvpResponse<Boolean>>)
            }
        }
    }

    /**
     * Results map as follows: no session gives Loading before any IO work, an anonymous session
     * gives Empty, a non-null Long gives Success, and a null result or a failed request both give
     * Loading. Callers therefore cannot tell a failure from a pending state.
     */
    override suspend fun getLastSyncTime(): Resource<Long> {
        val session = fetchSession() ?: return Resource.Loading()
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Resource<Long>>() { continuation ->
                if (session.isAnonymousSession()) {
                    // An anonymous session resumes at once without a request, so the listener is
                    // never created.
                    continuation.resume(Resource.Empty())
                } else {
                    GVPClient.executeRequest(
                        GetUserTimestampRequest(session),
                        object : GvpRequestListener<Long>() {
                        override fun onGvpRequestSuccess(result: Long?) {
                            continuation.resume(result?.let { lastSync ->
                                Resource.Success(lastSync)
                            } ?: Resource.Loading())
                        }

                        override fun onGvpRequestFailure(error: GvpException?) {
                            // The error is discarded and reported as Loading, matching the
                            // null-result case.
                            continuation.resume(Resource.Loading())
                        }
                    }, 60000L)
                }
            }
        } ?: Resource.Loading()
    }

    /**
     * Uses the same session, anonymous and failure mapping as getLastSyncTime, but with a
     * UserTimestamps payload.
     */
    override suspend fun getUserTimestamps(): Resource<UserTimestamps> {
        val session = fetchSession() ?: return Resource.Loading()
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Resource<UserTimestamps>>() { continuation ->
                if (session.isAnonymousSession()) {
                    continuation.resume(Resource.Empty())
                } else {
                    GVPClient.executeRequest(
                        GetUserTimestampsRequest(session),
                        object : GvpRequestListener<UserTimestamps>() {
                        override fun onGvpRequestSuccess(result: UserTimestamps?) {
                            continuation.resume(result?.let { timestamps ->
                                Resource.Success(timestamps)
                            } ?: Resource.Loading())
                        }

                        override fun onGvpRequestFailure(error: GvpException?) {
                            continuation.resume(Resource.Loading())
                        }
                    }, 60000L)
                }
            }
        } ?: Resource.Loading()
    }

    /**
     * A missing session yields UserResult.Failure(null) inside the IO context, and an anonymous
     * session yields UserResult.Anonymous. Unlike the Resource-returning methods, this one uses
     * the non-cancellable suspendCoroutine, so cancelling the caller does not stop the wait for
     * the callback.
     */
    override suspend fun fetchUser(userId: String?): UserResult {
        val session = fetchSession()
        return withContext(Dispatchers.IO) {
            session?.let {
                suspendCoroutine<UserResult>() { continuation ->
                    if (session.isAnonymousSession()) {
                        continuation.resume(UserResult.Anonymous)
                    } else {
                        GVPClient.executeRequest(GetUserRequest(session, userId), object :
                            GvpRequestListener<User>() {
                            override fun onGvpRequestSuccess(result: User?) {
                                // A successful call with a null body is reported as a Failure
                                // carrying a "User is null" GvpException, so Success always holds
                                // a non-null user.
                                continuation.resume(result?.let { user ->
                                    UserResult.Success(user)
                                } ?: UserResult.Failure(GvpException("User is null")))
                            }

                            override fun onGvpRequestFailure(error: GvpException?) {
                                continuation.resume(UserResult.Failure(error))
                            }
                        }, -1L)
                    }
                }
            } ?: UserResult.Failure(null)
        }
    }

    /**
     * Null means either no session or a failed request. An empty list means an anonymous session
     * or a null success result. For example, an anonymous user gets listOf() while a network error
     * gets null.
     */
    override suspend fun getCurrentEpisodes(): List<CurrentEpisode>? {
        val session = fetchSession() ?: return null
        return withContext(Dispatchers.IO) {
            suspendCoroutine<List<CurrentEpisode>?> { continuation ->
                if (session.isAnonymousSession()) {
                    continuation.resume(listOf())
                } else {
                    GVPClient.executeRequest(
                        GetCurrentEpisodesForUsersRequest(session),
                        object : GvpRequestListener<List<CurrentEpisode>>() {
                            override fun onGvpRequestSuccess(result: List<CurrentEpisode>?) {
                                continuation.resume(result ?: listOf())
                            }

                            override fun onGvpRequestFailure(error: GvpException?) {
                                // Resumes with null rather than an empty list, so callers can tell
                                // a failed request from a user with no current episodes.
                                continuation.resume(null)
                            }
                        }, -1L)
                }
            }
        }
    }
}
