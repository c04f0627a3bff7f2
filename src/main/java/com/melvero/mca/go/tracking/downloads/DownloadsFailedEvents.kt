/*
 * Wraps the current content into a single "action_item" event for a failed download. Its params
 * are the mapper's map for "contenido_descargar_ko", extended with error parameters. The incoming
 * event and the result are logged through the Logger2 delegate returned by getPreferences().
 */
package com.melvero.mca.go.tracking.downloads

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.ValueUtils.putAllFrom

class DownloadsFailedEvents : AnalyticsEventProvider, Logger2 by getPreferences() {
    private val propertiesMapper = DownloadPropertiesMapper()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        "[getEventList] event: [$event]".logd(tag = logTag)

        // When content is null, neither the mapper nor buildErrorParams runs, and the event is
        // returned with null params.
        val actionItem = AnalyticsEventData(
                eventName = "action_item",
                params = event.content?.let {
                    // The mapper adds pn_descargar_ko for this action, and the map it returns is
                    // then passed to putAllFrom with the parameters from
                    // AnalyticsHelper.buildErrorParams.
                    propertiesMapper.buildProperties(it, "contenido_descargar_ko").putAllFrom {
                        AnalyticsHelper.buildErrorParams(it)
                    }
                }
        )

        "[getEventList] downloadEvent [$actionItem]".logd(tag = logTag)

        return listOf(actionItem)
    }

    companion object {
        private val logTag = DownloadsFailedEvents::class.java.simpleName
    }
}
