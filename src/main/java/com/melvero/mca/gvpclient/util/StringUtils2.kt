/*
 * Provides small string helpers: random alphanumeric strings, joining a Pair, and encoding and
 * decoding through functions looked up from the ModuleRegistry Koin container on every call.
 */
package com.melvero.mca.gvpclient.util

import com.melvero.mca.gvpclient.di.CryptoModule
import com.melvero.mca.gvpclient.di.ModuleRegistry
import kotlin.random.Random

private val AlphanumericChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')

private val random: Random = Random.Default

/**
 * Picks length characters independently from the 62 letters and digits; a length of 0 or less
 * gives an empty string.
 */
fun randomString(length: Int): String {
    return (1..length)
        .map { random.nextInt(AlphanumericChars.size) }
        .map { AlphanumericChars[it] }
        .joinToString("")
}

fun <A, B> Pair<A, B>.join(separator: String) = "${first}${separator}${second}"

fun encode(value: String): String {
    val base64Encode: (ByteArray) -> String = ModuleRegistry.koin.get(CryptoModule.base64EncodeQualifier)
    return base64Encode(value.toByteArray())
}

fun decode(value: String): String {
    val urlDecode: (String) -> String = ModuleRegistry.koin.get(CryptoModule.urlEncodeQualifier)
    return urlDecode(value)
}
