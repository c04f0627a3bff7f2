/*
 * Maps GlobalEvent objects to analytics records for just one event type, PLAYER_PLAY, whose
 * records a new PlaybackEvent builds from the event. Any other type is logged through the held
 * Logger2 and yields an empty list.
 */
package com.melvero.mca.go.analytics.parser

import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.tracking.playback.PlaybackEvent
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2

class SwrveAnalyticsParser : AnalyticsParser, Logger2 {

    private val logger: Logger2 = getPreferences()

    companion object {
        private val TAG: String = SwrveAnalyticsParser::class.java.simpleName
    }

    /**
     * With a single branch here, every eventType other than PLAYER_PLAY takes the null path and
     * returns emptyList().
     */
    override fun parse(globalEvent: GlobalEvent): List<AnalyticsEventData> =
            when (globalEvent.eventType) {
                AnalyticsGlobalEvent.PLAYER_PLAY -> PlaybackEvent()
                else -> null
            }.let { factory ->

                /* Factory null */
                if (factory == null) {
                    val message = "[getAnalyticsEventDataFactory] Can´t found a valid AnalyticsEventDataFactory for globalEvent.eventType: ${globalEvent.eventType}"
                    // Logged with a null cause, since no exception occurred; the event simply had
                    // no provider.
                    log(TAG, message, null)
                }

                /* Building event data */
                factory?.buildEvents(globalEvent) ?: emptyList()
            }

    override fun log(tag: String, message: String, cause: Throwable?) {
        logger.log(tag, message, cause)
    }
}
