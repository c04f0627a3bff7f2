/*
 * Holds one in-app purchase record: product, price and currency, with quantity defaulting to 1.
 */
package com.melvero.mca.go.analytics.events

data class PurchaseInAppData(
    var quantity: Int = 1,
    var productId: String?,
    var productPrice: Float,
    var currency: String?
)
