/*
 * Builds one "interaccion" analytics event for applying filters, always carrying the fixed filter
 * and apply labels and, when the global event has filter properties, also the chosen content,
 * sort, genre and result count.
 */
package com.melvero.mca.go.tracking.filter

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.content.analytics.ScreenTracker
import com.melvero.mca.go.utils.ValueUtils.putAllFrom

class FilterApplyEvent : AnalyticsEventProvider {

    private val tracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val filters = event.filterProperties
        val params = mutableMapOf<String, Any?>(
            "eventName" to "filtro_aplicar",
            "eventCategory" to "filtro",
            "eventAction" to "aplicar",
            "eventLabel" to "resultados"
        )

        // Without filter properties, only the four fixed labels are sent. With them, a missing
        // sort or genre becomes an empty string and a missing count becomes 0, while a missing
        // content value stays null.
        filters?.let {
            params.putAllFrom {
                mutableMapOf(
                    "filtroContenido" to it.content?.value,
                    "filtroOrdenacion" to (it.sort ?: ""),
                    "filtroGenero" to (it.genre ?: ""),
                    "filterResultsNumber" to (it.numberOfContent ?: 0)
                )
            }
        }

        return listOf(AnalyticsEventData(eventName = "interaccion", params = params))
    }
}
