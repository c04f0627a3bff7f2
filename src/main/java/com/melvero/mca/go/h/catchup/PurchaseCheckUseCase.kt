/*
 * Suspending contract that reports whether the current user may make a purchase.
 */
package com.melvero.mca.go.h.catchup

interface PurchaseCheckUseCase {
    suspend operator fun invoke(): PurchaseCheckResult
}
