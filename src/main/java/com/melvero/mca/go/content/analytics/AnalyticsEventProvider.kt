/*
 * Contract that turns one GlobalEvent into a list of analytics events.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent

interface AnalyticsEventProvider {
    fun buildEvents(event: GlobalEvent): List<AnalyticsEventData>
}
