package com.melvero.mca.go.analytics.epg

import com.melvero.mca.go.analytics.EventListener
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.tracking.filter.CatalogFilter

/**
 * Events of the TV guide.
 */
object EpgAnalytics {

    /**
     * A filter applied to the guide: its genre and how many days ahead of today the chosen time
     * is, which goes in the filter's order field.
     */
    @JvmStatic
    fun trackFilter(listener: EventListener, dayDiff: Int, genre: String) {
        listener.onEvent(AnalyticsGlobalBuilder()
            .setEvent(AnalyticsGlobalEvent.FILTER)
            .setFilter(CatalogFilter.LIVE, null, dayDiff.toString(), genre)
            .build())
    }
}
