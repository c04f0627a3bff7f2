/*
 * Turns a drawer section and a selected channel into one navigation action. Home-like sections go
 * through navigateToChannel, which checks whether the channel is a catchup or home-menu channel
 * and otherwise opens its parent, falling back to Home when that parent is the catalog root. D2P
 * opens plans for the configured D2P channel and otherwise opens the parent channel. The catalog
 * and Context both come from the global Koin context. The Boolean result tells the caller whether
 * any navigation happened.
 */
package com.melvero.mca.go.common.util

import android.content.Context
import com.melvero.mca.go.channels.ChannelCatalog
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.actions.DrawerActions
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel
import org.koin.core.context.GlobalContext

/**
 * Utility class to navigate to channels using the relationship defined by the [DrawerSection].
 */
object ChannelNavigator {
    /**
     * Returns true after starting navigation and false for any section not listed, so the caller
     * can handle those itself.
     */
    fun navigateToSection(drawerSection: DrawerSection, channel: ItaasChannel): Boolean {
        when (drawerSection) {
            // These four sections share the same channel-based routing.
            DrawerSection.CHANNEL_HOME,
            DrawerSection.TVOD,
            DrawerSection.CATCHUP,
            DrawerSection.HOME -> {
                val channelCatalog: ChannelCatalog = ChannelCatalog.getInstance(GlobalContext.get().koin.get<Context>())
                navigateToChannel(channelCatalog, channel)
            }
            DrawerSection.TV_GUIDE -> DrawerActions.openTvGuide()
            DrawerSection.D2P -> {
                val channelCatalog = ChannelCatalog.getInstance(GlobalContext.get().koin.get<Context>())
                // Only the configured D2P channel id opens plans; any other channel opens the
                // channel named by its parentChannelId.
                if (channel.id == GvpConfigManager.getD2pChannelId()) {
                    DrawerActions.openPlans()
                } else {
                    val channel = channelCatalog.getChannelById(channel.parentChannelId)
                    ContentActions.openChannel(GlobalContext.get().koin.get<Context>(), channel, null)
                }
            }
            DrawerSection.MY_TV_TRANSACTIONAL -> DrawerActions.openMyTv()
            else -> return false
        }

        return true
    }

    /**
     * The catchup check runs before the home-menu check, so an id matching both opens catchup;
     * only the fallback looks up the parent channel.
     */
    private fun navigateToChannel(channelCatalog: ChannelCatalog, channel: ItaasChannel) = when {
        channelCatalog.isCatchupChannelId(channel.id) -> DrawerActions.openCatchup()
        channelCatalog.isHomeMenuChannelId(channel.id) -> DrawerActions.openHome()
        else -> {
            val itaasChannel = channelCatalog.getChannelById(channel.parentChannelId)
            if (channelCatalog.isRootChannel(itaasChannel)) {
                DrawerActions.openHome()
            } else {
                ContentActions.openChannel(GlobalContext.get().koin.get<Context>(), itaasChannel, null)
            }
        }
    }
}
