/*
 * Performs an anonymous login and then an OIDC authorization as one suspend call, turning two
 * callback-based GVPClient requests into sequential steps with suspendCoroutine. The first request
 * yields an access token wrapped in Either. A Left ends the call with its error, while a Right
 * feeds a new GvpSession used for BuildOidcAuthRequest. Each listener callback resumes the waiting
 * continuation once, building its result through companion helpers that fall back to the generic
 * error message.
 */
package com.melvero.mca.go.login.auth

import android.content.Context
import arrow.core.Either
import cl.movistarplay.R
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.AccessToken
import com.melvero.mca.gvpclient.model.BuildOidcAuthResponse
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.auth.BuildOidcAuthRequest
import com.melvero.mca.gvpclient.request.auth.LoginAnonymousRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.KoinComponent
import org.koin.core.get

internal class OidcLoginUseCase : LoginCallback, KoinComponent {

    /**
     * This is resolved at construction, so Koin must already provide a Context when the use case
     * is created.
     */
    private val errorMessage: String = get<Context>().getString(R.string.generic_error_message)

    override suspend fun invoke(): AuthResult {
        // Suspends until AccessTokenListener resumes it with an error on the left or a possibly
        // null token on the right.
        val token = suspendCoroutine<Either<ErrorDialogState, AccessToken?>> { continuation ->
            GVPClient.executeWithListener(
                    LoginAnonymousRequest(GVPClient.getConfiguration()),
                    AccessTokenListener(continuation, this@OidcLoginUseCase) as RequestListener<GvpResponse<AccessToken>>
            )
        }

        // Left is returned directly as the AuthResult; Right continues with a second suspended
        // request.
        return when (token) {
            is Either.Left -> token.a
            is Either.Right -> suspendCoroutine<AuthResult> { continuation ->
                val context = get<Context>()
                // A fresh session built from the client configuration carries the token from the
                // first step, which may be null.
                val gvSession = com.melvero.mca.gvpclient.GvpSession(context, GVPClient.getConfiguration())
                gvSession.setAccessToken(token.b)

                GVPClient.executeRequest(
                        BuildOidcAuthRequest(gvSession),
                        OidcResponseListener(continuation, this@OidcLoginUseCase, token.b),
                        -1L
                )
            }
        }
    }

    companion object {

        private fun successResult(response: BuildOidcAuthResponse): OidcResponseState = OidcResponseState(response)

        private fun errorResult(error: String): ErrorDialogState = createError(error)

        private fun errorResultFrom(useCase: OidcLoginUseCase, exception: GvpException?): ErrorDialogState {
            // A null exception yields errorMessage; otherwise getMessageOr chooses the text, with
            // errorMessage as its fallback.
            val message = exception?.getMessageOr(useCase.errorMessage) ?: useCase.errorMessage
            return createError(message)
        }

        private fun createError(message: String): ErrorDialogState = ErrorDialogState(message)

    }

    class AccessTokenListener(
            private val continuation: Continuation<Either<ErrorDialogState, AccessToken?>>,
            private val outer: OidcLoginUseCase
    ) : GvpRequestListener<AccessToken>() {

        /**
         * Null token data is still wrapped as Right rather than treated as a failure.
         */
        override fun onGvpRequestSuccess(data: AccessToken?) {
            continuation.resume(Either.right(data))
        }

        override fun onGvpRequestFailure(e: GvpException?) {
            continuation.resume(Either.left(errorResultFrom(outer, e)))
        }
    }

    class OidcResponseListener(
            private val continuation: Continuation<AuthResult>,
            private val outer: OidcLoginUseCase,
            private val token: AccessToken?
    ) : GvpRequestListener<BuildOidcAuthResponse>() {

        override fun onGvpRequestSuccess(data: BuildOidcAuthResponse?) {
            val response = data
            // A missing response is reported with the generic error message
            val result = if (response != null) OidcLoginUseCase.successResult(response) else OidcLoginUseCase.errorResult(outer.errorMessage)
            continuation.resume(result)
        }

        override fun onGvpRequestFailure(e: GvpException?) {
            // Failures of the OIDC request resume with an error result built from the exception,
            // using the same fallback rules as the token step.
            val error = OidcLoginUseCase.errorResultFrom(outer, e)
            continuation.resume(error)
        }
    }
}
