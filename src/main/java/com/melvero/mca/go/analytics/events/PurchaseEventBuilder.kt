/*
 * Turns a purchase GlobalEvent into the analytics events sent for a completed rental: an
 * action_item event, an e-commerce purchase event, a legacy event that carries only a name, and an
 * in-app purchase record. All four read from the event's content, and the first two share one
 * transaction id built by buildTransactionParams. When the event has no content, nothing is
 * emitted.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics3.ContentPrices
import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.utils.ValueUtils.putAllFrom
import com.melvero.mca.go.utils.ValueUtils.putAllIf

/**
 * The event content to be showed for a content purchase.
 */
class PurchaseEventBuilder : AnalyticsEventProvider {

    /**
     * Creates a list of [AnalyticsEventData].
     *
     * @param event  The related [GlobalEvent] object.
     * @return A [List] of [AnalyticsEventData].
     */
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val globalContent = event.content
        // Without content there are no ids or prices to report, so the builder returns an empty
        // list instead of partial events.
        return if (globalContent != null) {

            val transactionId = event.transactionId

            // Action item event main params.
            val mainParams = LinkedHashMap<String, Any?>()
                    .putAllFrom { mutableMapOf("eventName" to "alquilar_purchase_ok") }
                    .putAllFrom { AnalyticsHelper.buildItemParams(globalContent) }
                    .putAllFrom { mutableMapOf("item_category" to "pelicula") }
                    .putAllIf(ContentPrices.hasPrice(globalContent)) {
                        // Price params depend on ContentPrices.hasPrice, which needs a price above
                        // -1. The default -1f leaves them out, while a free item at 0f still adds
                        // them.
                        AnalyticsHelper.buildPriceParams(globalContent.price)
                    }
                    .putAllFrom { mutableMapOf("calidadAlquiler" to globalContent.priceQuality) }
                    .putAllFrom { buildTransactionParams(transactionId) }
            // The action item and e-commerce events both take their transaction_id from
            // buildTransactionParams, so the two carry the same value.
            val actionItemParams = AnalyticsEventData(eventName = "action_item", params = mainParams)

            // E-commerce purchase event params.
            val ecommerceParams = mutableMapOf<String, Any?>(
                    "item_category" to "pelicula",
                    "item_id" to globalContent.contentId,
                    "item_name" to globalContent.title,
                    "currency" to "clp",
                    "value" to globalContent.price
            ).putAllFrom { buildTransactionParams(transactionId) }
            // The arguments are positional, with the name first and then the params. Currency is
            // fixed to clp here and in the in-app record.
            val purchaseEventParams = AnalyticsEventData("ecommerce_purchase", ecommerceParams)

            // Only the event name is set, and no parameters are attached.
            val legacyParams = AnalyticsEventData("alquilar_ecommerce_purchase")

            // The product id joins the content's provider to a movie_ prefix, so provider "x"
            // gives "movie_x".
            val purchaseInApp = PurchaseInAppData(
                    productId = "movie_${globalContent.provider}",
                    productPrice = globalContent.price,
                    currency = "clp"
            )
            val purchaseInAppEventParams = AnalyticsEventData(purchaseInApp = purchaseInApp)

            // The list order is action item, e-commerce, legacy, then in-app.
            listOf(actionItemParams, purchaseEventParams, legacyParams, purchaseInAppEventParams)
        } else {
            listOf()
        }
    }

    /**
     * Builds a map with the corresponding purchase transaction parameters.
     *
     * @param transactionId The transaction identifier.
     * @return A [MutableMap] with the transaction parameters.
     */
    private fun buildTransactionParams(transactionId: String?): MutableMap<String, String> {
        // orEmpty turns null into an empty string, so "123" becomes "alq_123", while null or the
        // event's default id both give just "alq_".
        return mutableMapOf("transaction_id" to "alq_${transactionId.orEmpty()}")
    }
}
