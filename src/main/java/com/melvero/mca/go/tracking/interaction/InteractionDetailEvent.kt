/*
 * Builds one "interaccion" analytics event for viewing a content's detail, with the fixed detail
 * labels and the content title as the event label.
 */
package com.melvero.mca.go.tracking.interaction

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.content.analytics.ScreenTracker

class InteractionDetailEvent : AnalyticsEventProvider {

    private val tracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val content = event.content
        // With no content, params stays null, yet the returned list still holds one event.
        val params = content?.let {
            mutableMapOf<String, Any?>(
                "eventName" to "interaccion_detalle",
                "eventCategory" to "interaccion",
                "eventAction" to "detalle",
                "eventLabel" to it.title
            )
        }
        return listOf(AnalyticsEventData(eventName = "interaccion", params = params))
    }
}
