/*
 * Purchase failure that is not retryable, carrying the server error code and its message.
 */
package com.melvero.mca.go.h.catchup

class PurchaseFailure(
    code: Int,
    message: String
) : PurchaseResult(
    code = code,
    message = message
)
