/*
 * Holds the episodes as BffDetailItem entries, each with an optional playable ContentItem and the
 * flags that show its buttons. setEpisodes replaces the whole list, and updateItem or updateList
 * copies fresh download info onto matching rows and redraws them. The row listener classes get the
 * holder, the entry and the Send2TVInfo. A missing playable item or Send2TVInfo is replaced by an
 * empty default so binding can go on.
 */
package com.melvero.mca.go.detail.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.purchase.BffDetailItem
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.catalog.CatalogUtils

/**
 * The episodes of the relevant season in the VoD detail. A row shows the episode's title and the
 * buttons its rights allow (play, rent, channel's web, download); tapping the row opens its
 * synopsis. The actions go to [actionListener] with the episode's pid.
 */
class EpisodesRecyclerAdapter(@JvmField val actionListener: CoverCallbacks) :
        RecyclerView.Adapter<EpisodesRecyclerAdapter.ViewHolder>() {

    companion object {
        @JvmField val TAG: String = EpisodesRecyclerAdapter::class.java.simpleName
    }

    private val episodes = ArrayList<BffDetailItem>()
    var send2tvInfo: Send2TVInfo? = Send2TVInfo()
    var selectedPosition: Int? = null

    /**
     * A new list clears the selection, so no row shows its description afterwards.
     */
    fun setEpisodes(list: List<BffDetailItem>, info: Send2TVInfo?) {
        episodes.clear()
        episodes.addAll(list)
        send2tvInfo = info
        selectedPosition = null
        notifyDataSetChanged()
    }

    /** Redraws the row of the episode whose playable item has the id of [item]. */
    fun updateItem(item: ContentItem?) {
        // Only the first episode with a matching id is updated; with no match, nothing changes.
        val index = episodes.indexOfFirst { it.playableItem?.id == item?.id }
        if (index >= 0) {
            episodes[index].playableItem?.setDownloadInfo(item?.getDownloadInfo())
            notifyItemChanged(index)
        }
    }

    fun updateList(list: List<ContentItem>?) = list?.forEach { updateItem(it) }

    override fun getItemCount() = episodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(ViewUtils.inflateLayout(parent, R.layout.item_detail_episode))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = episodes[position]
        // An entry without a BFF item leaves the row as it is.
        val item = entry.bffItem ?: return
        val content = entry.playableItem ?: ContentItem()
        val info = send2tvInfo ?: Send2TVInfo()
        // The holder keeps the download state next to the row for the click listeners.
        holder.state = content.getDownloadInfo()?.state
        holder.title.text = holder.itemView.context.getString(R.string.episode_title, item.contentOrder, item.title.orEmpty())
        holder.description.text = item.description
        holder.description.visibility = if (selectedPosition == position) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener(ItemSelectClickListener(holder, entry))
        // A button shows only when its flag is exactly true, so a null buttons object hides play,
        // rent and the external button.
        holder.bind(holder.play, item.buttons?.isPlayVisible == true, PlayClickListener(holder, item, info, content))
        holder.bind(holder.rent, item.buttons?.isPurchaseEpisodeVisible == true, CancelClickListener(holder, item, info, content))
        holder.bind(holder.externalCatchup, item.buttons?.isExternalCatchupVisible == true, DownloadClickListener(holder, item, info, content))
        holder.bind(holder.download, CatalogUtils.isBffDownloadable(item), RemoveClickListener(holder, item))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter: EpisodesRecyclerAdapter get() = this@EpisodesRecyclerAdapter
        val title: TextView = itemView.findViewById(R.id.episode_title)
        val description: TextView = itemView.findViewById(R.id.episode_description)
        val play: View = itemView.findViewById(R.id.episode_play)
        val rent: View = itemView.findViewById(R.id.episode_rent)
        val externalCatchup: View = itemView.findViewById(R.id.episode_external_catchup)
        val download: View = itemView.findViewById(R.id.episode_download)
        /** Download state of the row's episode, null when it has none. */
        var state: String? = null

        fun bind(button: View, visible: Boolean, listener: View.OnClickListener) {
            button.visibility = if (visible) View.VISIBLE else View.GONE
            button.setOnClickListener(listener)
        }

        /** Takes the download state of the selected episode. */
        fun select(item: ContentItem?) {
            // A null item or missing download info sets the state to null.
            state = item?.getDownloadInfo()?.state
        }
    }
}
