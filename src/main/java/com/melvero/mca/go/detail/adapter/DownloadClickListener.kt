/*
 * Sends a download request for the row's item pid to the action listener of the holder's adapter,
 * read at click time so the adapter's current listener receives it.
 */
package com.melvero.mca.go.detail.adapter

import android.view.View
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

class DownloadClickListener constructor(
    private val holder: EpisodesRecyclerAdapter.ViewHolder,
    private val item: BFFVoDItem,
    private val send2TvInfo: Send2TVInfo,
    private val contentItem: ContentItem) :
    View.OnClickListener {


    override fun onClick(view: View?) {
        holder.adapter.actionListener.download(item.pid)
    }
}
