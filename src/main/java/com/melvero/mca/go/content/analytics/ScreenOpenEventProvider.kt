/*
 * Builds the screen-view events for a channel screen. The screen name depends on where
 * ChannelCatalog places the channel: catch-up channels, children of a catch-up channel and all
 * other channels get different prefixes. The same name goes into a plain screen view with the
 * activity and into an "openScreen" event whose parameters add section, day type, orientation,
 * connection type and navigation type.
 */
package com.melvero.mca.go.content.analytics

import android.content.Context
import com.melvero.mca.go.channels.ChannelCatalog
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics4.AnalyticsHelper
import org.koin.core.context.GlobalContext

internal
class ScreenOpenEventProvider : AnalyticsEventProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val screenData = event.channel
        val channel = screenData?.channel
        // The catalog is looked up with the Android Context held by Koin's global context, so Koin
        // must be started before this runs.
        val channelCatalog = ChannelCatalog.getInstance(GlobalContext.get().koin.get<Context>())
        val screenName = when {
            channelCatalog.isCatchupChannel(channel) -> String.format("network_%s", channel?.title)
            channelCatalog.isChildOfCatchup(channel) -> {
                // The parent is found by parentChannelId, e.g. child "Series" under parent "Net"
                // gives "network_Net_Series".
                val networkChannel = if (channel != null) channelCatalog.getChannelById(channel.parentChannelId) else null
                String.format("network_%s_%s", networkChannel?.title, channel?.title)
            }
            else -> String.format("area_tematica_%s", channel?.title)
        }
        val openScreenEvent = AnalyticsEventData(screenName = screenName, activity = event.activity)

        // Stays null when the event has no channel, so the openScreen event is then sent without
        // parameters.
        var openScreenData: MutableMap<String, Any?>? = null
        if (screenData != null) {
            val screenContext = GlobalContext.get().koin.get<Context>()
            val screenChannel = screenData.channel
            openScreenData = mutableMapOf(
                    "screenName" to screenName,
                    "seccion" to if (ChannelCatalog.getInstance(screenContext).isCatchupChannel(screenChannel)
                            || ChannelCatalog.getInstance(screenContext).isChildOfCatchup(screenChannel))
                        "network"
                    else "area tematica",
                    "tipoDia" to AnalyticsHelper.getDayType(),
                    "orientacion" to AnalyticsHelper.getOrientationName(),
                    "tipoConexion" to AnalyticsHelper.getConnectionType(),
                    "navegacion" to screenData.navigationType
            )
        }

        val openScreenGoogle4Event = AnalyticsEventData(
            eventName = "openScreen",
            params = openScreenData
        )

        return listOf(openScreenEvent, openScreenGoogle4Event)
    }
}
