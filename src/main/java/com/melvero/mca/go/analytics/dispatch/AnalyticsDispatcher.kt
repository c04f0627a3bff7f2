/*
 * Turns one global event into analytics events through the universal parser and hands each to
 * sendEvent; implementers supply sendEvent and the parser, and may extend getEvents.
 */
package com.melvero.mca.go.analytics.dispatch

import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics.parser.AnalyticsParser

interface AnalyticsDispatcher {

    val universalParser: AnalyticsParser

    // Sends every event the global event translates into.
    fun dispatch(globalEvent: GlobalEvent) =
        getEvents(globalEvent).forEach { sendEvent(it) }

    fun sendEvent(event: AnalyticsEventData)

    fun getEvents(globalEvent: GlobalEvent): List<AnalyticsEventData> =
        universalParser.parse(globalEvent)
}
