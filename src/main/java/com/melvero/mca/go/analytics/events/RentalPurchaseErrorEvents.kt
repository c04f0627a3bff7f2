/*
 * Turns a global event about a failed movie rental purchase into a single action_item analytics
 * event. Its parameters are layered through ValueUtils.appendParams: the alquilar_purchase_ko tag,
 * item fields, category, optional price, rental quality, and finally the error code and
 * description taken from the content.
 */
package com.melvero.mca.go.analytics.events

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics3.ContentPrices
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils

class RentalPurchaseErrorEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // Null content gives an empty list, so no error event is reported.
        val content = event.content ?: return emptyList()
        var params: Map<String, Any?> = LinkedHashMap()
        params = ValueUtils.appendParams(params) { mutableMapOf("eventName" to "alquilar_purchase_ko") }
        params = ValueUtils.appendParams(params) { AnalyticsHelper.buildItemParams(content) }
        params = ValueUtils.appendParams(params) { mutableMapOf("item_category" to "pelicula") }
        // Price params are only added when the content has a price
        params = ValueUtils.appendParams(params, ContentPrices.hasPrice(content)) {
            AnalyticsHelper.buildPriceParams(content.price)
        }
        params = ValueUtils.appendParams(params) { mutableMapOf("calidadAlquiler" to content.priceQuality) }
        // The error fields are appended with no condition, after the rental quality field.
        params = ValueUtils.appendParams(params) {
            mutableMapOf(
                "errorCodigo" to content.errorCode,
                "errorDescriptivo" to content.errorDescription
            )
        }
        // Unlike the cart and checkout providers, this one returns only the action_item event.
        return listOf(
            AnalyticsEventData(
                eventName = "action_item",
                params = params
            )
        )
    }
}
