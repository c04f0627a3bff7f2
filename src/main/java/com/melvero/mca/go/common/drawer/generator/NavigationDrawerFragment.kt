/*
 * Builds a MaterialDrawer navigation drawer into the host activity's navigation_drawer frame when
 * the fragment is attached, and keeps the current selection in companion-level fields that outlive
 * any single instance. Setup takes one of two paths: a downloads-only drawer when
 * shouldShowFullDrawer holds, or the default items, which later gain TV guide, channel and My TV
 * entries once the channel catalog reports loaded through ChannelsCallback. Drawer clicks and
 * EventBus events, which are received only between onResume and onPause, both lead into
 * handleItemClick. That method records position, identifier and sub-item index and forwards the
 * item to the activity's DrawerItemListener, so the activity must implement that interface.
 */
package com.melvero.mca.go.common.drawer.generator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import cl.movistarplay.R
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.melvero.mca.go.channels.ChannelCatalog as CatalogManager
import com.melvero.mca.go.channels.callback.ChannelsCallback
import com.melvero.mca.go.common.drawer.items.DrawerItem
import com.melvero.mca.go.common.drawer.items.PrimaryItem
import com.melvero.mca.go.common.drawer.items.SearchItem
import com.melvero.mca.go.common.drawer.items.SecondaryItem
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.events.DrawerSelectionEvent as GoToEvent
import com.melvero.mca.go.events.IdRangeEvent as GoToThematicAreaEvent
import com.melvero.mca.go.preferences.AppPreferences
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.core.KoinComponent
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/**
 * A [Fragment] that builds and manages the navigation drawer.
 * It is managed through the util MaterialDrawer
 */
class NavigationDrawerFragment : Fragment(), ChannelsCallback, KoinComponent {

    /**
     * Selection state lives here, so every instance shares it and it survives fragment recreation
     * within the process; onAttach and reloadDrawer restore it through selectItemByPosition.
     */
    companion object {

        private val TAG = NavigationDrawerFragment::class.java.simpleName

        /**
         * Set only for leaf items in handleItemClick and for the downloads item, so toggling a
         * group never changes what the static accessors report.
         */
        @JvmField
        var selectedItem: DrawerItem<*, *>? = null
        /**
         * selectedPosition is an adapter position, selectedIdentifier an item identifier, and
         * selectedSubItemIndex indexes the subItems of the item with selectedIdentifier whenever
         * that item has sub-items.
         */
        private var selectedPosition = DrawerSection.HOME.position
        private var selectedIdentifier = DrawerSection.HOME.identifier
        private var selectedSubItemIndex: Int = 0

        @JvmStatic
        fun getSelectedItemName(): String? {
            // Yields null when nothing is selected or the item has no name; the name's text may
            // itself be null.
            return if (selectedItem != null && selectedItem!!.name != null) selectedItem!!.name.text?.toString() else null
        }

        @JvmStatic
        fun getSelectedItem(): DrawerItem<*, *>? {
            return selectedItem
        }

        @JvmStatic
        fun resetSelection() {
            // Only the stored state changes; the visible drawer reflects it at the next
            // selectItemByPosition call.
            selectedItem = DrawerItemGenerator.createHomeItem()
            selectedPosition = DrawerSection.HOME.position
            selectedIdentifier = DrawerSection.HOME.identifier
            selectedSubItemIndex = 0
        }

        @JvmStatic
        fun getAccountItem(): PrimaryItem {
            return DrawerItemGenerator.createMyTvItem()
        }
    }

    @JvmField
    var drawer: Drawer? = null
    private var catalogLoaded: Boolean = false
    private lateinit var mCatalogManager: CatalogManager
    private var listener: DrawerItemListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity does not implement
        // DrawerItemListener.
        listener = activity as DrawerItemListener
        // Must be assigned before setupDrawerSelection, which may register this fragment with the
        // manager.
        mCatalogManager = CatalogManager.getInstance(getKoin().get<Context>())
        activity?.let { activity ->
            drawer = DrawerBuilder().withActivity(activity)
                    .withOnDrawerItemClickListener(ItemClickListener())
                    .buildView()
            // Items must exist before selectItemByPosition runs, otherwise the stored position or
            // identifier finds nothing.
            setupDrawerSelection()
            activity.findViewById<FrameLayout>(R.id.navigation_drawer)?.addView(drawer?.slider)
            drawer?.recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
            drawer?.recyclerView?.isVerticalScrollBarEnabled = false
            selectItemByPosition(selectedPosition)
        }
    }

    override fun onDetach() {
        listener = null
        // Unregisters in case the catalog never answered, so the manager does not call back into a
        // detached fragment.
        mCatalogManager.unregisterListener(this)
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onPause()
    }

    /**
     * catalogLoaded stays false, so the next setupDrawerSelection registers for the catalog again.
     */
    override fun onLoadFailed() {
        mCatalogManager.unregisterListener(this)
    }

    override fun onLoaded() {
        // A downloads-only drawer has one item, so catalog entries are never mixed into it.
        if (hasMultipleItems()) {
            rebuildItems()
            listener?.onDrawerClosed()
        }
        mCatalogManager.unregisterListener(this)
        catalogLoaded = true
    }

    /**
     * Order matters: the TV guide goes to position 2 first, channels follow, then My TV is placed
     * before My Account or Preferences, and only afterwards is the Preferences item replaced.
     */
    private fun rebuildItems() {
        addTvGuideItem()
        setupAccountHeader()
        addAccountItem()
        updatePreferencesItem()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GoToEvent?) {
        // Null events and events without a section are ignored.
        event?.let { goToEvent ->
            goToEvent.section?.let { goToTarget ->
                selectItemByIdentifier(goToTarget.identifier)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GoToThematicAreaEvent) {
        AnalyticsTracker.clearPendingRequest()
        val idThematicArea: Long = event.firstId
        // Only top-level items are checked, so sub-items never match; the loop does not stop
        // early, so when several items share the channel id the last one is selected.
        drawer?.drawerItems?.forEach { item ->
            val drawerItem: DrawerItem<*, *> = item as DrawerItem<*, *>
            if (drawerItem.channel?.id == idThematicArea) {
                item.identifier.let {
                    drawer?.setSelection(item.identifier)
                }
            }
        }
    }

    fun selectItemByIdentifier(identifier: Long) {
        if (drawer != null) {
            // Searches the flattened list, so sub-item identifiers can be reached; the first match
            // is handled like a click but without the analytics call in ItemClickListener.
            getDrawerItems()?.forEach { item ->
                if (item.identifier == identifier) {
                    drawer?.let {
                        val position = it.getPosition(identifier)
                        handleItemClick(position, item)
                    }
                    return
                }
            }
        }
    }

    fun reloadDrawer() {
        // Example: a phone that goes offline with five default items meets the first condition and
        // is rebuilt as downloads-only; a tablet showing only downloads meets the second and gets
        // the default list back.
        if ((shouldShowFullDrawer() && hasMultipleItems()) || (isTablet() && !hasMultipleItems())) {
            clearDrawerItems()
            setupDrawerSelection()
            selectItemByPosition(selectedPosition)
        }
    }

    fun updatePreferencesItem() {
        // Replaces the first item with the PREFERENCES identifier by a newly created account item
        // at the same position, then stops.
        drawer?.drawerItems?.forEach { item ->
            if (item.identifier == DrawerSection.PREFERENCES.identifier) {
                val preferencesPosition = drawer?.getPosition(DrawerSection.PREFERENCES.identifier)
                preferencesPosition?.let {
                    drawer?.removeItemByPosition(it)
                    drawer?.addItemAtPosition(DrawerItemGenerator.createAccountItem(), it)
                    drawer?.adapter?.notifyAdapterItemChanged(it)
                }
                return
            }
        }
    }

    private fun selectItemByPosition(position: Int) {
        val item = drawer?.getDrawerItem(selectedIdentifier)?.subItems
        if (item == null) {
            // Passing false keeps the click listener from firing, so the activity is not notified
            // a second time.
            drawer?.setSelectionAtPosition(position, false)
            // Boxed so that the Integer overload is chosen
            val boxedPosition: Int? = position
            drawer?.getDrawerItem(boxedPosition as Any?)?.let { newSelectedItem ->
                (newSelectedItem as DrawerItem<*, *>).run {
                    selected = true
                }
                drawer?.adapter?.notifyItemChanged(position)
            }
        } else {
            (drawer?.getDrawerItem(selectedIdentifier)!! as DrawerItem<*, *>).let { selectedItem ->
                (drawer?.getDrawerItem(selectedIdentifier)!!.subItems[selectedSubItemIndex] as SecondaryItem).run {
                    selected = true
                }
                selectedItem.expanded = true
                // Expanded through the adapter, which shows the sub-items under the group.
                drawer?.adapter?.getExtension<ExpandableExtension<IDrawerItem<*, *>>>(ExpandableExtension::class.java)
                        ?.expand(drawer?.getPosition(selectedIdentifier) ?: throw NullPointerException())
                drawer?.adapter?.notifyAdapterDataSetChanged()
            }
        }
    }

    private fun handleItemClick(position: Int, drawerItem: IDrawerItem<*, *>?) {
        // Items that are not DrawerItem make this cast throw.
        val item = drawerItem as DrawerItem<*, *>
        if (item is PrimaryItem) {
            handleExpandableClick(position, item)
        } else if (item is SecondaryItem) {
            handleSecondaryClick(position, item)
        } else if (item is SearchItem) {
            notifyListenerAction()
        }

        if (item.subItems == null || item.subItems.isEmpty()) {
            selectedItem = item
        }
    }

    private fun handleExpandableClick(position: Int, drawerItem: PrimaryItem) {
        val subItems = drawerItem.subItems
        if (subItems != null && subItems.isNotEmpty()) {
            // Toggles expansion, then scrolls past the children; a group at 4 with 3 children
            // scrolls to 7 so the last child is visible.
            drawerItem.expanded = !drawerItem.expanded
            drawer?.adapter?.notifyItemChanged(position)
            drawer?.recyclerView?.scrollToPosition(position + drawerItem.subItems.size)
        } else {
            // Leaf primary items record their own position and identifier before the listener is
            // told.
            selectedPosition = position
            selectedIdentifier = drawerItem.identifier
            listener?.onDrawerItemClick(drawerItem, position)
        }
    }

    private fun handleSecondaryClick(position: Int, drawerItem: SecondaryItem) {
        if (drawerItem.tabIndex != null) {
            // For tabbed sub-items, each My TV child is refreshed and only the clicked one stays
            // selected.
            val myTVSubItems = drawer?.getDrawerItem(DrawerSection.MY_TV.identifier)?.subItems
            myTVSubItems?.let { items ->
                items.forEach {
                    val subItem = it as SecondaryItem
                    subItem.selected = subItem.identifier == drawerItem.identifier
                    drawer?.adapter?.notifyAdapterItemChanged(drawer?.getPosition(subItem.identifier) ?: throw NullPointerException())
                }
            }
        }

        // The stored identifier is itemId and the index is sortOrder, which selectItemByPosition
        // later uses to look up subItems of that identifier and index into them; the listener
        // still receives the clicked position. A missing itemId throws here.
        selectedPosition = drawer?.getPosition(drawerItem.itemId) ?: throw NullPointerException()
        selectedIdentifier = drawerItem.itemId
        selectedSubItemIndex = drawerItem.sortOrder
        listener?.onDrawerItemClick(drawerItem, position)
    }

    private fun notifyListenerAction() {
        // The search item does not navigate; it only signals onDrawerOpened.
        listener?.onDrawerOpened()
    }

    private fun setupDrawerSelection() {
        // This branch never registers for the catalog, so channel and My TV items are never added
        // to the downloads-only drawer.
        if (shouldShowFullDrawer()) {
            val downloadsItem = DrawerItemGenerator.createDownloadsItem()
            drawer?.addItem(downloadsItem)
            drawer?.setSelection(downloadsItem.identifier)
            selectedItem = downloadsItem
        } else {
            addDefaultItems()
            if (!catalogLoaded) {
                mCatalogManager.registerListener(this)
            } else {
                rebuildItems()
            }
        }
        drawer?.adapter?.notifyAdapterDataSetChanged()
        listener?.onDrawerClosed()
    }

    private fun addDefaultItems() {
        // Search and Home take positions 0 and 1, so a TV guide added at 2 lands right after Home.
        drawer?.addItem(DrawerItemGenerator.createSearchItem())
        drawer?.addItem(DrawerItemGenerator.createHomeItem())
        addTvGuideItem()
        drawer?.addItem(DrawerItemGenerator.createAccountItem())
        drawer?.addItem(DrawerItemGenerator.createLogoutItem())
    }

    private fun clearDrawerItems() {
        if (!drawer?.drawerItems.isNullOrEmpty()) {
            drawer?.removeAllItems()
            drawer?.adapter?.notifyAdapterDataSetChanged()
        }
        // Reset even when nothing was removed, so the next setup waits for the catalog again.
        catalogLoaded = false
    }

    private fun setupAccountHeader() {
        DrawerItemGenerator.addChannelItems(drawer)
    }

    private fun addAccountItem() {
        val drawerItems = drawer?.drawerItems
        // My TV is added only once; it takes the position of My Account, else of Preferences,
        // pushing that item down, else goes to the end. Example: Preferences at 5 puts My TV at 5
        // and Preferences at 6.
        if (drawerItems != null && !drawerItems.isNullOrEmpty() && drawer?.getDrawerItem(DrawerSection.MY_TV.identifier) == null) {
            val toTopPosition: Int = if (drawer?.getDrawerItem(DrawerSection.MY_ACCOUNT.identifier) != null) {
                drawer?.getPosition(DrawerSection.MY_ACCOUNT.identifier) ?: throw NullPointerException()
            } else if (drawer?.getDrawerItem(DrawerSection.PREFERENCES.identifier) != null) {
                drawer?.getPosition(DrawerSection.PREFERENCES.identifier) ?: throw NullPointerException()
            } else {
                -1
            }

            if (toTopPosition != -1) {
                drawer?.addItemAtPosition(DrawerItemGenerator.createMyTvItem(), toTopPosition)
            } else {
                drawer?.addItem(DrawerItemGenerator.createMyTvItem())
            }
        }
    }

    fun getDrawerItems(): List<IDrawerItem<*, *>>? {
        // Flattens one level: each top item is followed by all its sub-items, expanded or not;
        // returns null without a drawer.
        drawer?.drawerItems?.let { first ->
            val items = mutableListOf<IDrawerItem<*, *>>()
            for (it in first) {
                items.add(it)
                if (it.subItems != null) {
                    items.addAll(it.subItems)
                }
            }
            return items
        }
        return null
    }

    private fun addTvGuideItem() {
        // The identifier check keeps repeated calls from addDefaultItems and rebuildItems from
        // adding a second guide.
        if (GvpConfigManager.isLiveOttEnabled() && drawer?.getDrawerItem(DrawerSection.TV_GUIDE.identifier) == null) {
            drawer?.addItemAtPosition(DrawerItemGenerator.createTvGuideItem(), 2)
        }
    }

    /**
     * Offline (no network, or the geoblocked start's offline mode) with downloads on in the config
     * or stored by the last online start.
     */
    private fun hasSubscription(): Boolean {
        // Example: with a network connection and offline mode disabled, this is false whatever the
        // other flags say.
        val offline = GvpConfigManager.isOfflineModeEnabled() || !NetworkUtils.isNetworkConnected(getKoin().get<Context>())
        return offline && (GvpConfigManager.isDtpEnabled ||
                AppPreferences.isD2pActive(getKoin().get<Context>()))
    }

    private fun isTablet(): Boolean {
        return DeviceUtils.isTablet(getKoin().get<Context>())
    }

    private fun shouldShowFullDrawer(): Boolean {
        // Phones need only hasSubscription; tablets also need isD2pActive.
        return (!isTablet() || AppPreferences.isD2pActive(getKoin().get<Context>())) && hasSubscription()

    }

    /**
     * True only with more than one top-level item; a missing or empty list gives false.
     */
    private fun hasMultipleItems(): Boolean {
        drawer?.drawerItems?.let { dr ->
            if (!dr.isNullOrEmpty()) {
                drawer?.drawerItems?.let {
                    return it.size > 1
                } ?: throw NullPointerException()
            } else {
                return false
            }
        }
        return false

    }

    override fun getKoin(): Koin {
        // Resolves from the global Koin context, so each get<Context>() call returns the Context
        // registered there.
        return GlobalContext.get().koin
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    inner class ItemClickListener : Drawer.OnDrawerItemClickListener {

        override fun onItemClick(view: View?, position: Int, clickedItem: IDrawerItem<*, *>?): Boolean {
            clickedItem?.let { drawerItem ->
                AnalyticsNavigationDrawer.trackDrawerItemClick(drawerItem)
                handleItemClick(position, drawerItem)
            }
            // Returning true marks the click as consumed, so MaterialDrawer does not close the
            // drawer itself; closing is left to the listener.
            return true
        }

    }

}
