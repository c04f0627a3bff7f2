/*
 * Turns a subscription GlobalEvent into a single action_item record tagged
 * suscripcion_purchase_ko. It combines subscription and price params from AnalyticsHelper with the
 * error code and description stored on the subscription.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils.putAllFrom

/**
 * Builds the failed subscription purchase analytics event:
 * action_item with eventName suscripcion_purchase_ko and the error details.
 */
class PurchaseFailedEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // Without a subscription no failure event is built, so the error fields are read only when
        // one exists.
        val subscription = event.subscription ?: return emptyList()
        // The error entries go in as errorCodigo and errorDescriptivo, the last map in the
        // putAllFrom chain.
        return listOf(
            AnalyticsEventData(
                eventName = "action_item",
                params = mutableMapOf<String, Any?>()
                    .putAllFrom { mutableMapOf("eventName" to "suscripcion_purchase_ko") }
                    .putAllFrom { AnalyticsHelper.buildSubscriptionParams(subscription) }
                    .putAllFrom { AnalyticsHelper.buildPriceParams(subscription.price) }
                    .putAllFrom { mutableMapOf(
                        "errorCodigo"   to subscription.errorCode,
                        "errorDescriptivo" to subscription.errorDescription
                    ) }
            )
        )
    }
}
