/*
 * Reports the home screen as two events: a screen view named home that carries the event's
 * activity, followed by the shared openScreen event with section home.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent

class HomeScreenTracker : ScreenAnalyticsProvider {

    private val screenTracker: ScreenTracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val activity = event.activity

        return listOf(
            AnalyticsEventData(
                screenName = "home",
                activity = activity
            ),
            ScreenTracker.openScreen("home", "home")
        )
    }
}
