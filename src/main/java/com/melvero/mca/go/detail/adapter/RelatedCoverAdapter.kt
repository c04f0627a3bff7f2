/*
 * Shows related content items as covers in one of three layouts, chosen per item by
 * getItemViewType from its commercialization type and image type. onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it and wires clicks. Every click goes through the
 * shared clickListener, which sets the screen name and posts the movie action with a tracking
 * event.
 */
package com.melvero.mca.go.detail.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.common.widgets.layouts.L7DCoverLayout
import com.melvero.mca.go.common.widgets.layouts.LandscapeCoverLayout
import com.melvero.mca.go.common.widgets.layouts.MovieCoverLayout
import com.melvero.mca.go.common.widgets.layouts.detail.BFFRelatedDetailListener
import com.melvero.mca.go.home.adapters.CoverAdapter
import com.melvero.mca.gvpclient.cache.DistributorCache
import com.melvero.mca.gvpclient.model.bff.BFFRelated
import com.melvero.mca.gvpclient.model.bff.type.BFFImageType
import com.melvero.mca.gvpclient.model.interfaces.ChannelItem
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.MovieType

// View types: 3 portrait cover, 4 landscape cover, 6 network catch-up cover
class RelatedCoverAdapter(context: Context,
                          screenId: Int,
                          breadcrumb: Breadcrumb) :
        CoverAdapter<BFFRelated>(context, screenId, breadcrumb) {


    companion object {
            private val simpleName: String = RelatedCoverAdapter::class.java.simpleName
    }

    /**
     * Shared by every row. It sets the screen name from uxReference before posting, derives the
     * movie type from pid, and builds the track event from trackId, the row position and the
     * content type.
     */
    private var clickListener: BFFRelatedDetailListener? = object : BFFRelatedDetailListener {
        override fun loadDetail(related: BFFRelated, position: Int, contentType: ContentType) {
            setScreenName(related.uxReference)
            ContentActions.postMovie(related.id, related.title,
                    MovieType.fromPid(related.pid),
                    createTrackEvent(related.trackId, position, contentType))

        }
    }

    /**
     * Any view type other than 4 or 6, including 3, gets the portrait layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            4 -> LandscapeViewHolder(inflateItem(R.layout.item_cover_landscape, parent))
            6 ->L7DViewHolder(inflateItem(R.layout.item_cover_l7d, parent))
            else -> PortraitViewHolder(inflateItem(R.layout.item_cover_portrait, parent))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val related = getItem(position)
        when (viewHolder.itemViewType) {
            4 -> {
                val vh = viewHolder as LandscapeViewHolder
                with (vh.cover) {
                    // Holders are reused for other positions, so reset runs before every bind.
                    reset()
                    setView(related, itemWidth, false, clickListener, position, ContentType.UNKNOWN)
                }
            }
            6 -> {
                val vh = viewHolder as L7DViewHolder
                // The nullable cast lets a distributor missing from the cache reach setView as
                // null.
                val distributorItem = DistributorCache.getDistributor(related.distributor) as ChannelItem?
                with (vh.cover){
                    reset()
                    setView(related, distributorItem, itemWidth, false, clickListener, position,
                            ContentType.UNKNOWN)
                }
            }
            else -> {
                val vh = viewHolder as PortraitViewHolder
                vh.cover.reset()
                // Clearing the listener first means a reused holder whose new item has no image
                // keeps no click handler from its previous item.
                vh.cover.setOnClickListener(null)
                val bffImage = related.image
                bffImage?.let {
                    with(vh.cover) {
                        reset()
                        // Width is 68% of the height, so an itemHeight of 300 gives a 204 by 300
                        // cover.
                        setBffCover(it, (itemHeight * 0.68).toInt(), itemHeight)
                        setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                clickListener?.loadDetail(related, position, ContentType.UNKNOWN)
                            }

                        })
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions at or past itemCount fall through to the portrait type 3.
        if (position < itemCount) {
            val item = getItem(position)
            // A network catch-up item gets type 6 whatever its image type is.
            val commercializationType = CommercializationType.fromInt(item.commercializationType)
            commercializationType?.let {
                when (it) {
                    CommercializationType.NETWORK_CATCHUP -> { return 6 }
                    else -> { }
                }
            }
            val image = item.image
            // An item gets the landscape type only if it has an image whose type is neither COVER
            // nor PORTRAIT_ART. A null type is matched as an empty string. An item without an
            // image stays portrait.
            if (image != null && BFFImageType.fromString(image.type.orEmpty()) != BFFImageType.COVER &&
                    BFFImageType.fromString(image.type.orEmpty()) != BFFImageType.PORTRAIT_ART) {
                return 4
            }
        }
        return 3
    }

    inner class PortraitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: MovieCoverLayout = itemView.findViewById(R.id.widget_cover_portrait)
    }

    inner class LandscapeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: LandscapeCoverLayout = itemView.findViewById(R.id.widget_cover_landscape)
    }

    inner class L7DViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: L7DCoverLayout = itemView.findViewById(R.id.widget_cover_l7d)
    }
}
