/*
 * Purchase failure specific to SIA payments, carrying the code and message.
 */
package com.melvero.mca.go.h.catchup

class SiaPurchaseFailure(
    code: Int,
    message: String
) : PurchaseResult(
    code = code,
    message = message
)
