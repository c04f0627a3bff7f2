/*
 * Turns a subscription GlobalEvent into four records for a completed purchase: an action_item
 * tagged suscripcion_purchase_ok, an ecommerce_purchase, a suscripcion_ecommerce_purchase with no
 * params, and an in-app purchase record with no event name. The first two share a transaction id
 * that transactionParams builds from event.transactionId.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils.putAllFrom

/**
 * Builds the successful subscription purchase analytics events:
 * action_item (suscripcion_purchase_ok), ecommerce_purchase, suscripcion_ecommerce_purchase
 * and the in-app purchase data.
 */
class PurchaseEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // A missing subscription returns an empty list, even when a transaction id is present.
        val subscription = event.subscription ?: return emptyList()
        val transactionId = event.transactionId
        // The last record passes only purchaseInApp, with a fixed product id and clp currency, and
        // takes its price straight from subscription.price.
        return listOf(
            AnalyticsEventData(
                eventName = "action_item",
                params = mutableMapOf<String, Any?>()
                    .putAllFrom { mutableMapOf("eventName" to "suscripcion_purchase_ok") }
                    .putAllFrom { AnalyticsHelper.buildSubscriptionParams(subscription) }
                    .putAllFrom { AnalyticsHelper.buildPriceParams(subscription.price) }
                    .putAllFrom { transactionParams(transactionId) }
            ),
            AnalyticsEventData(
                eventName = "ecommerce_purchase",
                params = mutableMapOf<String, Any?>()
                    .putAllFrom { transactionParams(transactionId) }
                    .putAllFrom { AnalyticsHelper.buildSubscriptionParams(subscription) }
                    .putAllFrom { AnalyticsHelper.buildValueParams(subscription.price) }
            ),
            AnalyticsEventData(eventName = "suscripcion_ecommerce_purchase"),
            AnalyticsEventData(
                purchaseInApp = PurchaseInAppData(
                    productId = "suscription",
                    productPrice = subscription.price,
                    currency = "clp"
                )
            )
        )
    }

    /**
     * Prefixes the id with sus_, so 12345 becomes sus_12345, and a null id gives sus_.
     */
    private fun transactionParams(transactionId: String?) = mutableMapOf<String, Any?>("transaction_id" to "sus_%s".format(transactionId ?: ""))
}
