/*
 * Produces up to four events for a search: a screen view, an openScreen event with context
 * parameters, a search event, and a with-results marker. The result count on event.search picks
 * the with/without-results labels in both maps and decides whether the marker exists. The
 * openScreen event is built here directly rather than through a ScreenTracker.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics4.AnalyticsHelper

class SearchEvents : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val searchScreenEvent = AnalyticsEventData(
                screenName = "search",
                activity = event.activity
        )

        // When event.search is null, both parameter maps stay null, but the openScreen and search
        // events are still emitted. The count stays a number in this map but becomes a string in
        // the search map.
        val openScreenParams = event.search?.let { content ->
            mutableMapOf(
                    "screenName" to "search",
                    "seccion" to "search",
                    "componente" to if (content.searchResultsNumber > 0) "con_resultados" else "sin_resultados",
                    "tipoDia" to AnalyticsHelper.getDayType(),
                    "orientacion" to AnalyticsHelper.getOrientationName(),
                    "tipoConexion" to AnalyticsHelper.getConnectionType(),
                    "search_term" to content.searchTerm,
                    "searchResultsNumber" to content.searchResultsNumber
            )
        }
        val openScreenEvent = AnalyticsEventData(
                eventName = "openScreen",
                params = openScreenParams
        )

        val searchEventParams = event.search?.let { content ->
            mutableMapOf(
                    "search_term" to content.searchTerm,
                    "eventName" to if (content.searchResultsNumber > 0) "search_con_resultados" else "search_sin_resultados",
                    "searchResultsNumber" to content.searchResultsNumber.toString()
            )
        }
        val searchEvent = AnalyticsEventData(
                eventName = "search",
                params = searchEventParams
        )

        // A missing search counts as 0, so zero results or no search both yield null, which
        // listOfNotNull drops, leaving three events.
        val searchWithResultsEvent =
                if ((event.search?.searchResultsNumber ?: 0) > 0) {
                    AnalyticsEventData(eventName = "busqueda_con_resultados")
                } else {
                    null
                }

        return listOfNotNull(
                searchScreenEvent,
                openScreenEvent,
                searchEvent,
                searchWithResultsEvent
        )
    }
}
