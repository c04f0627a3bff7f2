/*
 * Builds the single legacy chapter-interaction event for a content item, always returned in a
 * one-element list.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent

class EpisodeInteractionTracker : AnalyticsEventProvider {

    private val screenTracker: ScreenTracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val events = mutableListOf<AnalyticsEventData>()

        val content = event.content

        // eventAction embeds the chapter number, so chapter 3 gives capitulo_3; without content
        // the params stay null but the interaccion event is still added.
        val deprecated = content?.let {
            mutableMapOf(
                "eventName" to "interaccion_capitulo",
                "eventCategory" to "interaccion",
                "eventAction" to String.format("capitulo_%s", content.chapterNumber),
                "eventLabel" to content.title
            )
        }

        events.add(AnalyticsEventData(eventName = "interaccion", params = deprecated))

        return events
    }
}
