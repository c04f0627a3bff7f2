package com.melvero.mca.gvpclient.request.bff.auth

import arrow.core.Either
import com.auth0.android.jwt.JWT

/**
 * Contract for the BFF authorization provider.
 */
interface BFFAuthorizationProvider {

  /**
   * Authorizes a BFF request.
   *
   * @param authHttpData the http data for the current request
   *
   * @return the authorization data
   *
   * @see [BFFAuthHTTPData]
   * @see [BFFAuthorization]
   */
  fun authorize(accessToken: JWT?,
                refreshToken: JWT?,
                authHttpData: BFFAuthHTTPData): Either<Throwable, BFFAuthorization>
}
