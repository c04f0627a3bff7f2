/*
 * Builds the entries of the navigation drawer. Each create function returns a new search, primary
 * or secondary item that carries an activity class, a DrawerSection and a localized title.
 * addChannelItems inserts one primary entry per catalog channel into an existing Drawer. Every
 * builder resolves the Context through Koin when it runs, so Koin must hold a Context before any
 * call. Flags from GvpConfigManager, AppPreferences, ServiceCache and the GVP session decide which
 * entries and sub-items appear, so repeated calls can give different results.
 */
package com.melvero.mca.go.common.drawer.generator

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

import cl.movistarplay.R

import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.melvero.mca.go.channels.ChannelCatalog
import com.melvero.mca.go.catchup.activities.CatchupActivity
import com.melvero.mca.go.channelhome.activities.ChannelHomeActivity
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.drawer.items.DrawerItem
import com.melvero.mca.go.common.drawer.items.PrimaryItem
import com.melvero.mca.go.common.drawer.items.SearchItem
import com.melvero.mca.go.common.drawer.items.SecondaryItem
import com.melvero.mca.go.epg.activities.TVGuideActivity
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.mycontents.activities.MyTVActivity
import com.melvero.mca.go.mycontents.model.MyTvType
import com.melvero.mca.go.preferences.activities.PayTVPreferenceActivity
import com.melvero.mca.go.search.activities.SearchActivity
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.subscriptions.activities.SubscriptionsActivity
import com.melvero.mca.go.thematic.activities.ThematicActivity
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.cache.ServiceCache
import com.melvero.mca.gvpclient.model.type.NextLevelType
import com.melvero.mca.gvpclient.model.type.UserType

import java.util.ArrayList

import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * A stateless singleton. Implementing KoinComponent is what lets each builder call get<Context>().
 */
object DrawerItemGenerator : KoinComponent {
    private val TAG: String = DrawerItemGenerator::class.java.simpleName
    /**
     * The array is chosen on the live OTT flag and reloaded on every call. Home reads index 0 and
     * TV guide reads index 1, so both arrays need at least two entries; with fewer, those builders
     * throw ArrayIndexOutOfBoundsException.
     */
    private fun getMenuTitles(): Array<String> = get<Context>().resources.getStringArray(if (GvpConfigManager.isLiveOttEnabled()) R.array.menu_array_with_live_ott else R.array.menu_array_without_live_ott)

    /**
     * Unlike the primary items, this sets no color resource and no sort order.
     */
    fun createSearchItem(): SearchItem = SearchItem()
            .withIdentifier(DrawerSection.SEARCH.identifier)
            .setViewClass(SearchActivity::class.java)
            .setSection(DrawerSection.SEARCH)
            .withName(get<Context>().getString(R.string.search_title))

    fun createHomeItem(): PrimaryItem = PrimaryItem()
            .withIdentifier(DrawerSection.HOME.identifier)
            .setColorRes(R.color.home)
            .setViewClass(HomeActivity::class.java)
            .setSection(DrawerSection.HOME)
            .withName(getMenuTitles()[0])

    fun createTvGuideItem(): PrimaryItem = PrimaryItem()
            .withIdentifier(DrawerSection.TV_GUIDE.identifier)
            .setColorRes(R.color.tv_guide)
            .setViewClass(TVGuideActivity::class.java)
            .setSection(DrawerSection.TV_GUIDE)
            .withName(getMenuTitles()[1])

    /**
     * Sub-items are added in a fixed order: downloads, then the watched, wishlist and follow
     * entries in menu_array_mytv order, then the pair of recordings entries, then transactional.
     * Each child links back to this parent through setItemId(MY_TV.identifier).
     */
    fun createMyTvItem(): PrimaryItem {
        val myTvLevel1Item = PrimaryItem()
                .withIdentifier(DrawerSection.MY_TV.identifier)
                .setColorRes(R.color.my_tv)
                .withName(get<Context>().getString(R.string.menu_mytv))
                .setViewClass(MyTVActivity::class.java)
                .setSection(DrawerSection.MY_TV)

        // Typed as DrawerItem<*, *> so that the list can hold any drawer item. The cast at the end
        // adapts it to what withSubItems expects.
        val subNivelItem = ArrayList<DrawerItem<*, *>>()
        // sort order of the next sub item
        var itemIndex = 0
        // createDownloadsItem fixes its sort order at 0, so the counter is moved to 1 and the next
        // item starts after it. With downloads, watched, wishlist and follow get 1, 2 and 3.
        // Without it, they get 0, 1 and 2.
        if (GvpConfigManager.isDtpEnabled || AppPreferences.isD2pActive(get<Context>())) {
            subNivelItem.add(createDownloadsItem())
            itemIndex++
        }

        // The title comes from the array entry, but the sort order comes from itemIndex rather
        // than optionIndex. Positions that fromIndex maps to null are skipped without leaving gaps
        // in the sort order.
        for ((optionIndex, myTvOptionName) in get<Context>().resources.getStringArray(R.array.menu_array_mytv).withIndex()) {
            val myTvType = MyTvType.fromIndex(optionIndex)
            myTvType ?: continue
            // Only these three types make an item here. Any other type that fromIndex returns goes
            // to else and is dropped; recordings and transactional are built separately below.
            when (myTvType) {
                MyTvType.WATCHED -> {
                    // itemIndex++ gives this item the current value and then advances the counter
                    // for the next sibling.
                    val myTvWachedItem = SecondaryItem()
                            .withIdentifier(DrawerSection.MY_TV_WATCHED.identifier)
                            .setColorRes(R.color.my_tv)
                            .setViewClass(MyTVActivity::class.java)
                            .setSortOrder(itemIndex++)
                            .setItemId(DrawerSection.MY_TV.identifier)
                            .setTabIndex(MyTvType.WATCHED.tabIndex)
                            .setSection(DrawerSection.MY_TV_WATCHED)
                            .withName(myTvOptionName)
                    subNivelItem.add(myTvWachedItem)
                }
                MyTvType.WISHLIST -> {
                    val myTvWtachListItem = SecondaryItem()
                            .withIdentifier(DrawerSection.MY_TV_WISHLIST.identifier)
                            .setColorRes(R.color.my_tv)
                            .setViewClass(MyTVActivity::class.java)
                            .setSortOrder(itemIndex++)
                            .setItemId(DrawerSection.MY_TV.identifier)
                            .setSection(DrawerSection.MY_TV_WISHLIST)
                            .setTabIndex(MyTvType.WISHLIST.tabIndex)
                            .withName(myTvOptionName)
                    subNivelItem.add(myTvWtachListItem)
                }
                MyTvType.FOLLOW -> {
                    val myTvFollowItem = SecondaryItem()
                            .withIdentifier(DrawerSection.MY_TV_FOLLOW.identifier)
                            .setColorRes(R.color.my_tv)
                            .setViewClass(MyTVActivity::class.java)
                            .setSortOrder(itemIndex++)
                            .setItemId(DrawerSection.MY_TV.identifier)
                            .setSection(DrawerSection.MY_TV_FOLLOW)
                            .setTabIndex(MyTvType.FOLLOW.tabIndex)
                            .withName(myTvOptionName)
                    subNivelItem.add(myTvFollowItem)
                }
                else -> Unit
            }
        }

        // Recordings appear only when live OTT is on. After that, either cPVR is enabled, or all
        // three nPVR checks pass. A null global config or a null session fails its check because
        // of the == true comparisons. Future and finished recordings are always added together.
        if (GvpConfigManager.isLiveOttEnabled()) {
            val gvpConfig = GvpConfigManager
            if (gvpConfig.isCpvrEnabled() || (ServiceCache.hasNPvr() && gvpConfig.getGlobal()?.featureToggles?.rpvrEnabled == true && GVPClient.getSession()?.isNPvr() == true)) {
                val myTvFutureRecordingsItem = SecondaryItem()
                        .withIdentifier(DrawerSection.MY_TV_FUTURE_RECORDINGS.identifier)
                        .setColorRes(R.color.my_tv)
                        .setViewClass(MyTVActivity::class.java)
                        .setSortOrder(itemIndex++)
                        .setItemId(DrawerSection.MY_TV.identifier)
                        .setTabIndex(MyTvType.FUTURE_RECORDINGS.tabIndex)
                        .setSection(DrawerSection.MY_TV_FUTURE_RECORDINGS)
                        .withName(get<Context>().getString(R.string.menu_mytv_future_recordings))
                subNivelItem.add(myTvFutureRecordingsItem)
                val myTvFinishedRecordingsItem = SecondaryItem()
                        .withIdentifier(DrawerSection.MY_TV_FINISHED_RECORDINGS.identifier)
                        .setColorRes(R.color.my_tv)
                        .setViewClass(MyTVActivity::class.java)
                        .setSortOrder(itemIndex++)
                        .setItemId(DrawerSection.MY_TV.identifier)
                        .setTabIndex(MyTvType.FINISHED_RECORDINGS.tabIndex)
                        .setSection(DrawerSection.MY_TV_FINISHED_RECORDINGS)
                        .withName(get<Context>().getString(R.string.menu_mytv_finished_recordings))
                subNivelItem.add(myTvFinishedRecordingsItem)
            }
        }

        // Transactional is the last sub-item, so it uses itemIndex without advancing it. Any item
        // appended after it would need the increment, or the two would share a sort order.
        if (GvpConfigManager.isTvodEnabled()) {
            val transactionalItem = SecondaryItem()
                    .withIdentifier(DrawerSection.MY_TV_TRANSACTIONAL.identifier)
                    .setColorRes(R.color.my_tv)
                    .setViewClass(MyTVActivity::class.java)
                    .setSortOrder(itemIndex)
                    .setItemId(DrawerSection.MY_TV.identifier)
                    .setTabIndex(MyTvType.TRANSACTIONAL.tabIndex)
                    .setSection(DrawerSection.MY_TV_TRANSACTIONAL)
                    .withName(get<Context>().getString(R.string.menu_mytv_transactional))
            subNivelItem.add(transactionalItem)
        }

        // Generics are erased, so this cast checks no elements. It only makes the star-projected
        // list match the withSubItems parameter type.
        @Suppress("UNCHECKED_CAST")
        return myTvLevel1Item.withSubItems(subNivelItem as List<IDrawerItem<Any, RecyclerView.ViewHolder>>)
    }

    /**
     * The sort order is fixed at 0 and the parent is MY_TV, which places this entry first among
     * the My TV children when createMyTvItem adds it.
     */
    fun createDownloadsItem(): SecondaryItem = SecondaryItem().withIdentifier(DrawerSection.D2P.identifier)
            .setColorRes(R.color.my_tv)
            .setViewClass(MyTVActivity::class.java)
            .setItemId(DrawerSection.MY_TV.identifier)
            .setTabIndex(MyTvType.D2P.tabIndex)
            .setSortOrder(0)
            .setSection(DrawerSection.D2P)
            .withName(get<Context>().getString(R.string.menu_my_downloads))

    /**
     * Returns either a My Account parent with subscriptions and preferences children, or a flat
     * Preferences entry with no children.
     */
    fun createAccountItem(): IDrawerItem<*, *> {
        val myAccountTitle: IDrawerItem<*, *>

        // both checks are always evaluated
        if ((UserType.TELEFONICA.getIntValue() == AppPreferences.getUserType(get<Context>())) and GvpConfigManager.isSubscriptionsAreaEnabled()) {
            // The parent sets no view class; only its two children carry activity classes.
            val myAccountLevel1Item = PrimaryItem()
                    .withIdentifier(DrawerSection.MY_ACCOUNT.identifier)
                    .setColorRes(R.color.my_tv)
                    .withName(get<Context>().getString(R.string.menu_my_account))
                    .setSection(DrawerSection.MY_ACCOUNT)

            // This is the only child with an icon. It sets no sort order, while the preferences
            // sibling sets 1.
            val myAccountSuscriptionItem = SecondaryItem()
                    .withIdentifier(DrawerSection.MY_ACCOUNT_SUBSCRIPTIONS.identifier)
                    .setColorRes(R.color.my_tv)
                    .setIconRes(R.drawable.ic_subscriptions)
                    .setItemId(DrawerSection.MY_ACCOUNT.identifier)
                    .setViewClass(SubscriptionsActivity::class.java)
                    .setSection(DrawerSection.MY_ACCOUNT_SUBSCRIPTIONS)
                    .withName(get<Context>().getString(R.string.menu_my_account_subscriptions))

            val myAccountPreferenceItem = SecondaryItem()
                    .withIdentifier(DrawerSection.MY_ACCOUNT_PREFERENCES.identifier)
                    .setColorRes(R.color.my_tv)
                    .setSortOrder(1)
                    .setItemId(DrawerSection.MY_ACCOUNT.identifier)
                    .setViewClass(PayTVPreferenceActivity::class.java)
                    .setSection(DrawerSection.MY_ACCOUNT_PREFERENCES)
                    .withName(get<Context>().getString(R.string.preferences))

            // The children are passed in this order: subscriptions first, then preferences.
            myAccountTitle = myAccountLevel1Item.withSubItems(myAccountSuscriptionItem, myAccountPreferenceItem)

        } else {
            // The fallback uses the PREFERENCES section and the logout color, and it opens the
            // same preferences activity as the My Account child.
            myAccountTitle = PrimaryItem()
                    .withIdentifier(DrawerSection.PREFERENCES.identifier)
                    .setColorRes(R.color.logout)
                    .setViewClass(PayTVPreferenceActivity::class.java)
                    .setSection(DrawerSection.PREFERENCES)
                    .withName(get<Context>().getString(R.string.preferences))
        }

        return myAccountTitle
    }

    /**
     * Sets no view class, unlike the other primary builders. Its only settings are the identifier,
     * color, section and title.
     */
    fun createLogoutItem(): IDrawerItem<*, *> = PrimaryItem().withIdentifier(DrawerSection.LOGOUT.identifier).setColorRes(R.color.logout).setSection(DrawerSection.LOGOUT).withName(get<Context>().getString(R.string.logout))

    /**
     * Inserts each drawer channel, in catalog order, right after the TV guide entry if there is
     * one, or right after Home. A null drawer skips every insertion through the safe calls, but
     * the catalog is still read.
     */
    fun addChannelItems(drawerBuilder: Drawer?) {

            val level1ItemChannels = ChannelCatalog.getInstance(get<Context>()).drawerChannels

            // start position depends on whether the TV guide item is in the drawer
            var index = drawerBuilder?.getDrawerItem(DrawerSection.TV_GUIDE.identifier)?.let { DrawerSection.TV_GUIDE.position } ?: DrawerSection.HOME.position
            level1ItemChannels.forEach { channel ->
                index++
                val catalogManager = ChannelCatalog.getInstance(get<Context>())
                // The first matching branch wins. The TVOD channel gets its own branch only while
                // TVOD is enabled; otherwise it is checked against the branches below.
                when {
                    catalogManager.tvTvodChannelId == channel.id && GvpConfigManager.isTvodEnabled() -> {
                        drawerBuilder?.addItemAtPosition(
                                PrimaryItem().withIdentifier(channel.id)
                                        .setColorRes(R.color.tvod)
                                        .setViewClass(ThematicActivity::class.java)
                                        .setChannel(channel)
                                        .setSection(DrawerSection.TVOD)
                                        .withName(channel.titleMenu), index)

                    }
                    // Identified by the fixed CATCHUP section identifier instead of the channel
                    // id, unlike the other channel entries.
                    catalogManager.rootCatchupId == channel.id -> {
                        drawerBuilder?.addItemAtPosition(
                                PrimaryItem().withIdentifier(DrawerSection.CATCHUP.identifier)
                                        .setColorRes(R.color.thematic_area)
                                        .setViewClass(CatchupActivity::class.java)
                                        .setChannel(channel)
                                        .setSection(DrawerSection.CATCHUP)
                                        .withName(channel.titleMenu), index)

                    }
                    // Catchup channels and channels whose next level is CATEGORIES open
                    // ChannelHomeActivity under the CHANNEL_HOME section.
                    catalogManager.isCatchupChannelId(channel.id) || channel.nextLevel == NextLevelType.CATEGORIES.value() -> {
                        drawerBuilder?.addItemAtPosition(
                                PrimaryItem().withIdentifier(channel.id)
                                        .setColorRes(R.color.thematic_area)
                                        .setViewClass(ChannelHomeActivity::class.java)
                                        .setChannel(channel)
                                        .setSection(DrawerSection.CHANNEL_HOME)
                                        .withName(channel.titleMenu), index)
                    }
                    else -> {
                        // Every other channel opens ThematicActivity under the THEMATIC section,
                        // keyed by its channel id.
                        drawerBuilder?.addItemAtPosition(
                                PrimaryItem().withIdentifier(channel.id)
                                        .setColorRes(R.color.thematic_area)
                                        .setViewClass(ThematicActivity::class.java)
                                        .setChannel(channel)
                                        .setSection(DrawerSection.THEMATIC)
                                        .withName(channel.titleMenu), index)
                    }
                }
            }
    }
}
