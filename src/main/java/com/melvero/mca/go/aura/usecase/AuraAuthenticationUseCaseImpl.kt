/*
 * Turns callback-based GVP requests into suspending calls that each resume exactly once with a
 * ViewEvent for the AURA screen. invoke asks GVP for an OIDC auth URL and turns it into an
 * AuthLink event. authenticate gets a user from the Koin-provided UserRepository, and a user with
 * a non-blank auraId goes through completeFtuAndGreet to a Greeting. Every failed or empty outcome
 * becomes a DownloadRequest with DownloadAction.Start. The two public methods share no instance
 * state, and neither calls the other.
 */
package com.melvero.mca.go.aura.usecase

import android.util.Log
import com.melvero.mca.go.aura.state.DownloadAction
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.BuildOidcAuthResponse
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.UserPreferenceType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.auth.BuildOidcAuthRequest
import com.melvero.mca.gvpclient.request.user.SetUserPreferenceRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.get
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Executes the AURA Authentication flows
 */
class AuraAuthenticationUseCaseImpl : AuraAuthenticationUseCase, KoinComponent {

    /**
     * The tag and the FTU helper live here because they use no instance state.
     */
    companion object {
        private val tag = AuraAuthenticationUseCase::class.java.simpleName

        /**
         * Completes AURA FTU and triggers the user greeting
         */
        private suspend fun completeFtuAndGreet(firstName: String, auraId: String): ViewEvent =
            suspendCoroutine { continuation ->

                // Submit preference to GVP to mark AURA FTU complete
                val preferenceRequest = SetUserPreferenceRequest(
                    GVPClient.getSession(),
                    UserPreferenceType.IS_AURA_FTU_COMPLETE
                )

                // Execute the Request with a listener to handle the resumption of the flow
                GVPClient.executeWithListener(preferenceRequest, object : GvpRequestListener<Boolean>() {
                    // The response value is only logged. The flow continues with the same Greeting
                    // whether the preference was stored or not.
                    override fun onGvpRequestSuccess(response: Boolean?) {
                        val success = response
                        Log.d(tag, "[SetUserPreferenceRequestSuccess] $success")
                        // suspendCoroutine allows only one resume per continuation, so each
                        // callback resumes exactly once.
                        continuation.resume(
                            ViewEvent.Greeting(firstName = firstName, auraId = auraId)
                        )
                    }

                    // Failing to mark FTU complete does not block the greeting. The error is
                    // logged and the user is still greeted.
                    override fun onGvpRequestFailure(error: GvpException?) {
                        Log.e(tag, "[SetUserPreferenceRequestError] $error")
                        continuation.resume(
                            ViewEvent.Greeting(firstName = firstName, auraId = auraId)
                        )
                    }
                } as RequestListener<GvpResponse<Boolean>>)
            }
    }

    /**
     * Resume function for the OICD Link request
     */
    override suspend operator fun invoke(): ViewEvent = suspendCoroutine { continuation ->
        GVPClient.executeWithListener(
            BuildOidcAuthRequest(GVPClient.getSession()),
            object : GvpRequestListener<BuildOidcAuthResponse>() {
                // A null response is possible here and is handled by the fallback below.
                override fun onGvpRequestSuccess(response: BuildOidcAuthResponse?) {
                    val buildOidcAuthResponse = response
                    Log.d(tag, "[BuildOIDCAuthRequestSuccess] $buildOidcAuthResponse")

                    // The result is null when the response or its authUrl is null. An empty or
                    // whitespace-only URL becomes a download request. Any other URL is passed into
                    // AuthLink unchanged.
                    val authLinkEvent: ViewEvent? = buildOidcAuthResponse?.authUrl?.let {
                        when {
                            it.isBlank() -> ViewEvent.DownloadRequest(DownloadAction.Start)
                            else -> ViewEvent.AuthLink(it)
                        }
                    }

                    // The elvis operator maps the null case from let to the same download request
                    // that a blank URL gets.
                    continuation.resume(authLinkEvent ?: ViewEvent.DownloadRequest(DownloadAction.Start))
                }

                // Unlike the success path, the error is not logged here.
                override fun onGvpRequestFailure(error: GvpException?) {
                    // show a download page on failure
                    continuation.resume(ViewEvent.DownloadRequest(DownloadAction.Start))
                }
            } as RequestListener<GvpResponse<BuildOidcAuthResponse>>
        )
    }

    /**
     * Resume function to check for user credentials, returning the appropriate event
     */
    override suspend fun authenticate(): ViewEvent = suspendCoroutine { continuation ->
        val userRepository = get<UserRepository>()

        // Attempt to fetch the user credentials from GVP
        userRepository.setPreference(object : UserCallback {
            // This method is reached through UserRepository.setPreference, which receives this
            // callback.
            override fun onGetUserSuccess(user: User?) {
                Log.d(tag, "[onGetUserSuccess] $user")

                // auraId is null when user is null, so the isNullOrBlank check below also covers a
                // missing user.
                val auraId = user?.auraId
                when {
                    // User not found, start download automation
                    auraId.isNullOrBlank() -> {
                        continuation.resume(ViewEvent.DownloadRequest(DownloadAction.Start))
                    }
                    // user found, set the AURA FTU complete preference and greet user
                    else -> {
                        // runBlocking holds this callback's thread until the preference request
                        // resumes completeFtuAndGreet, and only then resumes authenticate.
                        continuation.resume(
                            runBlocking {
                                // user cannot be null here, because a non-blank auraId could only
                                // have come from a non-null user.
                                completeFtuAndGreet(firstName = user!!.firstName, auraId = auraId)
                            }
                        )
                    }
                }
            }

            // A failed user fetch takes the same download-page path as a user without an auraId.
            override fun onGetUserFailure(error: GvpException) {
                // show a download page on failure
                continuation.resume(ViewEvent.DownloadRequest(DownloadAction.Start))
            }
        })
    }

}
