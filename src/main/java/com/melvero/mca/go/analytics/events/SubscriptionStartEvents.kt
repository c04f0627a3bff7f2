/*
 * Turns a subscription GlobalEvent into one action_item record tagged suscripcion_inicio. It
 * identifies the item by the subscription's id and name under category suscripcion.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.GlobalEvent

/**
 * Builds the subscription start analytics event:
 * action_item with eventName suscripcion_inicio.
 */
class SubscriptionStartEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // No subscription means an empty list and no start event.
        val subscription = event.subscription ?: return emptyList()
        // Unlike the other action_item builders in these files, this record has no price params,
        // only the item keys written inline.
        return listOf(
            AnalyticsEventData(
                eventName = "action_item",
                params = mutableMapOf(
                    "eventName"       to "suscripcion_inicio",
                    "item_category"   to "suscripcion",
                    "item_id"         to subscription.id,
                    "item_name"       to subscription.name
                )
            )
        )
    }
}
