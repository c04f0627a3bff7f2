/*
 * Contract for turning one GlobalEvent into a list of AnalyticsEventData records.
 */
package com.melvero.mca.go.analytics.parser

import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.analytics3.GlobalEvent

interface AnalyticsParser {
    fun parse(globalEvent: GlobalEvent): List<AnalyticsEventData>
}
