/*
 * Clears per-user state from caches, stores and preferences when the user logs out, then stops the
 * network service. Context and the other dependencies are taken from the global Koin context.
 * Almost every step runs on the calling thread in the order written. The EPG reset is the
 * exception: it is launched on the IO dispatcher in GlobalScope and is not awaited, so it may
 * finish after logout returns. The network service is stopped last, after every clear has been
 * issued.
 */
package com.melvero.mca.go.login.logout

import android.content.Context
import com.melvero.mca.go.channels.ChannelCatalog
import com.melvero.mca.go.channels.ExtensionChannelRepository
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.data.download.DownloadCallbacks
import com.melvero.mca.go.home.managers.catalog.CatalogManager
import com.melvero.mca.go.home.managers.catalog2.ChannelCatalogManager
import com.melvero.mca.go.home.managers.catalog3.CatalogCache
import com.melvero.mca.go.home.managers.links.ChannelLinkManager
import com.melvero.mca.go.home.managers.personal.PersonalContentsManager
import com.melvero.mca.go.home.managers.sections.SectionCache
import com.melvero.mca.go.catchup.schedule.cache.ScheduleCache
import com.melvero.mca.go.mycontents.managers.UserTagManager
import com.melvero.mca.go.player.parental.ParentalPinStore
import com.melvero.mca.go.player.tvsession.TvSessionStore
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.search.suggestions.SearchHistoryRepository
import com.melvero.mca.go.send2tv.listeners.Send2TVConfiguration
import com.melvero.mca.go.user.UserContentManager
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.cache.PvrRecordingManager
import com.melvero.mca.gvpclient.cache.UserRightsCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

object Logout {

    @JvmStatic
    fun logout() {
        val context: Context = GlobalContext.get().koin.get()
        GVPClient.cleanCache()
        // This is a fire-and-forget coroutine, and later steps do not wait for the EPG reset.
        GlobalScope.launch(Dispatchers.IO) {
            EpgManager.getInstance(context).resetEpgState()
        }
        // getInstance can return null here, and in that case the refresh is skipped.
        PvrRecordingManager.getInstance(context)?.forceRefresh()
        CatalogManager.getInstance(context).clearCache()
        ChannelCatalogManager.getInstance().clearCache()
        PersonalContentsManager.getInstance().reset()
        ChannelLinkManager.getInstance().clearChannelLinks()
        SectionCache.getInstance().clear()
        CatalogCache.getInstance().clear()
        ScheduleCache.getInstance().clearCache()
        ChannelCatalog.getInstance(context).reset()
        ExtensionChannelRepository.getInstance().reset()
        UserTagManager.resetRightsTimestamp()
        UserTagManager.resetTagsTimestamp()
        GlobalContext.get().koin.get<UserRepository>().clearUser()
        // run calls both resets on the UserContentManager object itself.
        UserContentManager.run {
            resetTimestamps()
            clearCache()
        }
        UserRightsCache.clear()
        AppPreferences.clearEncryptedUserId(context)
        TvSessionStore.clear()
        GlobalContext.get().koin.get<Send2TVConfiguration>().clear()
        // Sets the pin-never-configured-asked flag back to false.
        ParentalPinStore.setPinNeverConfiguredAsked(context, false)
        SearchHistoryRepository(context).clearHistory()
        // DownloadCallbacks is fetched and notified only when DTP is enabled.
        if (GvpConfigManager.isDtpEnabled) {
            GlobalContext.get().koin.get<DownloadCallbacks>().onComplete()
        }
        // The argument is resolved from Koin by the parameter type that stopNetworkService
        // expects.
        AppInitializer.stopNetworkService(GlobalContext.get().koin.get())
    }
}
