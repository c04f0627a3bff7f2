/*
 * Turns a global event about starting checkout for a movie rental into three analytics events. The
 * first is action_item, which carries the layered parameter map tagged alquilar_pago. The second
 * is begin_checkout, which carries item id, title, category, the fixed currency and price. The
 * third is alquilar_begin_checkout, which carries no parameters. If the content is null, an empty
 * list is returned instead.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.ContentPrices
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils

class RentalCheckoutEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // Returning early on null content keeps the content fields below from being read when
        // there is nothing to report.
        val content = event.content ?: return emptyList()
        var params: Map<String, Any?> = LinkedHashMap()
        params = ValueUtils.appendParams(params) { mutableMapOf("eventName" to "alquilar_pago") }
        params = ValueUtils.appendParams(params) { AnalyticsHelper.buildItemParams(content) }
        params = ValueUtils.appendParams(params) { mutableMapOf("item_category" to "pelicula") }

        // Price params are only added when the content has a price
        params = ValueUtils.appendParams(params, ContentPrices.hasPrice(content)) {
            AnalyticsHelper.buildPriceParams(content.price)
        }
        params = ValueUtils.appendParams(params) { mutableMapOf("calidadAlquiler" to content.priceQuality) }
        // The order of the list is the order in which the three events are returned to the caller.
        return listOf(
            AnalyticsEventData(
                eventName = "action_item",
                params = params
            ),
            AnalyticsEventData(
                eventName = "begin_checkout",
                params = mutableMapOf(
                    "item_category" to "pelicula",
                    "item_id" to content.contentId,
                    "item_name" to content.title,
                    "currency" to "clp",
                    "value" to content.price
                )
            ),
            AnalyticsEventData(eventName = "alquilar_begin_checkout")
        )
    }
}
