/*
 * Reports a subscription detail screen as four events: a screen view, the shared openScreen event
 * with section suscripcion, a suscripcion_detalle marker with no params and a view_item event.
 * Nothing is emitted without subscription data.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils.putAllFrom

class SubscriptionTracker : ScreenAnalyticsProvider {

    private val screenTracker: ScreenTracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val subscription = event.subscription ?: return emptyList()
        val activity = event.activity
        // A subscription named Deportes gives suscripcion_Deportes.
        val screenName = String.format("suscripcion_%s", subscription.name)

        return listOf(
            AnalyticsEventData(
                screenName = screenName,
                activity = activity
            ),
            ScreenTracker.openScreen(screenName, "suscripcion"),
            AnalyticsEventData(eventName = "suscripcion_detalle"),
            AnalyticsEventData(
                eventName = "view_item",
                params = mutableMapOf<String, Any?>(
                    "item_category" to "suscripcion",
                    "item_id" to subscription.id,
                    "item_name" to subscription.name,
                    "botonContratar" to if (!subscription.purchaseButton) "no" else "si",
                    "suscrito" to if (!subscription.subscribed) "no" else "si",
                    "numeroCanales" to subscription.numberOfChannels,
                    "pn_suscripcion" to "1"
                ).putAllFrom {
                    // purchaseButton and subscribed become si or no above, and price params are
                    // requested for every subscription, with no condition on having a price.
                    AnalyticsHelper.buildPriceParams(subscription.price)
                }
            )
        )
    }
}
