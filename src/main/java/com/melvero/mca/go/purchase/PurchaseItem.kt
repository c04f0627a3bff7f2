package com.melvero.mca.go.purchase

import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.model.type.PaymentType

/**
 * Holds info about the item that is being currently purchased. This wraps the
 * info needed from both the ContentItem and the selected PriceItem.
 * 
 * @param id The id of the item that user is trying to purchase
 * @param movieType The movie type of the item
 * @param priceItem The price that the user selected to buy the item
 */
data class PurchaseItem (
    val id: Long,
    val movieType: MovieType?,
    var paymentType: PaymentType?,
    var priceItem: PriceItem? = null,
    var pin: String? = ""
)
