/*
 * Adds BFF authorization to each outgoing OkHttp request. It asks the injected provider for an
 * authorization from the request's method and URL and the last known access and refresh tokens. It
 * then adds an Authorization header and an instance_id query parameter before proceeding. Token
 * headers in the response are decoded and stored for the next request, with both token fields read
 * and written under a lock on the interceptor.
 */
package com.melvero.mca.gvpclient.request.bff.auth

import arrow.core.Either
import com.auth0.android.jwt.JWT
import com.melvero.mca.gvpclient.di.GvpModule
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.gvpclient.helpers.logging.getLogger
import java.net.URL
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

/**
 * Interceptor implementation for the BFF authentication.
 */
internal class BffAuthInterceptor : Logger2 by getLogger(), Interceptor, KoinComponent {

  companion object {
    private val TAG = BffAuthInterceptor::class.java.simpleName
  }

  private val authorizationProvider: BFFAuthorizationProvider by inject()

  private val jwtDecoder: (String) -> Either<Throwable, JWT> by inject()

  /**
   * Resolved once at construction, so every request through this instance carries the same id.
   */
  private val instanceId: String = get<() -> String>(qualifier = GvpModule.instanceIdQualifier)()

  @JvmField internal var accessToken: JWT? = null
  @JvmField internal var refreshToken: JWT? = null

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val httpMethod: String = request.method()
    val url: URL = request.url().url()

    // Only authority and path are passed, such as host:port/v1/items, with no query string, so the
    // instance_id added below is not part of this data.
    val reqParameters = BFFAuthHTTPData(
      httpMethod,
      url = "${url.authority}${url.path}"
    )
    // The snapshot is taken under the lock so that both tokens come from the same stored state.
    val (currentAccessToken, currentRefreshToken) = synchronized(this) { accessToken to refreshToken }
    // If authorization fails, the error is logged and the header is still added, with an empty
    // value.
    val authorization = authorizationProvider.authorize(currentAccessToken, currentRefreshToken, reqParameters)
      .fold(
        ifLeft = { logError(it, "toAuthorizationHeader"); "" },
        ifRight = { authData: BFFAuthorization ->
          "OP ${authData.type.label}=${authData.token}, Signature=${authData.signature}"
        }
      )

    val requestBuilder: Request.Builder = request.newBuilder().apply {
      addHeader("Authorization", authorization)
    }

    val instanceIdParam = "instance_id" to instanceId

    // Add the instance_id query parameter to all requests
    requestBuilder.url(
      request.url().newBuilder()
        .addQueryParameter(instanceIdParam.first, instanceIdParam.second)
        .build()
    )

    val finalizedRequest: Request = requestBuilder.build()

    val response = chain.proceed(finalizedRequest)

    // A missing header leaves its token unchanged, and so does one that fails to decode, which is
    // only logged.
    synchronized(this) {
      response.updateToken("X-OP-Access-token") { accessToken = it }
      response.updateToken("X-OP-Refresh-token") { refreshToken = it }
    }

    return response
  }

  private fun Response.updateToken(tokenId: String, updateToken: (JWT) -> Unit) {
    header(tokenId)?.apply {
      jwtDecoder(this).fold(
        ifLeft = { logError(it, "updateTokens") },
        ifRight = updateToken
      )
    }
  }

  private fun logError(throwable: Throwable, step: String) {
    log(tag = TAG, message = "$TAG.[$step] ${throwable.javaClass.simpleName}: ${throwable.message}")
  }
}
