/*
 * Wraps the current content into a single "action_item" event whose params come from
 * DownloadPropertiesMapper with the action "descarga_reintentar". The incoming event and the
 * result are logged through the Logger2 delegate returned by getPreferences().
 */
package com.melvero.mca.go.tracking.downloads

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2

class DownloadRetryEvents : AnalyticsEventProvider, Logger2 by getPreferences() {
    private val propertiesMapper = DownloadPropertiesMapper()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        "[getEventList] event: [$event]".logd(tag = logTag)

        // When content is null the params are null, but the event is still returned. For this
        // action the mapper adds pn_descarga_reintentar.
        val actionItem = AnalyticsEventData(
                eventName = "action_item",
                params = event.content?.let {
                    propertiesMapper.buildProperties(it, "descarga_reintentar")
                }
        )

        "[getEventList] downloadEvent [$actionItem]".logd(tag = logTag)

        return listOf(actionItem)
    }

    companion object {
        private val logTag = DownloadRetryEvents::class.java.simpleName
    }
}
