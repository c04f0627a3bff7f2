/*
 * Turns a global event about adding a movie rental to the cart into three analytics events. The
 * first is a detailed action_item event whose parameters are built up step by step through
 * ValueUtils.appendParams. The second is a flat add_to_cart event with item fields, a fixed
 * currency and the price. The third is a bare alquilar_add_to_cart event with no parameters.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.ContentPrices
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils

class RentalCartEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // Without content, no events are built, so every later use of content can assume it is
        // present.
        val content = event.content ?: return emptyList()
        // This starts as an empty LinkedHashMap, and each appendParams call reassigns it, so the
        // additions below happen in the order written.
        var params: Map<String, Any?> = LinkedHashMap()
        params = ValueUtils.appendParams(params) { mutableMapOf("eventName" to "alquilar_add_to_cart") }
        params = ValueUtils.appendParams(params) { AnalyticsHelper.buildItemParams(content) }
        params = ValueUtils.appendParams(params) { mutableMapOf("item_category" to "pelicula") }
        // Price params are only added when the content has a price
        params = ValueUtils.appendParams(params, ContentPrices.hasPrice(content)) {
            AnalyticsHelper.buildPriceParams(content.price)
        }
        params = ValueUtils.appendParams(params) { mutableMapOf("calidadAlquiler" to content.priceQuality) }
        // The add_to_cart event always reports content.price as value, even when hasPrice is
        // false, whereas the price params above are skipped in that case.
        return listOf(
            AnalyticsEventData(
                eventName = "action_item",
                params = params
            ),
            AnalyticsEventData(
                eventName = "add_to_cart",
                params = mutableMapOf(
                    "item_category" to "pelicula",
                    "item_id" to content.contentId,
                    "item_name" to content.title,
                    "currency" to "clp",
                    "value" to content.price
                )
            ),
            AnalyticsEventData(eventName = "alquilar_add_to_cart")
        )
    }
}
