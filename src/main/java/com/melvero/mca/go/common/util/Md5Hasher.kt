/*
 * Hashes a string's UTF-8 bytes with MD5 into hex.
 */
package com.melvero.mca.go.common.util

import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

object Md5Hasher {
    fun md5(s: String): String {
        val md = MessageDigest.getInstance("MD5")
        md.update(StandardCharsets.UTF_8.encode(s))
        // BigInteger(1, …) reads the digest as positive, and %032x pads it with leading zeros to
        // always give 32 lowercase hex characters.
        return String.format("%032x", BigInteger(1, md.digest()))
    }
}
