/*
 * Turns a global event about beginning a movie rental into one action_item analytics event tagged
 * alquilar_inicio. It layers item fields, a fixed category and price params (added only when the
 * content has a price), and returns an empty list when the event has no content.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.ContentPrices
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils

class RentalStartEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val content = event.content ?: return emptyList()
        var params: Map<String, Any?> = LinkedHashMap()
        params = ValueUtils.appendParams(params) { mutableMapOf("eventName" to "alquilar_inicio") }
        params = ValueUtils.appendParams(params) { AnalyticsHelper.buildItemParams(content) }
        params = ValueUtils.appendParams(params) { mutableMapOf("item_category" to "pelicula") }

        // Price params are only added when the content has a price
        params = ValueUtils.appendParams(params, ContentPrices.hasPrice(content)) {
            AnalyticsHelper.buildPriceParams(content.price)
        }
        // Unlike the other rental providers, no calidadAlquiler field is added here before the
        // single event is returned.
        return listOf(
            AnalyticsEventData(
                eventName = "action_item",
                params = params
            )
        )
    }
}
