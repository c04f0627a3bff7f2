/*
 * Shows download action labels as rows of a RecyclerView and reports the one tapped to the
 * CoverActionListener given in the constructor. The list starts empty and is filled only through
 * setItems.
 */
package com.melvero.mca.go.d2p

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.utils.ViewUtils
import kotlinx.android.synthetic.main.item_d2p_cover.view.*

/**
 * Adapter displays actions that can be performed
 *  on a download
 */
class CoverAdapter(private val listener: CoverActionListener) : RecyclerView.Adapter<CoverAdapter.CoverViewHolder>() {

  private var items: List<String> = mutableListOf()

  override fun onBindViewHolder(holder: CoverViewHolder, position: Int) {
    val action = items[position]

    with(holder.itemView) {

      with(download_cover_title) {
        text = action
      }

      // Each bind makes a new listener that holds this row's label, so a recycled row reports its
      // current label and not an old one.
      setOnClickListener(CoverClickListener(action, this@CoverAdapter, holder))
    }

  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      CoverViewHolder(ViewUtils.inflateChild(parent, R.layout.item_d2p_cover))

  override fun getItemCount(): Int = items.size

  // Replaces the whole list and redraws every row, as there is no per-item diff.
  fun setItems(items: List<String>) {
    this.items = items
    notifyDataSetChanged()
  }

  private class CoverClickListener(val action: String, val adapter: CoverAdapter, val holder: CoverViewHolder) :
      View.OnClickListener {

    override fun onClick(v: View) {
      adapter.listener.onActionSelected(action)
    }
  }

  class CoverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
