/*
 * Turns a filter-open global event into one "interaccion" analytics event with fixed name,
 * category and action labels. Nothing is read from the incoming event, so every call yields the
 * same parameters.
 */
package com.melvero.mca.go.tracking.filter

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.content.analytics.ScreenTracker

class FilterOpenEvent : AnalyticsEventProvider {

    private val tracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val params = mutableMapOf<String, Any?>(
            "eventName" to "filtro_abrir",
            "eventCategory" to "filtro",
            "eventAction" to "abrir"
        )
        return listOf(AnalyticsEventData(eventName = "interaccion", params = params))
    }
}
