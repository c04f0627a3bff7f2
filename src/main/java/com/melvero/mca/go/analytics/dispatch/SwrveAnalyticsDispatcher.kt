/*
 * Sends analytics events to Swrve through SwrveChannel. getEvents appends the Swrve-specific
 * parser's events after the universal parser's events and passes the combined list through
 * truncateItems. The default dispatch then calls sendEvent for each event. sendEvent sends the
 * event itself when it has a name, and sends any attached in-app purchase on its own.
 */
package com.melvero.mca.go.analytics.dispatch

import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics.parser.AnalyticsParser
import com.melvero.mca.go.analytics4.AnalyticsHelper.truncateItems
import com.melvero.mca.go.di2.CoreModule
import com.melvero.mca.gvpclient.helpers.logging.getLogger
import com.melvero.mca.go.analytics5.SwrveChannel
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.i
import org.koin.core.KoinComponent
import org.koin.core.inject

class SwrveAnalyticsDispatcher :
    AnalyticsDispatcher, Logger2 by getLogger(),
    KoinComponent {

    companion object {
        private val tag = SwrveAnalyticsDispatcher::class.java.simpleName
    }

    override val universalParser: AnalyticsParser by inject(CoreModule.getUniversalParserQualifier())
    private val swrveParser: AnalyticsParser by inject(CoreModule.getSwrveParserQualifier())

    override fun dispatch(globalEvent: GlobalEvent) {
        i(tag) { "[dispatch] [${globalEvent.eventType}]" }
        super.dispatch(globalEvent)
    }

    override fun sendEvent(event: AnalyticsEventData) {
        i(tag) { "[sendEvent] ${event.eventName}" }

        if (!event.eventName.isNullOrEmpty()) {
            i(tag) { "[sendEvent] $event" }
            SwrveChannel.sendEvent(event)
        }

        // The purchase is still sent when the event has no name and was skipped above.
        event.purchaseInApp?.let {
            SwrveChannel.sendEvent(it)
        }
    }

    override fun getEvents(globalEvent: GlobalEvent): List<AnalyticsEventData> {
        val events = super.getEvents(globalEvent)

        val swrveEvents = swrveParser.parse(globalEvent)
        val allEvents = events.toMutableList()
        allEvents.addAll(swrveEvents)

        // truncateItems runs once over the merged list, so it covers the events from both parsers.
        return allEvents.truncateItems()
    }
}
