/*
 * Builds one analytics event named by the constructor argument from the global event's content.
 * Base item fields, a flag for the event name, labels that depend on the content type and the
 * parameters from buildErrorParams are combined in that order into a single map.
 */
package com.melvero.mca.go.tracking.playback

import com.melvero.mca.go.analytics3.ContentType
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider
import com.melvero.mca.go.utils.ValueUtils.putAllFrom
import com.melvero.mca.go.utils.ValueUtils.putAllIf

class ContentEvent(private val eventName: String) : AnalyticsEventProvider {

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val content = event.content
        val params = content?.let {
            mutableMapOf<String, Any?>(
                "eventName" to eventName,
                "item_id" to it.contentId,
                "item_name" to it.title,
                "provider" to it.provider,
                "duracion" to it.duration
            ).putAllFrom {
                // Only the three known names add a matching flag set to "1". For example,
                // "contenido_stop" adds pn_contenido_stop, and any other name adds nothing.
                when (eventName) {
                    "contenido_play" -> mutableMapOf("pn_contenido_play" to "1")
                    "contenido_stop" -> mutableMapOf("pn_contenido_stop" to "1")
                    "contenido_error" -> mutableMapOf("pn_contenido_error" to "1")
                    else -> mutableMapOf()
                }
            }.putAllIf(it.type != ContentType.UNDEFINED) {
                // This map is applied only when the type is not UNDEFINED. comercializacion is
                // labelled only for series and movies, and canal carries the provider only for
                // live content. Both are empty strings otherwise.
                mutableMapOf(
                    "item_category" to AnalyticsHelper.getContentKindLabel(it),
                    "comercializacion" to when (it.type) {
                        ContentType.SERIES -> AnalyticsHelper.getClassificationLabel(it.commercialization)
                        ContentType.MOVIE -> AnalyticsHelper.getClassificationLabel(it.commercialization)
                        else -> ""
                    },
                    "canal" to if (it.type == ContentType.LIVE)
                        it.provider
                    else
                        ""
                )
            }.putAllFrom {
                AnalyticsHelper.buildErrorParams(it)
            }
        }

        // The event is emitted even without content; in that case params is null.
        return listOf(AnalyticsEventData(eventName = eventName, params = params))
    }
}
