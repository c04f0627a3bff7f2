package com.melvero.mca.gvpclient.di

import android.util.Base64
import com.melvero.mca.gvpclient.util.StringUtils2
import com.melvero.mca.gvpclient.helpers.logging.DefaultLogger
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.gvpclient.request.bff.auth.HmacSha1
import org.koin.core.KoinComponent
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.net.URLEncoder

object CryptoModule : KoinModuleProvider, KoinComponent {
    /**
     * Decode and URL-encode both bind (String) -> String, so only these qualifiers tell those
     * bindings apart.
     */
    private val base64EncodeQualifier = named("NAMED_BASE64_ENCODE")
    private val base64DecodeQualifier = named("NAMED_BASE64_DECODE")
    private val urlEncodeQualifier = named("NAMED_URL_ENCODE")
    private val hmacSha1SignQualifier = named("NAMED_HMACSHA1_SIGN")
    private val nonceQualifier = named("NAMED_NONCE")

    override fun module(): Module = module {
        // NO_WRAP keeps output on one line, without the default flag's line breaks.
        single(base64EncodeQualifier) { { bytes: ByteArray -> Base64.encodeToString(bytes, Base64.NO_WRAP) } }
        // Malformed input throws IllegalArgumentException.
        single(base64DecodeQualifier) {
            { base64: String ->
                String(Base64.decode(base64, Base64.NO_WRAP), Charsets.UTF_8)
            }
        }
        // URLEncoder uses form encoding, so a space becomes "+", not "%20".
        single(urlEncodeQualifier) {
            { url: String ->
                URLEncoder.encode(url, Charsets.UTF_8.name())
            }
        }
        single(hmacSha1SignQualifier) { { consumerSecret: String, base: String -> HmacSha1.hmacSha1(consumerSecret, base) } }
        single(nonceQualifier) { { length: Int -> StringUtils2.randomString(length) } }
        single<Logger2> { DefaultLogger.instance }
    }
}
