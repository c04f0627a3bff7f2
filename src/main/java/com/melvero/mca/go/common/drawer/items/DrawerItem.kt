/*
 * Base for navigation drawer rows. It holds the data a row needs (section, target view class,
 * channel, order, colour and icon resources, expand and select state). Its three view-type
 * constants tell the row kinds apart, and its chained setters return T so an item can be built
 * fluently.
 */
package com.melvero.mca.go.common.drawer.items

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel

abstract
class DrawerItem<T, VH : RecyclerView.ViewHolder> : BaseDrawerItem<T, VH>() {

    var section     = DrawerSection.HOME
    var viewClass: Class<*>? = null
    var channel: ItaasChannel? = null
    var sortOrder : Int = 0
    var itemId: Long    = 0
    /**
     * Set this to a real colour resource before binding, since both PrimaryItem and SecondaryItem
     * resolve it with ContextCompat.getColor.
     */
    var colorRes : Int  = 0
    var iconRes  : Int  = 0
    /**
     * PrimaryItem reads this to choose an up or down arrow.
     */
    var expanded        = false
    /**
     * SecondaryItem uses this for its highlight. It is separate from the library's isSelected,
     * which PrimaryItem checks.
     */
    var selected        = false
    var badgeRes: Int?  = null

    public
    /**
     * The subclasses return these from getType: 0 for PrimaryItem, 1 for SecondaryItem, 2 for
     * SearchItem.
     */
    var primaryViewType         = 0
    val secondaryViewType       = 1
    val searchViewType          = 2

    private var cachedViewType = primaryViewType
    set(value) {
        field = value
    }

    /** My TV tab the item opens (the MyTvType value the tabs read as badgeRes); null outside My TV. */
    var tabIndex: Int? by this::badgeRes

    /*
     * Chained setters for building an item; T is the item class, as withIdentifier/withName return it.
     */
    @Suppress("UNCHECKED_CAST") fun setSection(value: DrawerSection): T { section = value; return this as T }
    @Suppress("UNCHECKED_CAST") fun setViewClass(value: Class<*>?): T { viewClass = value; return this as T }
    @Suppress("UNCHECKED_CAST") fun setChannel(value: ItaasChannel?): T { channel = value; return this as T }
    @Suppress("UNCHECKED_CAST") fun setSortOrder(value: Int): T { sortOrder = value; return this as T }
    @Suppress("UNCHECKED_CAST") fun setItemId(value: Long): T { itemId = value; return this as T }
    @Suppress("UNCHECKED_CAST") fun setColorRes(value: Int): T { colorRes = value; return this as T }
    @Suppress("UNCHECKED_CAST") fun setIconRes(value: Int): T { iconRes = value; return this as T }
    /**
     * Writes badgeRes through the delegate, so this and setBadgeRes overwrite the same value.
     */
    @Suppress("UNCHECKED_CAST") fun setTabIndex(value: Int): T { tabIndex = value; return this as T }

    /**
     * Returns DrawerItem rather than T, so a chain after this call no longer has the concrete item
     * type.
     */
    fun setBadgeRes(res: Int): DrawerItem<T, VH> {
        badgeRes = res
        return this
    }
}
