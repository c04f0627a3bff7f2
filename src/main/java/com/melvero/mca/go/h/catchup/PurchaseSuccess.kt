/*
 * Successful purchase with an expiry timestamp and a transaction id. Its code stays at the default
 * of 0.
 */
package com.melvero.mca.go.h.catchup

class PurchaseSuccess(
    expirationDate: Long,
    transactionId: String
) : PurchaseResult(expirationDate = expirationDate, transactionId = transactionId)
