/*
 * Maps a tapped navigation drawer item to an analytics event and sends it through
 * AnalyticsTracker. The item's section picks the event type and may add properties: the channel id
 * and title for channel sections, or a MyTvSection name under SECTION for the My TV subsections
 * and D2P. Sections with no mapping send nothing. The tracker's first argument comes from the
 * global Koin container, which must be started before any click is tracked.
 */
package com.melvero.mca.go.common.drawer.generator

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.drawer.items.DrawerItem
import com.melvero.mca.go.settings.MyTvSection
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.gvpclient.model.type.EventType
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import java.util.WeakHashMap

object AnalyticsNavigationDrawer : KoinComponent {
    private val TAG = AnalyticsNavigationDrawer::class.java.simpleName

    /**
     * Sends the analytics event matching the clicked drawer item; extra properties
     * are only attached when the section provides any.
     */
    @JvmStatic
    fun trackDrawerItemClick(item: IDrawerItem<*, *>?) {
        // The item must be a non-null DrawerItem, because this cast throws otherwise.
        val drawerItem = item as DrawerItem<*, *>
        val channel = drawerItem.channel
        val section = drawerItem.section
        // Whether this map stays empty decides which tracker call is used below.
        val props = WeakHashMap<String, Any>()
        val eventType: EventType? = when (section) {
            DrawerSection.HOME -> PlayerEventType.BROWSE_MENU_CHANNEL_HOME
            DrawerSection.TVOD, DrawerSection.CATCHUP, DrawerSection.THEMATIC, DrawerSection.CHANNEL_HOME -> {
                // A missing channel leaves the map empty, so the event goes out with no
                // properties.
                if (channel != null) {
                    props["CHANNELVODID"] = channel.id.toString()
                    props["CHANNELVODNAME"] = channel.title
                }
                PlayerEventType.BROWSE_MENU_CHANNEL_VOD
            }
            DrawerSection.MY_TV -> PlayerEventType.BROWSE_MENU_MYTV
            // Every My TV subsection shares one event type and differs only in the SECTION value.
            DrawerSection.MY_TV_FINISHED_RECORDINGS -> {
                props["SECTION"] = MyTvSection.AVAILABLERECORDINGS.name
                PlayerEventType.BROWSE_MENU_MYTV_SEC
            }
            DrawerSection.MY_TV_FOLLOW -> {
                props["SECTION"] = MyTvSection.FOLLOW.name
                PlayerEventType.BROWSE_MENU_MYTV_SEC
            }
            DrawerSection.MY_TV_FUTURE_RECORDINGS -> {
                props["SECTION"] = MyTvSection.SCHEDULEDRECORDINGS.name
                PlayerEventType.BROWSE_MENU_MYTV_SEC
            }
            DrawerSection.MY_TV_TRANSACTIONAL -> {
                props["SECTION"] = MyTvSection.RENTAL.name
                PlayerEventType.BROWSE_MENU_MYTV_SEC
            }
            DrawerSection.MY_TV_WATCHED -> {
                props["SECTION"] = MyTvSection.WATCHLOG.name
                PlayerEventType.BROWSE_MENU_MYTV_SEC
            }
            DrawerSection.MY_TV_WISHLIST -> {
                props["SECTION"] = MyTvSection.WISHLIST.name
                PlayerEventType.BROWSE_MENU_MYTV_SEC
            }
            DrawerSection.D2P -> {
                props["SECTION"] = MyTvSection.DOWNLOADS.name
                PlayerEventType.BROWSE_MENU_MYTV_SEC
            }
            DrawerSection.TV_GUIDE -> PlayerEventType.BROWSE_MENU_CHANNEL_EPG
            DrawerSection.PREFERENCES -> PlayerEventType.BROWSE_MENU_PREFERENCES
            DrawerSection.LOGOUT -> PlayerEventType.BROWSE_MENU_LOGOUT
            else -> null
        }

        // Sections that fall to the else branch, and a null section, are not tracked.
        if (eventType != null) {
            // For example, HOME leaves the map empty and sends a simple event, while CATCHUP with
            // a channel sends two properties.
            if (props.isEmpty()) {
                AnalyticsTracker.trackSimpleEvent(get(), eventType)
            } else {
                AnalyticsTracker.trackEvent(get(), eventType, props)
            }
        }
    }

    /**
     * get() resolves its dependencies through this global container.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin
}
