/*
 * Maps a subscription GlobalEvent to a single interaccion record. Its params name
 * suscripcion_cancelar, with category suscripcion, action cancelar and the subscription name as
 * label.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.GlobalEvent

/**
 * Builds the subscription cancel analytics event:
 * interaccion with eventName suscripcion_cancelar.
 */
class CancelSubscriptionEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // A null subscription yields an empty list, so nothing is recorded.
        val subscription = event.subscription ?: return emptyList()
        // The params are written inline rather than through AnalyticsHelper, so the map holds
        // exactly these four keys.
        return listOf(
            AnalyticsEventData(
                eventName = "interaccion",
                params = mutableMapOf(
                    "eventName"     to "suscripcion_cancelar",
                    "eventCategory" to "suscripcion",
                    "eventAction"   to "cancelar",
                    "eventLabel"    to subscription.name
                )
            )
        )
    }
}
