/*
 * Turns a subscription GlobalEvent into three add-to-cart analytics records: an action_item tagged
 * suscripcion_add_to_cart, an add_to_cart record and a suscripcion_add_to_cart record with no
 * params. The two records with params both get the subscription fields from AnalyticsHelper.
 * action_item also gets price params, while add_to_cart gets value params.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils.putAllFrom

/**
 * Builds the subscription add-to-cart analytics events:
 * action_item (suscripcion_add_to_cart), add_to_cart and suscripcion_add_to_cart.
 */
class AddToCartEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // Without a subscription there is nothing to describe, so no events are produced.
        val subscription = event.subscription ?: return emptyList()
        // The eventName entry is the first map handed to putAllFrom, ahead of the helper maps.
        return listOf(
            AnalyticsEventData(
                eventName = "action_item",
                params = mutableMapOf<String, Any?>()
                    .putAllFrom { mutableMapOf("eventName" to "suscripcion_add_to_cart") }
                    .putAllFrom { AnalyticsHelper.buildSubscriptionParams(subscription) }
                    .putAllFrom { AnalyticsHelper.buildPriceParams(subscription.price) }
            ),
            AnalyticsEventData(
                eventName = "add_to_cart",
                params = mutableMapOf<String, Any?>()
                    .putAllFrom { AnalyticsHelper.buildSubscriptionParams(subscription) }
                    .putAllFrom { AnalyticsHelper.buildValueParams(subscription.price) }
            ),
            AnalyticsEventData(eventName = "suscripcion_add_to_cart")
        )
    }
}
