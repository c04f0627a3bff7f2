package com.melvero.mca.gvpclient.request.bff.auth

import arrow.core.Either

/**
 * Contract for BFF authorization signer modules.
 */
interface BffAuthSigner {

  /**
   * Sign the provided [authHttpData] for authentication.
   *
   * @param authHttpData the http request data to be signed.
   *
   * @return the resulting signature in string form
   */
  fun sign(authHttpData: BFFAuthHTTPData): Either<Throwable, String>
}
