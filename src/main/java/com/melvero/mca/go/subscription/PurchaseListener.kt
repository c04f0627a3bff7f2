/*
 * Callbacks a purchase flow reports through: an item chosen or cancelled, a right granted for an
 * item, and status changes.
 */
package com.melvero.mca.go.subscription

import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.type.PurchaseStatusType

interface PurchaseListener {

    fun onItemSelected(priceItem: PriceItem)
    fun onItemCancelled(priceItem: PriceItem)
    fun onRightPurchased(userRight: UserRight, priceItem: PriceItem)

    /**
     * Status and price item may each be null, so implementations must handle either one missing.
     */
    fun onPurchaseStatusChanged(status: PurchaseStatusType?, remaining: Long, priceItem: PriceItem?)
}
