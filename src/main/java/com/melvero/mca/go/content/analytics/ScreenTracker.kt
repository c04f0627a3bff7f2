/*
 * Provides the shared openScreen event that the other screen trackers use. As a provider in its
 * own right it emits nothing, since buildEvents returns an empty list.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.analytics3.GlobalEvent

class ScreenTracker : ScreenAnalyticsProvider {

    companion object {
        /**
         * The day type, orientation and connection values are read from AnalyticsHelper on each
         * call.
         */
        fun openScreen(screenName: String, section: String): AnalyticsEventData {
            return AnalyticsEventData(
                eventName = "openScreen",
                params = mutableMapOf(
                    "screenName" to screenName,
                    "seccion" to section,
                    "tipoDia" to AnalyticsHelper.getDayType(),
                    "orientacion" to AnalyticsHelper.getOrientationName(),
                    "tipoConexion" to AnalyticsHelper.getConnectionType()
                )
            )
        }
    }

    /**
     * The instance form delegates to the companion function.
     */
    fun openScreen(screenName: String, section: String): AnalyticsEventData = Companion.openScreen(screenName, section)

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> = emptyList()
}
