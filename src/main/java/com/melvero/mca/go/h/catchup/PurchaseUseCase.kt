/*
 * Suspending contract that buys one PurchaseItem and returns its PurchaseResult.
 */
package com.melvero.mca.go.h.catchup

import com.melvero.mca.go.purchase.PurchaseItem

interface PurchaseUseCase {
    suspend operator fun invoke(purchaseItem: PurchaseItem): PurchaseResult
}
