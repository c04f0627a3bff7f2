/*
 * Emits a fixed pair of events for the panic screen, whose name and section are both "panico": a
 * screen event bound to the activity and a ScreenTracker openScreen event.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent

class PanicEvents : ScreenAnalyticsProvider {
    override val eventBuilder = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val screenName = "panico"

        return listOf(
                AnalyticsEventData(
                        screenName = screenName,
                        activity = event.activity
                ),
                eventBuilder.openScreen(
                        screenName,
                        "panico"
                )
        )
    }
}
