/*
 * Computes HMAC-SHA1 of the UTF-8 data using the UTF-8 key and turns the digest into a string with
 * the injected base64 encoder; any thrown exception is returned as a Left.
 */
package com.melvero.mca.gvpclient.request.bff.auth

import arrow.core.Either
import arrow.core.Try
import com.melvero.mca.gvpclient.di.CryptoModule
import com.melvero.mca.gvpclient.di.ModuleRegistry
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun hmacSha1(data: String, key: String): Either<Throwable, String> = Try {
  val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1")
  val mac = Mac.getInstance("HmacSHA1")
  mac.init(secretKeySpec)

  val bytes = mac.doFinal(data.toByteArray(Charsets.UTF_8))
  ModuleRegistry.koin.rootScope.get<(ByteArray) -> String>(qualifier = CryptoModule.base64EncodeQualifier)(bytes)
}.toEither()
