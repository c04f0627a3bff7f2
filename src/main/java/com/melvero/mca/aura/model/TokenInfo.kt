package com.melvero.mca.aura.model

import java.util.Date

/**
 * A token of the Aura token service, with its lifetime in seconds and the date it expires.
 */
data class TokenInfo(
    val token: String?,
    val expiresIn: Int,
    val expiredDate: Date
)

/**
 * A token is valid while it is set and not expired.
 */
fun isValid(tokenInfo: TokenInfo?): Boolean =
    tokenInfo != null && !tokenInfo.token.isNullOrEmpty() && tokenInfo.expiredDate.after(Date())

/**
 * The Authorization value of a bearer token.
 */
fun String.toTokenBearer(): String = "Bearer $this"

/**
 * The Authorization value of an API key.
 */
fun String.toApiKeyValue(): String = "Apikey $this"
