/*
 * Picks a download action from the holder's current state when its row is clicked.
 */
package com.melvero.mca.go.detail.adapter

import android.view.View
import com.melvero.mca.go.data.download2.isQueued
import com.melvero.mca.go.data.download2.isUnknown
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

class RemoveClickListener constructor(
    private val holder: EpisodesRecyclerAdapter.ViewHolder,
    private val item: BFFVoDItem) : View.OnClickListener {


    override fun onClick(view: View?) {
        val state = holder.state
        // No state or an unknown state asks for a download; any other state except queued removes
        // the item; clicking a queued item does nothing.
        if (null == state || isUnknown(state)) {
            holder.adapter.actionListener.requestDownload(item.pid)
        } else if (!isQueued(state)) {
            holder.adapter.actionListener.remove(item.pid)
        }
    }
}
