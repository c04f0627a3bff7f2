/*
 * Shows a list of PVR actions as clickable rows, each row's title taken from a string resource
 * chosen by which action it holds. setActions swaps in a new list and redraws every row. Binding
 * looks up the title view by id, sets its text, and attaches a click handler that hands the row's
 * action to the listener given at construction.
 */
package com.melvero.mca.go.mycontents.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cl.movistarplay.R

import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils

class ActionsAdapter(private val listener: PvrActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var actions: List<PvrAction> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ActionViewHolder
        val action = actions[position]

        // Each action is matched by ==, and since every PvrAction is a singleton object, each of
        // the six maps to exactly one title; the title is set on every bind, so a recycled row
        // never keeps an older action's label.
        when {
            action == PvrAction.PlayAction -> vh.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(vh.itemView, R.string.pvr_detail_play_action)
            action == PvrAction.CancelSeasonAction -> vh.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(vh.itemView, R.string.pvr_detail_cancel_season_action)
            action == PvrAction.CancelEpisodeAction -> vh.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(vh.itemView, R.string.pvr_detail_cancel_episode_action)
            action == PvrAction.BlockAction -> vh.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(vh.itemView, R.string.pvr_detail_block_action)
            action == PvrAction.UnblockAction -> vh.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(vh.itemView, R.string.pvr_detail_unblock_action)
            action == PvrAction.DeleteAction -> vh.itemView.findViewById<DecoratorTextView>(AppResources.ViewIds.action_title).text = ViewUtils.getResourceString(vh.itemView, R.string.pvr_detail_delete_action)
        }

        // The handler is created anew on each bind and holds this position's action, so a recycled
        // row reports the action it now shows.
        vh.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onAction(action)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ActionViewHolder(ViewUtils.inflateChild(parent, R.layout.item_aura_action))

    override fun getItemCount(): Int = actions.size

    fun setActions(actions: List<PvrAction>) {
        this.actions = actions
        notifyDataSetChanged()
    }

    class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
