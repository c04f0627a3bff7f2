/*
 * Outcome of a purchase permission check: Allowed, Denied, or Error with a message.
 */
package com.melvero.mca.go.h.catchup

sealed class PurchaseCheckResult(val message: String? = null) {
    object Allowed : PurchaseCheckResult()
    object Denied : PurchaseCheckResult()

    class Error(
        message: String
    ) : PurchaseCheckResult(message)


}
