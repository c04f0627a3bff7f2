/*
 * Shows a list of Action values as rows titled with the matching localised string. A tap reports
 * that row's action to the listener given at construction, and setItems replaces the whole list
 * and redraws every row.
 */
package com.melvero.mca.go.aura.results

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils

class ActionAdapter(private val listener: ActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Action> = mutableListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds ActionViewHolder.
        val holder2 = holder as ActionViewHolder
        val item = items[position]

        // Each of the five Action objects has its own branch. A new Action needs a branch here, or
        // its row keeps the title left over from the recycled view.
        if (item == Action.ExternalCatchup)
            holder2.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(holder2.itemView, R.string.aura_detail_externalcatchup_action)
        else if (item == Action.Play2)
            holder2.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(holder2.itemView, R.string.aura_detail_play_action)
        else if (item == Action.Trailer)
            holder2.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(holder2.itemView, R.string.aura_detail_trailer_action)
        else if (item == Action.Detail)
            holder2.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(holder2.itemView, R.string.aura_detail_detail_action)
        else if (item == Action.Share)
            holder2.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(holder2.itemView, R.string.aura_detail_share_action)

        // The listener is set again on every bind, so a recycled row reports the item now at its
        // position and not the one it showed before.
        holder2.itemView.setOnClickListener {
            listener.onAction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ActionViewHolder(ViewUtils.inflateChild(parent,  R.layout.item_aura_action))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(newItems: List<Action>) {
        this.items = newItems
        notifyDataSetChanged()
    }

    class ActionViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
}
