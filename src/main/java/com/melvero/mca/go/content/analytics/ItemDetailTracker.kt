/*
 * Reports a content detail screen as four events in order: a screen view, the shared openScreen
 * event with section detalle, a contenido_detalle marker with no params and a view_item event
 * describing the item. Nothing is emitted when the event has no content.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.analytics3.ContentPrices
import com.melvero.mca.go.analytics3.ContentType
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.utils.ValueUtils.putAllFrom
import com.melvero.mca.go.utils.ValueUtils.putAllIf

class ItemDetailTracker : ScreenAnalyticsProvider {

    private val screenTracker: ScreenTracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val content = event.content ?: return emptyList()
        val activity = event.activity

        // The screen name follows the content type: a SERIES titled Ocean gives
        // detalle_serie_Ocean, MOVIE and LIVE share the detalle_pelicula_ prefix, and any other
        // type gives an empty name.
        val screenName = when (content.type) {
            ContentType.MOVIE, ContentType.LIVE ->
                String.format("detalle_pelicula_%s", content.title)
            ContentType.SERIES ->
                String.format("detalle_serie_%s", content.title)
            else -> ""
        }

        return listOf(
            AnalyticsEventData(
                screenName = screenName,
                activity = activity
            ),
            ScreenTracker.openScreen(screenName, "detalle"),
            AnalyticsEventData(eventName = "contenido_detalle"),
            AnalyticsEventData(
                eventName = "view_item",
                params = mutableMapOf<String, Any?>().putAllFrom {
                    AnalyticsHelper.buildItemParams(content)
                }.putAllFrom {
                    // Category and flag depend on type; LIVE is labelled programa yet sets
                    // pn_pelicula, and other types add nothing here.
                    when (content.type) {
                        ContentType.MOVIE -> mutableMapOf(
                            "item_category" to "pelicula",
                            "pn_pelicula" to "1"
                        )
                        ContentType.SERIES -> mutableMapOf(
                            "item_category" to "serie",
                            "pn_serie" to "1"
                        )
                        ContentType.LIVE -> mutableMapOf(
                            "item_category" to "programa",
                            "pn_pelicula" to "1"
                        )
                        else -> mutableMapOf()
                    }
                }.putAllIf(ContentPrices.hasPrice(content)) {
                    // Price params are built only when ContentPrices.hasPrice is true; canal is
                    // added last for every type.
                    AnalyticsHelper.buildPriceParams(content.price)
                }.putAllFrom {
                    mutableMapOf(
                        "canal" to content.channel
                    )
                }
            )
        )
    }
}
