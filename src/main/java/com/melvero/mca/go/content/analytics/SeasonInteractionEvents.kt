/*
 * Builds one "interaccion" event whose params describe a season selection on the current content.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent

class SeasonInteractionEvents : AnalyticsEventProvider {
    private val eventBuilder = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // For example, seasonNumber 2 gives eventAction "temporada_2". When content is null the
        // params are null, yet the event is still returned.
        val seassonInteractionParams = event.content?.let { content ->
                mutableMapOf(
                        "eventName" to "interaccion_temporada",
                        "eventCategory" to "interaccion",
                        "eventAction" to "temporada_%s".format(content.seasonNumber),
                        "eventLabel" to content.title
                )
        }

        val seasonInteractionEvent = AnalyticsEventData(
                eventName = "interaccion",
                params = seassonInteractionParams
        )

        return listOf(seasonInteractionEvent)
    }
}
