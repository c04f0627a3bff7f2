/*
 * Builds the legacy login_ko interaction event, carrying the error code and description from the
 * event's login data.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent

class LoginErrorTracker : ScreenAnalyticsProvider {

    private val screenTracker: ScreenTracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val events = mutableListOf<AnalyticsEventData>()

        // When the event has no login data the params are null, yet one interaccion event is still
        // returned.
        val deprecated = event.login?.let {
            mutableMapOf(
                "eventName" to "login_ko",
                "eventCategory" to "interaccion",
                "eventAction" to "login",
                "eventLabel" to "ko",
                "errorCodigo" to it.errorCode,
                "errorDescriptivo" to it.errorDescription
            )
        }

        events.add(AnalyticsEventData(eventName = "interaccion", params = deprecated))

        return events
    }
}
