/*
 * Signs BFF request data in an OAuth style. Request auth parameters and the OAuth fields are
 * joined as key=value, sorted, and combined with the method and url into a base string that is
 * HMAC-SHA1 signed with the consumer secret. The result is the OAuth fields plus the signature,
 * comma-joined and encoded.
 */
package com.melvero.mca.gvpclient.request.bff.auth

import arrow.core.Either
import com.melvero.mca.gvpclient.di.CryptoModule
import com.melvero.mca.gvpclient.di.GvpModule
import com.melvero.mca.gvpclient.helpers.decode
import com.melvero.mca.gvpclient.helpers.encode
import com.melvero.mca.gvpclient.helpers.joinPair
import com.melvero.mca.gvpclient.helpers.logging.DefaultLogger
import org.koin.core.KoinComponent
import org.koin.core.get

class OAuthSigner : BffAuthSigner, KoinComponent {

  companion object {
    private val TAG = OAuthSigner::class.java.simpleName
  }

  override fun sign(authHttpData: BFFAuthHTTPData): Either<Throwable, String> {
    val consumerKey: String = get<() -> String>(GvpModule.consumerKeyQualifier)()

    // The nonce and timestamp are fetched fresh on each call, so signing identical data twice
    // gives different results.
    val queryParam: List<Pair<String, String>> = listOf(
      "consumer_key" to consumerKey,
      "nonce" to get<(Int) -> String>(qualifier = CryptoModule.nonceQualifier)(9),
      "signature_method" to "HMAC-SHA1",
      "timestamp" to get<() -> Number>(qualifier = GvpModule.currentTimestampQualifier)().toLong().toString(),
      "version" to "1.0",
      "instance_id" to get<() -> String>(qualifier = GvpModule.instanceIdQualifier)()
    )
    val oauthSecret: String = get<() -> String>(qualifier = GvpModule.consumerSecretQualifier)()

    val authOAuthParams = authHttpData.authParameters.toList().map { it.joinPair("=") } +
      queryParam.map { it.joinPair("=") }

    // Sorting the whole key=value strings gives a fixed order, so the same parameters give the
    // same base string.
    val authOAuthParamsStr = authOAuthParams.sorted()
    val toSign = listOf(
      authHttpData.httpMethod,
      authHttpData.url.decode(),
      authOAuthParamsStr.joinToString("&").decode()
    ).joinToString("&")

    val tag = "$TAG.[sign]"
    DefaultLogger.log(tag, run {
      "toSign[$toSign]"
    })

    return get<(String, String) -> Either<Throwable, String>>(qualifier = CryptoModule.hmacSha1SignQualifier)(
      toSign, oauthSecret
    ).map {
      // The request's own auth parameters are signed but left out of this output; only these
      // fields and the signature are returned.
      queryParam.plus("signature" to it).joinToString(",") { pair ->
        pair.joinPair("=")
      }.encode()
    }
  }
}
