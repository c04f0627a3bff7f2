package com.melvero.mca.go.content.analytics

/**
 * Marks screen-level providers; eventBuilder builds their openScreen events.
 */
interface ScreenAnalyticsProvider: AnalyticsEventProvider {
    val eventBuilder: ScreenTracker get() = ScreenTracker()
}
