/*
 * Shows catalog search results as covers, choosing one of four layouts (live, VoD, landscape,
 * last-seven-days) for each item. setItemsWithRights stores the user's rights, derives
 * subscriptions from them, then hands the items to the superclass. getItemViewType classifies each
 * position, and onCreateViewHolder inflates the matching layout into a holder that carries the two
 * click callbacks. onBindViewHolder clears reused subviews, calls setView with the item plus
 * cached producer, distributor, subscription or EPG data, and wires both callbacks with the item
 * and its bind position. Bound live layouts are also recorded by item id in liveLayouts.
 */
package com.melvero.mca.go.aura.results

import android.content.Context
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter
import com.melvero.mca.go.common.widgets.CommercializationIconView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.layouts.AuraL7DCoverLayout
import com.melvero.mca.go.common.widgets.layouts.AuraLandscapeCoverLayout
import com.melvero.mca.go.common.widgets.layouts.AuraLiveCoverLayout
import com.melvero.mca.go.common.widgets.layouts.AuraVoDCoverLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.home.adapters.CoverAdapter
import com.melvero.mca.gvpclient.cache.DistributorCache
import com.melvero.mca.gvpclient.cache.ProducerCache
import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.interfaces.ChannelItem
import com.melvero.mca.gvpclient.model.interfaces.L7DItem
import com.melvero.mca.gvpclient.model.interfaces.LogoItem
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import com.melvero.mca.gvpclient.model.type.CommercializationType

//////////////////////////////////////////////////////////////////////////////////

class AuraResultsAdapter(
    context: Context,
    itemWidth: Int,
    breadcrumb: Breadcrumb,
    private val onClickOptions: (ItaasGenericCatalogItem, Int) -> Unit,
    private val onClickCover: (ItaasGenericCatalogItem, Int) -> Unit)
    : CoverAdapter<ItaasGenericCatalogItem>(context, itemWidth, breadcrumb) {

    companion object {
        private val TAG3 = AuraResultsAdapter::class.java.simpleName
    }

    /**
     * One EPG database per adapter, built from the constructor context and passed only to live
     * covers in setView.
     */
    private val database = EpgDatabase(context)

    /**
     * Maps item id to the live cover layout bound for it; a later bind of the same id replaces the
     * earlier entry.
     */
    private val liveLayouts = LongSparseArray<AuraLiveCoverLayout>()

    /**
     * Derived from userRights in setItemsWithRights and passed to VoD, landscape and L7D covers;
     * it starts empty, so binds before any rights arrive get an empty list.
     */
    private var subscriptions: List<Subscription> = mutableListOf()

    /**
     * Holds a copy of the last non-null rights list; it is cleared and refilled rather than
     * reassigned.
     */
    private var userRights: MutableList<UserRight> = mutableListOf()


    //////////////////////////////////////////////////////////////////////////////// VIEW HOLDERS TYPES

    object ViewHolderTypes {
        // Values returned by getItemViewType and matched in onCreateViewHolder; both must use the
        // same constants.
        const val LIVE = 2
        const val VOD = 3
        const val LANDSCAPE = 4
        const val L7D = 6
    }


    ////////////////////////////////////////////////////////////////////////////////

    override fun onCreateViewHolder(root: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Assigned exactly once in each branch of the when, which lets it be a val.
        val holder : BaseCoverAdapter.BaseViewHolder

        when (viewType) {
            ViewHolderTypes.LANDSCAPE -> {
                val landscapeView = inflateItem(cl.movistarplay.R.layout.item_cover_landscape_aura, root)
                holder = LandscapeViewHolder(landscapeView, onClickOptions, onClickCover)
            }

            ViewHolderTypes.L7D -> {
                val l7dView = inflateItem(cl.movistarplay.R.layout.item_cover_l7d_aura, root)
                holder = L7DViewHolder(l7dView, onClickOptions, onClickCover)
            }

            ViewHolderTypes.VOD -> {
                val vodView = inflateItem(cl.movistarplay.R.layout.item_cover_vod_aura, root)
                holder = VodViewHolder(vodView, onClickOptions, onClickCover)
            }

            ViewHolderTypes.LIVE -> {
                val liveView = inflateItem(cl.movistarplay.R.layout.item_cover_live_aura, root)
                holder = LiveViewHolder(liveView, onClickOptions, onClickCover)
            }

            else -> {
                // Any view type not listed above falls back to the VoD layout and holder.
                val vodView = inflateItem(cl.movistarplay.R.layout.item_cover_vod_aura, root)
                holder = VodViewHolder(vodView, onClickOptions, onClickCover)
            }
        }

        return holder
    }

    /**
     * Checks run in a fixed order: a pid containing "LSC" gives LIVE before the catch-up check, so
     * a catch-up item with such a pid is still LIVE. Otherwise NETWORK_CATCHUP gives L7D.
     * Otherwise an item with a null or empty editorial URL and landscape URL "a.jpg" gives
     * LANDSCAPE; with both null or empty it gives VOD.
     */
    override fun getItemViewType(position: Int): Int {
        var viewType = ViewHolderTypes.VOD
        val items = itemCount

        // A position at or past itemCount returns VOD without reading any item.
        if (position < items) {
            val item = getItem(position)
            if (item.pid.contains("LSC")) {
                viewType = ViewHolderTypes.LIVE
            } else {
                if (item.getCommercializationType() == CommercializationType.NETWORK_CATCHUP){
                    viewType = ViewHolderTypes.L7D
                } else {
                    val editorialImage = item.editorialImageUrl
                    val landscapeImage = item.landscapeCoverImageUrl
                    // Landscape Cover
                    if (editorialImage.isNullOrEmpty() && landscapeImage.isNullOrEmpty()){
                        viewType = ViewHolderTypes.VOD
                    } else {
                        viewType = ViewHolderTypes.LANDSCAPE
                    }
                }
            }
        }

        return viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // When getItem returns null nothing is bound, so the holder keeps whatever it showed
        // before.
        if (item != null) {

            // LANDSCAPE TYPE
            if (holder is AuraResultsAdapter.LandscapeViewHolder) {
                val view = holder.itemView
                // The icon, image, title and duration subviews are cleared before setView, so a
                // recycled holder does not keep the previous item's content in fields that setView
                // leaves unset.
                val coverView = view.findViewById<AuraLandscapeCoverLayout>(com.melvero.mca.go.R.id.widget_cover_landscape)

                (coverView.findCachedView(com.melvero.mca.go.R.id.image_commercialization_icon_landscape) as CommercializationIconView).reset()
                (coverView.findCachedView(com.melvero.mca.go.R.id.image_cover_landscape) as CoverImageView).reset()
                (coverView.findCachedView(com.melvero.mca.go.R.id.text_title_cover_landscape) as DecoratorTextView).text = ""
                (coverView.findCachedView(com.melvero.mca.go.R.id.text_duration_cover_landscape) as DecoratorTextView).text = ""

                val itemWidth = itemWidth
                val subscriptions = subscriptions
                // The producer comes from ProducerCache by providerId. The nullable cast passes
                // null through, but a non-null value that is not a LogoItem throws
                // ClassCastException.
                val producer = ProducerCache.getProducer(item.providerId)

                val landscapeCover = view.findViewById<AuraLandscapeCoverLayout>(com.melvero.mca.go.R.id.widget_cover_landscape)
                landscapeCover?.let {
                    // The item is cast to VoDItem; this relies on getItemViewType having put only
                    // suitable items in this holder, otherwise the cast throws.
                    it.setView(item as VoDItem, producer as LogoItem?, itemWidth, subscriptions)
                    // Both listeners capture the position at bind time, not the adapter position
                    // at the time of the click.
                    it.setOnOptionsClickListener { holder.onClickOptions.invoke(item, position) }
                    it.setOnCoverClickListener { holder.onClickCover.invoke(item, position) }
                }
            }

            // VOD TYPE
            else if (holder is AuraResultsAdapter.VodViewHolder) {
                val itemWidth = itemWidth
                val view = holder.itemView
                val vodCover = view.findViewById<AuraVoDCoverLayout>(com.melvero.mca.go.R.id.widget_cover_vod)
                // Unlike the landscape cover, the VoD cover gets its width through setSize before
                // setView instead of as a setView argument.
                vodCover.resetViews()
                vodCover.setSize(itemWidth)

                val subscriptions = subscriptions
                val producer = ProducerCache.getProducer(item.providerId)

                view.findViewById<AuraVoDCoverLayout>(com.melvero.mca.go.R.id.widget_cover_vod)?.let {
                    it.setView(item as VoDItem, producer as LogoItem?, subscriptions)
                    it.setOnOptionsClickListener { holder.onClickOptions.invoke(item, position) }
                    it.setOnCoverClickListener { holder.onClickCover.invoke(item, position) }
                }

            }

            // LIVE TYPE
            else if (holder is AuraResultsAdapter.LiveViewHolder) {
                val itemWidth = itemWidth
                val view = holder.itemView
                // The EPG placeholder is shown first, so the cover shows it until setView fills it
                // with schedule data from the database.
                AuraLiveCoverLayout.showEpgPlaceholder(view.findViewById(com.melvero.mca.go.R.id.widget_cover_live))
                view.findViewById<AuraLiveCoverLayout>(com.melvero.mca.go.R.id.widget_cover_live).setSize(itemWidth)
                val database = database
                view.findViewById<AuraLiveCoverLayout>(com.melvero.mca.go.R.id.widget_cover_live)?.let {
                    // The item is cast to LiveSchedule, and its own channelMode is passed along
                    // with the shared database.
                    it.setView(item as LiveSchedule, item.channelMode, database)
                    it.setOnOptionsClickListener { holder.onClickOptions.invoke(item, position) }
                    it.setOnCoverClickListener { holder.onClickCover.invoke(item, position) }
                }
                // Stores this cover under the item id; LongSparseArray.put overwrites any layout
                // already stored for the same id.
                liveLayouts.put(item.id, view.findViewById(com.melvero.mca.go.R.id.widget_cover_live))
            }

            // L7D TYPE
            else if (holder is AuraResultsAdapter.L7DViewHolder) {
                val view = holder.itemView
                val coverView = view.findViewById<AuraL7DCoverLayout>(com.melvero.mca.go.R.id.widget_cover_l7d)

                (coverView.findCachedView(com.melvero.mca.go.R.id.image_commercialization_icon_cover_l7d) as CommercializationIconView).reset()
                (coverView.findCachedView(com.melvero.mca.go.R.id.image_cover_l7d) as CoverImageView).reset()
                (coverView.findCachedView(com.melvero.mca.go.R.id.text_title_cover_l7d) as DecoratorTextView).text = ""

                val l7dItemWidth = itemWidth
                val l7dSubscriptions = subscriptions
                // The distributor comes from DistributorCache by the item's distributor field. As
                // with the producer, null passes the cast, but a value that is not a ChannelItem
                // throws.
                val distributor = DistributorCache.getDistributor(item.distributor)

                val l7dCover = view.findViewById<AuraL7DCoverLayout>(com.melvero.mca.go.R.id.widget_cover_l7d)
                l7dCover?.let {
                    // The L7D cover takes the width and subscriptions directly in setView, with
                    // the fourth argument fixed to false.
                    it.setView(item as L7DItem, distributor as ChannelItem?, l7dItemWidth, false, l7dSubscriptions)
                    it.setOnOptionsClickListener { holder.onClickOptions.invoke(item, position) }
                    it.setOnCoverClickListener { holder.onClickCover.invoke(item, position) }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////// Update data

    fun setItemsWithRights(items: List<ItaasGenericCatalogItem>?, rights: List<UserRight>?) {
        // Null rights leave the previous rights and subscriptions unchanged, but the items are
        // still replaced below.
        rights?.let {
            userRights.clear()
            userRights.addAll(it)
            // Subscriptions are rebuilt from a snapshot copy of the freshly filled rights list.
            subscriptions = UserRightsCache.toSubscriptions(userRights.toList())
        }

        // Items reach the superclass only after the subscriptions are updated, so binds of the new
        // items see subscriptions that match the rights passed in the same call.
        super.setItems(items)
    }

    //////////////////////////////////////////////////////////////////////////////// VIEW HOLDERS

    class VodViewHolder(itemView: View, val onClickOptions: (ItaasGenericCatalogItem, Int) -> Unit, val onClickCover: (ItaasGenericCatalogItem, Int) -> Unit)
        : BaseCoverAdapter.BaseViewHolder(itemView)

    /**
     * Like the other three holders, it only stores the two callbacks. onBindViewHolder reads them
     * from the holder, and onCreateViewHolder fills them with the adapter's constructor functions.
     */
    class LiveViewHolder(itemView: View, val onClickOptions: (ItaasGenericCatalogItem, Int) -> Unit, val onClickCover: (ItaasGenericCatalogItem, Int) -> Unit)
        : BaseCoverAdapter.BaseViewHolder(itemView)

    class L7DViewHolder(itemView: View, val onClickOptions: (ItaasGenericCatalogItem, Int) -> Unit, val onClickCover: (ItaasGenericCatalogItem, Int) -> Unit)
        : BaseCoverAdapter.BaseViewHolder(itemView)

    class LandscapeViewHolder(itemView: View, val onClickOptions: (ItaasGenericCatalogItem, Int) -> Unit, val onClickCover: (ItaasGenericCatalogItem, Int) -> Unit)
        : BaseCoverAdapter.BaseViewHolder(itemView)
}
