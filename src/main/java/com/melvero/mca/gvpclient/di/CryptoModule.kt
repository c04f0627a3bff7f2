/*
 * Registers encoding, signing and random-string helpers in Koin as lambda singletons, each under
 * its own named qualifier, so consumers inject a function by qualifier and call it directly.
 */
package com.melvero.mca.gvpclient.di

import android.util.Base64
import com.melvero.mca.gvpclient.util.randomString
import com.melvero.mca.gvpclient.helpers.logging.DefaultLogger
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.gvpclient.request.bff.auth.hmacSha1
import org.koin.core.KoinComponent
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.net.URLEncoder

object CryptoModule : KoinModuleProvider, KoinComponent {
    val base64EncodeQualifier = named("NAMED_BASE64_ENCODE")
    val base64DecodeQualifier = named("NAMED_BASE64_DECODE")
    val urlEncodeQualifier = named("NAMED_URL_ENCODE")
    val hmacSha1SignQualifier = named("NAMED_HMACSHA1_SIGN")
    val nonceQualifier = named("NAMED_NONCE")

    /**
     * The getter builds a new Module on every read.
     */
    override val module: Module get() = module {
        // NO_WRAP keeps the encoded output on one line, with no line breaks.
        single(base64EncodeQualifier) { { bytes: ByteArray -> Base64.encodeToString(bytes, Base64.NO_WRAP) } }
        single(base64DecodeQualifier) {
            { base64: String ->
                String(Base64.decode(base64, Base64.NO_WRAP), Charsets.UTF_8)
            }
        }
        // URLEncoder applies form encoding, so a space becomes "+" rather than "%20".
        single(urlEncodeQualifier) {
            { url: String ->
                URLEncoder.encode(url, Charsets.UTF_8.name())
            }
        }
        single(hmacSha1SignQualifier) { { consumerSecret: String, base: String -> hmacSha1(consumerSecret, base) } }
        single(nonceQualifier) { { length: Int -> randomString(length) } }
        // Logger2 is bound without a qualifier, so it resolves by type alone.
        single<Logger2> { DefaultLogger }
    }
}
