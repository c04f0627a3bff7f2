/*
 * Emits a play event for content whose viewing type is on demand or live, named "play.vod" or
 * "play.live" and carrying the item id and provider. Any other viewing type, or an event with no
 * content, yields an empty list.
 */
package com.melvero.mca.go.tracking.playback

import com.melvero.mca.go.analytics3.ContentSource
import com.melvero.mca.go.analytics3.GlobalContent
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.content.analytics.AnalyticsEventProvider

class PlaybackEvent : AnalyticsEventProvider {

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val content = event.content ?: return emptyList()
        val eventData = when (content.viewingType) {
            ContentSource.ONDEMAND -> {
                AnalyticsEventData(
                    eventName = "play.vod",
                    params = buildItemParams(content)
                )
            }
            ContentSource.LIVE -> {
                AnalyticsEventData(
                    eventName = "play.live",
                    params = buildItemParams(content)
                )
            }
            else -> null
        }
        // listOfNotNull drops the null from the else branch, so the result holds zero or one
        // event.
        return listOfNotNull(eventData)
    }

    private fun buildItemParams(content: GlobalContent): MutableMap<String, Any?> {
        return mutableMapOf(
            "item_id" to content.contentId,
            "provider" to content.provider
        )
    }
}
