/*
 * Purchase failure the caller may offer to retry, with code and message only.
 */
package com.melvero.mca.go.h.catchup

class PurchaseRetryableFailure(
    code: Int,
    message: String
) : PurchaseResult(
    code = code,
    message = message
)
