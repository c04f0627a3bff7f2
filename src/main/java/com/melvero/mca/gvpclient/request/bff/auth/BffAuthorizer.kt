/*
 * Builds a signed BFF authorization for a request, using either the user's JWT pair or the
 * device's own credentials. When both tokens are present, it signs with the access token, or with
 * the refresh token once the access token has expired. Otherwise it encodes the device id and type
 * and signs them under the Basic scheme. Device id, device type and the current time come from
 * lambdas fetched from the global Koin context on each call. Signing is delegated to an injected
 * BffAuthSigner, and a signing failure comes back as Either.Left.
 */
package com.melvero.mca.gvpclient.request.bff.auth

import arrow.core.Either
import arrow.core.Try
import arrow.core.flatMap
import com.auth0.android.jwt.JWT
import com.melvero.mca.gvpclient.di.GvpModule
import com.melvero.mca.gvpclient.util.encode
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.gvpclient.helpers.logging.getLogger
import com.melvero.mca.gvpclient.request.bff.auth.AuthType2.BASIC
import com.melvero.mca.gvpclient.request.bff.auth.AuthType2.BEARER
import com.melvero.mca.gvpclient.request.bff.auth.AuthType2.REFRESH
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.inject

/**
 * Provides BFF authorization data, from the access tokens or from the trusted device
 * */
class BffAuthorizer : Logger2, BFFAuthorizationProvider, KoinComponent {

    private val logger = getLogger()
    private val signatureProvider: BffAuthSigner by inject()


    override fun authorize(accessToken: JWT?, refreshToken: JWT?, httpRequestData: BFFAuthHTTPData): Either<Throwable, BFFAuthorization> {

        // Both tokens are required here; if only one is present, the device path is used.
        if (accessToken != null && refreshToken != null) {
            log(logTag, "[authorization] withAccessTokens")
            // The token path's result is returned as is, even when it is a Left, so a token
            // failure never falls back to device credentials.
            authorizeWithAccessTokens(accessToken, refreshToken, httpRequestData).also { result ->
                return result
            }
        }

        log(logTag, "[authorization] withTrustedDevice")
        val deviceId = getKoin().get<() -> String>(GvpModule.deviceIdQualifier).invoke()
        val deviceType = getKoin().get<() -> String>(GvpModule.deviceTypeQualifier).invoke()
        // The credential is the encoding of "id:type"; for example, device "abc" of type "phone"
        // gives encode("abc:phone"), which is both signed and returned.
        val deviceCredentials = encode("$deviceId:$deviceType")
        return httpRequestData.withParameter(deviceCredentials, BASIC)
            .let { authHttpPod -> signatureProvider.sign(authHttpPod) }
            .let { eitherAuthKey ->
                when (eitherAuthKey) {
                    is Either.Right -> Either.Right(BFFAuthorization(deviceCredentials, eitherAuthKey.b, BASIC))
                    is Either.Left -> eitherAuthKey
                }
            }
    }


    private fun authorizeWithAccessTokens(accessToken: JWT, refreshToken: JWT, httpRequestData: BFFAuthHTTPData): Either<Throwable, BFFAuthorization> {

        // now is compared with expiresAt in milliseconds, and a missing expiry counts as 0, so any
        // positive now picks REFRESH; with an expiry at 900, now=1000 gives REFRESH and now=900
        // still gives BEARER.
        val now = getKoin().get<() -> Number>(GvpModule.currentTimestampQualifier).invoke().toLong()
        // Once the access token has expired, authorize with the refresh token
        val authType = when {
            (now > accessToken.expiresAt?.time ?: 0L) -> REFRESH
            else -> BEARER
        }

        return Try {
            when (authType) {
                BEARER -> accessToken
                REFRESH -> refreshToken
                else -> throw IllegalArgumentException("Invalid auth type for withAccessTokens")
            }
        }.toEither().flatMap { existingToken ->
            val existingTokenString = existingToken.toString()
            // The same token string is signed and returned as the authorization value, so the
            // value sent matches the one that was signed.
            httpRequestData.withParameter(existingTokenString, authType)
                .let { authHttpData -> signatureProvider.sign(authHttpData) }
                .flatMap { authKey -> Either.Right(BFFAuthorization(existingTokenString, authKey, authType)) }
        }
    }


    /**
     * Lookups go to the global Koin context, so Koin must be started before authorize runs.
     */
    override fun getKoin() = GlobalContext.get().koin


    override fun log(tag: String, message: String, throwable: Throwable?) {
        logger.log(tag, message, throwable)
    }


    companion object {
        private val logTag = BffAuthorizer::class.java.simpleName
    }

}
