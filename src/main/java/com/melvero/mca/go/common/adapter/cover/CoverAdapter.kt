/*
 * Feeds a RecyclerView grid of downloadable content covers, choosing a landscape or VoD holder per
 * item from its image fields. A full bind sets the cover size and then the item details with the
 * listener, while the string payload "D2P_UPDATE" makes onBindViewHolder call only bindItem on the
 * existing holder. updateItem and refreshDownloadStatus change or scan the inherited items list
 * and then send either that payload or a full refresh. The loading row wires its no-content button
 * to the listener's empty action.
 */
package com.melvero.mca.go.common.adapter.cover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.widgets.buttons.DecoratorButton
import com.melvero.mca.go.common.widgets.layouts.D2PLandscapeCoverLayout
import com.melvero.mca.go.common.widgets.layouts.D2PVoDCoverLayout
import com.melvero.mca.go.data.download2.isCancelled
import com.melvero.mca.go.data.download2.isUnknown
import com.melvero.mca.go.utils.DateUtils
import com.melvero.mca.go.utils.ViewUtils

/**
 * Adaptador para el grid/cover view
 */
class CoverAdapter(context: Context, breadCrumbInfo: Breadcrumb?, private val listener: CoverAdapterListener?) : BaseCoverAdapter<ContentItem>(context, breadCrumbInfo) {

    override fun getLoadingLayoutRes(): Int = R.layout.item_d2p_footer

    companion object {}

    // --------------------------------------------------
    // BIND VIEW HOLDER
    // --------------------------------------------------
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list asks for a full bind, which is left to the base class.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is checked; anything other than "D2P_UPDATE" binds nothing.
            if (payloads[0] == "D2P_UPDATE") {
                if (holder is CoverItemBinder) {
                    val vodItem = items[position]
                    (holder as CoverItemBinder).bindItem(vodItem)
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // METODOS HEREDADOS
    // ----------------------------------------------------------------------
    override fun getCustomViewType(position: Int): Int {
        // Positions at or past items.size fall through to type 3.
        if (position < items.size) {
            // Either landscape field being non-null gives type 4, which createCustomViewHolder
            // turns into LandscapeCoverViewHolder; type 3 gives VodCoverViewHolder.
            val item = items[position]
            // Caratula landscape
            if (item?.landscapeImage != null || item?.landscapeCoverImageUrl != null) return 4
        }
        // Caratula VoD
        return 3
    }

    override fun bindCustomViewHolder(holder: BaseViewHolder, position: Int) {
        // Positions beyond the item list bind nothing.
        if (items.size > position) {
            val vodItem = items[position]

            if (holder is CoverItemBinder) {
                with((holder as CoverItemBinder)) {
                    // Size runs first: the VoD holder clears and resizes here, while the landscape
                    // holder only clears and gets its size with the details.
                    bindSize(coverSize)
                    // Both holder types receive ContentType.VOD.
                    bindItemDetails(vodItem, coverSize, listener, position, ContentType.VOD)
                }
            }
        }
    }

    override fun onBindLoadingHolder(holder: LoadingViewHolder) {
        holder.itemView.apply {
            // Taps go to the listener; with a null listener they do nothing.
            findViewById<DecoratorButton>(ViewIds.button_mydownloads_nocontent).setOnClickListener {
                listener?.onEmptyAction()
            }
        }
    }

    override fun createCustomViewHolder(viewType: Int, inflater: LayoutInflater, parent: ViewGroup): BaseViewHolder {
        // Every view type other than 4, including 3, gets the VoD cover layout.
        return when (viewType) {
            // Caratula landscape
            4 -> LandscapeCoverViewHolder(
                    ViewUtils.inflate(parent, inflater, R.layout.item_cover_landscape_d2p, false)
            )
            else -> VodCoverViewHolder(
                    ViewUtils.inflate(parent, inflater, R.layout.item_cover_vod_d2p, false)
            )
        }
    }

    // --------------------------------------------------
    // MANEJO DE DOWNLOADS
    // --------------------------------------------------
    fun updateItem(item: ContentItem) {
        // Matching is by id, so a new object with the same id replaces the old row.
        val oldItemIndex = items.indexOfFirst { it.id == item.id }
        if (oldItemIndex >= 0) {
            // An existing row whose download is now cancelled or unknown is dropped instead of
            // updated.
            if (isCancelled(item.download?.state) || isUnknown(item.download?.state)) {
                items.remove(item)
                notifyDataSetChanged()
            } else {
                // Replaced in place and re-bound with the payload, so only its download view is
                // redrawn.
                items[oldItemIndex] = item
                notifyItemChanged(oldItemIndex, "D2P_UPDATE")
            }
        } else {
            if (!isUnknown(item.download?.state) && !isCancelled(item.download?.state)) {
                // Item nuevo: se agrega solo si su estado no es desconocido ni cancelado
                items.add(item)
                // Appended at the end, followed by a redraw of the whole list rather than one
                // inserted row.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Metodo para refrescar las caratulas de las descargas que ya vencieron.
     */
    fun refreshDownloadStatus() {
        // Selects items whose licence date is already past, e.g. yesterday's date qualifies and
        // tomorrow's does not; items without a download are skipped.
        val list = items.filter { e -> e.download?.let { DateUtils.isBeforeNow(it.licenceDate) } ?: false }
        for (item in list)
            // Each selected row is found again by id and re-bound with the payload.
            notifyItemChanged(items.indexOfFirst { it.id == item.id }, "D2P_UPDATE")
    }

    /**
     * A full bind calls bindSize then bindItemDetails; a payload update calls bindItem alone.
     */
    interface CoverItemBinder {
        fun bindSize(size: Int)
        fun bindItemDetails(item: ContentItem, size: Int, listener: CoverAdapterListener?, position: Int, contentType: ContentType?)
        fun bindItem(item: ContentItem)
    }

    /**
     * View Holder
     */
    class VodCoverViewHolder(itemView: View) : BaseViewHolder(itemView), CoverItemBinder {

        private var imageUrl: String? = null

        /**
         * Runs before bindItemDetails, clearing the layout and applying the size.
         */
        override fun bindSize(size: Int) {
            with(itemView) {
                findViewById<D2PVoDCoverLayout>(ViewIds.widget_cover_vod).apply {
                    clear()
                    setSize(size)
                }
            }
        }

        /**
         * Size is not used here because bindSize already applied it.
         */
        override fun bindItemDetails(item: ContentItem, size: Int, listener: CoverAdapterListener?, position: Int, contentType: ContentType?) {
            imageUrl = item.download?.state

            with(itemView) {
                findViewById<D2PVoDCoverLayout>(ViewIds.widget_cover_vod).apply {
                    this.setView(item, listener, position, contentType)
                }
            }
        }

        /**
         * Hands just the item to setD2PView, without listener or position.
         */
        override fun bindItem(item: ContentItem) {
            imageUrl =  item.download?.state

            with(itemView) {
                findViewById<D2PVoDCoverLayout>(ViewIds.widget_cover_vod).apply {
                    this.setD2PView(item)
                }
            }
        }
    }

    /*
     * View holder Landscape
     */
    class LandscapeCoverViewHolder(itemView: View) : BaseViewHolder(itemView), CoverItemBinder {
        private var imageUrl: String? = null

        /**
         * Only clears; the landscape size is given in bindItemDetails instead.
         */
        override fun bindSize(size: Int) {
            with(itemView) {
                findViewById<D2PLandscapeCoverLayout>(ViewIds.widget_cover_landscape).clear()
            }
        }

        /**
         * Unlike the VoD holder, the size is passed together with the details.
         */
        override fun bindItemDetails(item: ContentItem, size: Int, listener: CoverAdapterListener?, position: Int, contentType: ContentType?) {
            imageUrl = item.download?.state
            with(itemView) {
                findViewById<D2PLandscapeCoverLayout>(ViewIds.widget_cover_landscape).apply {
                    this.setView(item, size, listener, position,contentType)
                }
            }
        }

        /**
         * Payload refresh, matching the VoD holder's bindItem.
         */
        override fun bindItem(item: ContentItem) {
            imageUrl =  item.download?.state
            with(itemView) {
                findViewById<D2PLandscapeCoverLayout>(ViewIds.widget_cover_landscape).apply {
                    this.setD2PView(item)
                }
            }
        }
    }
}
