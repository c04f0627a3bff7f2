/*
 * Toggles the adapter's single selected row on click, after handing the item's playable item to
 * the holder.
 */
package com.melvero.mca.go.detail.adapter

import android.view.View
import com.melvero.mca.go.purchase.BffDetailItem

class ItemSelectClickListener constructor(private val holder: EpisodesRecyclerAdapter.ViewHolder, private val item: BffDetailItem) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.select(item.playableItem)
        val adapter = holder.adapter
        val previouslySelectedPosition = adapter.selectedPosition
        // Selected 2, click 5: selection becomes 5 and rows 2 and 5 are redrawn; click 5 again:
        // null, only 5 redrawn.
        adapter.selectedPosition = when (adapter.selectedPosition) {
            (holder.position) -> null
            else -> holder.position
        }

        previouslySelectedPosition?.let { adapter.notifyItemChanged(it) }
        adapter.selectedPosition?.let { adapter.notifyItemChanged(it) }
    }
}
