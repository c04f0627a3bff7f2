/*
 * Sends a request to set a user preference through GVPClient, suspends until its listener answers,
 * and then turns the outcome into a ViewEvent. If the request succeeds, a second suspended call to
 * the user repository follows. A user it returns becomes a Greeting, while a failure or a null
 * user becomes DownloadRequest(Start). A failed preference request is mapped by its error code to
 * Pause or Stop.
 */
package com.melvero.mca.go.aura.usecase

import arrow.core.Try
import com.melvero.mca.go.aura.state.DownloadAction
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.UserPreferenceType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.user.SetUserPreferenceRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException as GVPClientException
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Callers must await invoke from a coroutine, because both steps it runs suspend.
 */
internal class SetAuraFtucCompletedUseCaseImpl : UserDataUseCaseComponent, KoinComponent {

    private companion object {
        val tag = UserDataUseCaseComponent::class.java.simpleName
    }

    override suspend operator fun invoke(): ViewEvent =
            fetchFtucStatus()

    /**
     * suspendCoroutine turns the callback API into a suspend function: the listener gets the
     * continuation, and the coroutine resumes when either callback fires, so each listener may
     * resume only once.
     */
    private suspend fun fetchFtucStatus(): ViewEvent =
            suspendCoroutine<Try<Boolean>> { continuation ->
                GVPClient.executeWithListener(
                        SetUserPreferenceRequest(GVPClient.getSession(), UserPreferenceType.IS_AURA_FTU_COMPLETE),
                        object : GvpRequestListener<Boolean>() {
                            override fun onGvpRequestSuccess(data: Boolean?) {
                                // A null payload becomes false, so a Success never holds null;
                                // later code only checks whether the result is a Success and never
                                // reads the value.
                                continuation.resume(Try { data ?: false })
                            }

                            // Resumes with a Try.Failure, so the GVPClientException is mapped to a
                            // download event rather than leaving invoke as an exception.
                            override fun onGvpRequestFailure(gvpException: GVPClientException) {
                                continuation.resume(Try.Failure(gvpException))
                            }
                        } as RequestListener<GvpResponse<Boolean>>
                )
            }.let { getSingleUiFtucAccessStatus(it) }

    /**
     * Only the Success branch suspends again; the Failure branch returns its event at once.
     */
    private suspend fun getSingleUiFtucAccessStatus(result: Try<Boolean>): ViewEvent =
            when (result) {
                is Try.Success -> {
                    // get looks up UserRepository from Koin through getKoin below on every call,
                    // and the callback resumes the coroutine with the chosen event.
                    suspendCoroutine<ViewEvent> { continuation ->
                        get<UserRepository>().removePreference(object : UserCallback {
                            // A failed user lookup does not surface as an error; it asks for the
                            // download to start.
                            override fun onGetUserFailure(gvpException: GVPClientException) {
                                continuation.resume(ViewEvent.DownloadRequest(DownloadAction.Start))
                            }

                            override fun onGetUserSuccess(user: User?) {
                                // A null user is handled like a failed lookup, so both cases give
                                // DownloadRequest(Start).
                                if (user != null) {
                                    val firstName = user.firstName
                                    val auraId = user.auraId
                                    continuation.resume(ViewEvent.Greeting(firstName, auraId))
                                } else {
                                    continuation.resume(ViewEvent.DownloadRequest(DownloadAction.Start))
                                }
                            }
                        })
                    }
                }

                is Try.Failure -> when ((result.exception as GVPClientException).code) {
                    -100001 -> ViewEvent.DownloadRequest(DownloadAction.Pause)
                    else -> ViewEvent.DownloadRequest(DownloadAction.Stop)
                }
            }

    /**
     * Returns the global Koin instance that get() above resolves from, so Koin has to be started
     * before invoke reaches the repository lookup.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin
}
