/*
 * Shows the drawer's sections as pages of a view pager: onCreate builds a TabPagerAdapter from
 * drawerItems and opens the page given by the "extraNav" extra. Connectivity and offline mode
 * decide whether a PageChangeListener is installed and what is passed to updatePagingState. Each
 * page selection marks the matching MY_TV sub-item in the drawer, updates the toolbar and sends
 * analytics. Drawer clicks move the pager to the clicked section, and closing the drawer reloads
 * the adapter's list from drawerItems.
 */
package com.melvero.mca.go.mycontents.activities

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import cl.movistarplay.R
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.activities.ViewPagerActivity
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.drawer.NavigationExtras
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.common.drawer.items.DrawerItem
import com.melvero.mca.go.common.drawer.items.SecondaryItem
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.mycontents.adapters.TabPagerAdapter
import com.melvero.mca.go.mycontents.model.MyTvType
import com.melvero.mca.go.analytics.Analytics

class MyTVActivity : ViewPagerActivity() {

    private var logTag = MyTVActivity::class.java.simpleName
    /**
     * Page to open on, read from the "extraNav" extras in onCreate and left at 0 otherwise;
     * onContentCleared also uses it to resend analytics for that start page rather than the
     * current one.
     */
    private var startPosition: Int = 0

    override fun usesDrawerNavigation(): Boolean {
        return true
    }

    override fun scheduleSplashRedirect() {
        //no-op
    }

    override fun isMiniPlayerHidden(): Boolean {
        if (isVodDetailOnTop()) {
            return false
        }

        // The cast relies on onCreate having installed a TabPagerAdapter.
        val adapter = pagerAdapter as TabPagerAdapter
        return if (adapter.count == 0) {
            true
        } else {
            val currentPos = getCurrentPage()
            // A current page beyond the items list falls back to D2P, so the result is true and
            // the mini player is hidden; any other section on the current page gives false.
            val isAlreadyDtp = if (adapter.items.size > currentPos)  adapter.items[currentPos].section else DrawerSection.D2P
            return isAlreadyDtp == DrawerSection.D2P
        }
    }

    override fun dismissPlayerFragment() {
        //no-op
    }

    override fun sendHintToUnderlayingFragment(hint: Boolean) {
        //no-op
    }

    override fun openAudioSubtitlesPreferences(): String {
        return getTitleText()
    }

    override fun fetchGvpSession() {
        //no-op
    }

    override fun onContentCleared() {
        super.onContentCleared()
        sendAnalyticsEvent(getTypeAtPosition(startPosition, drawerItems))
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        val items = drawerItems
        val hasInternetConnection = BaseActivity.isConnected
        val titleText = getTitleText()
        val adapter = TabPagerAdapter(supportFragmentManager, items)

        // Tabs appear only on tablets with at most three pages, so a tablet with four drawer items
        // gets no tabs.
        val showTabs = DeviceUtils.isTablet(this) && adapter.count <= 3
        setupPager(titleText, adapter, showTabs)
        // Runs after setupPager because it sets the listener and paging state on that pager.
        configurePaging(hasInternetConnection)

        val intentExtras = intent?.extras
        if (intentExtras != null && intentExtras.containsKey("extraNav")) {
            val extras = intentExtras.getParcelable<NavigationExtras>("extraNav")
            if (extras != null) {
                startPosition = extras.position
            }
        }

        setCurrentPage(startPosition)

        // For a start page of 0 the analytics event is sent here; other pages send it from
        // onPageSelected when the listener is set.
        if (startPosition == 0) {
            sendAnalyticsEvent(getTypeAtPosition(startPosition, items))
        }
    }

    private fun configurePaging(hasInternetConnection: Boolean) {
        // Index of the D2P page, or 0 when no item has that section.
        val index = indexOfItem(drawerItems, DrawerSection.D2P)
        // Without a connection the listener is removed, so page changes no longer update the
        // drawer or send analytics.
        if (hasInternetConnection) {
            setOnPageChangeListener(PageChangeListener())
            updatePagingState(true, index)
        } else {
            setOnPageChangeListener(null)
            updatePagingState(false, index)
        }
    }

    override fun refreshMiniPlayerState() {
        // Offline mode being enabled is handled like having no connection.
        if (BaseActivity.isConnected && !GvpConfigManager.isOfflineModeEnabled()) {
            configurePaging(true)
        } else {
            // The D2P item is opened before paging is reconfigured for the offline state.
            openD2PDrawerItem()
            configurePaging(false)
        }
    }

    override fun onDrawerItemClick(drawerItem: DrawerItem<*, *>?, position: Int) {
        if (drawerItem != null) {
            when (drawerItem.section) {
                DrawerSection.MY_TV,
                DrawerSection.MY_TV_WATCHED,
                DrawerSection.MY_TV_FOLLOW,
                DrawerSection.MY_TV_FUTURE_RECORDINGS,
                DrawerSection.MY_TV_FINISHED_RECORDINGS,
                DrawerSection.MY_TV_TRANSACTIONAL,
                DrawerSection.MY_TV_WISHLIST,
                DrawerSection.D2P -> {
                    // When a VOD detail entry is on top of the back stack, it is popped at once so
                    // the chosen page becomes visible.
                    val viewDetailTop: FragmentManager.BackStackEntry? = getTopBackStackEntry()
                    if (viewDetailTop != null && DrawerSection.VOD_DETAIL.name.equals(viewDetailTop.getName(), ignoreCase = true)) {
                        openDevicesPreferences()
                        supportFragmentManager.popBackStackImmediate()
                    }

                    // A section with no page maps to index 0.
                    setCurrentPage(indexOfItem(drawerItems, drawerItem.section))
                }
                else -> {
                }
            }
        }

        // The superclass gets every click, including null items and sections not listed above.
        super.onDrawerItemClick(drawerItem, position)
    }

    override fun onDrawerClosed() {
        val items = drawerItems

        // A null list leaves the adapter's current pages untouched.
        if (items == null) {
            return
        }

        val adapter = pagerAdapter as TabPagerAdapter
        // The adapter's list is refilled in place and then notified, so the pager re-reads its
        // pages.
        adapter.items.clear()
        adapter.items.addAll(items)
        adapter.notifyDataSetChanged()
        isSearchScreen()
    }

    inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            val navigationDrawerFragment = navigationDrawerFragment ?: return
            val menuItem = navigationDrawerFragment.drawer?.getDrawerItem(DrawerSection.MY_TV.identifier)
            if (menuItem != null) {
                val settingsSublist = menuItem.subItems
                if (settingsSublist != null) {
                    for (item in settingsSublist) {
                        val mSecondaryItem: SecondaryItem = item as SecondaryItem
                        // Only the sub-item whose sortOrder equals the page position is marked
                        // selected, so sortOrder must match page indices; e.g. page 2 selects the
                        // sub-item with sortOrder 2.
                        mSecondaryItem.selected = mSecondaryItem.sortOrder == position
                        navigationDrawerFragment.drawer?.adapter?.notifyItemChanged(navigationDrawerFragment.drawer?.getPosition(mSecondaryItem.identifier)!!)
                        (menuItem as DrawerItem<*, *>).expanded = true
                        // The MY_TV parent is kept expanded and refreshed on each loop pass so the
                        // new selection stays visible.
                        menuItem.withIsExpanded(true)
                        navigationDrawerFragment.drawer?.adapter?.notifyItemChanged(navigationDrawerFragment.drawer?.getPosition(DrawerSection.MY_TV.identifier)!!)
                    }
                }
            }

            updateToolbar(getTitleText())
            val type = getTypeAtPosition(position, drawerItems)
            // The page load is reported to both the analytics tracker and the global analytics
            // event.
            AnalyticsTracker.trackMyTvLoad(getApplicationContext(), type)
            sendAnalyticsEvent(type)
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    private fun getTitleText(): String {
        // The title follows isOfflineMode, so it is rebuilt on each page selection.
        return if (isOfflineMode) getString(R.string.menu_my_downloads) else getString(R.string.menu_mytv)
    }

    private fun sendAnalyticsEvent(type: MyTvType) {
        Analytics.getInstance().track(AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.MY_TV)
                .setActivity(this)
                .setContentSource(type)
                .build())
    }

    companion object {

        @JvmStatic
        fun createArguments(target: DrawerSection): Bundle {
            val args = Bundle()
            // Stores the section identifier as an Int under "key_target".
            args.putInt("key_target", target.identifier.toInt())
            return args
        }

        /**
         * Returns the first item whose section is the same instance as target; a null target or no
         * match gives 0, e.g. [MY_TV, D2P] with D2P gives 1 and VOD_DETAIL gives 0.
         */
        private fun indexOfItem(items: List<DrawerItem<*, *>>, target: DrawerSection?): Int {
            var result = 0
            if (target != null) {
                for (i in items.indices) {
                    if (items[i].section === target) {
                        result = i
                        break
                    }
                }
            }

            return result
        }

        /**
         * Returns UNKNOWN for a null list, a position at or past its size, or a null item;
         * otherwise the item's badgeRes is mapped through fromValue.
         */
        private fun getTypeAtPosition(position: Int, items: List<DrawerItem<*, *>>?): MyTvType {
            var ret = MyTvType.UNKNOWN
            if (items != null && position < items.size && items[position] != null) {
                ret = MyTvType.fromValue(items[position]!!.badgeRes)
            }

            return ret
        }
    }
}
