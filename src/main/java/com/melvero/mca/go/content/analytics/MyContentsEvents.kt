/*
 * Maps a my-contents tab type to a screen name and returns two events with that name: a screen
 * event bound to the current activity, and an openScreen event from the ScreenTracker under the
 * section "mis contenidos".
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.mycontents.model.MyTvType

class MyContentsEvents : ScreenAnalyticsProvider {
    override val eventBuilder = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // For example, WISHLIST gives "mis contenidos_watchlist". A null myTVType leaves the value
        // null, so format writes "mis contenidos_null". Enum values not listed here get an empty
        // suffix, "mis contenidos_".
        val myTvType = event.myTVType?.let {
            when (it) {
                MyTvType.WATCHED -> "watched"
                MyTvType.WISHLIST -> "watchlist"
                MyTvType.FOLLOW -> "follow"
                MyTvType.FUTURE_RECORDINGS -> "recordingsProgrammed"
                MyTvType.FINISHED_RECORDINGS -> "recordingsAvailable"
                MyTvType.TRANSACTIONAL -> "rented"
                MyTvType.D2P -> "downloads"
                else -> ""
            }
        }
        val screenName = "mis contenidos_%s".format(myTvType)

        return listOf(
                AnalyticsEventData(
                        screenName = screenName,
                        activity = event.activity
                ),
                eventBuilder.openScreen(
                        screenName,
                        "mis contenidos"
                )
        )
    }
}
