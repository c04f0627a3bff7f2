/*
 * Sends a play request for the row's item pid to the action listener held by the clicked row's
 * adapter, which the holder supplies at click time.
 */
package com.melvero.mca.go.detail.adapter

import android.view.View
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

class PlayClickListener constructor(
    private val holder: EpisodesRecyclerAdapter.ViewHolder,
    private val item: BFFVoDItem,
    private val send2TvInfo: Send2TVInfo,
    private val contentItem: ContentItem) : View.OnClickListener {

    override fun onClick(view: View?) { holder.adapter.actionListener.play(item.pid) }
}
