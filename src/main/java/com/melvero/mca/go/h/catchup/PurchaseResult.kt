/*
 * Sealed base for purchase outcomes. Failures fill code and message, while success fills the
 * expiry and transaction id and keeps the other defaults.
 */
package com.melvero.mca.go.h.catchup

sealed class PurchaseResult(
    val code: Int? = 0,
    val message: String? = null,
    val expirationDate: Long = 0,
    val transactionId: String = ""
)
