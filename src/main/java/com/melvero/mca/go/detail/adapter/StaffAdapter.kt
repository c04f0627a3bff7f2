/*
 * Shows a list of names in a RecyclerView, one tappable row each. setStaff swaps the whole list
 * and redraws it, and a tap passes that row's name to MessageCallback.showMessage.
 */
package com.melvero.mca.go.detail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.h.listeners.MessageCallback

/**
 * The names of the people in a content (directors or actors); a tap on a name hands it to the
 * callback.
 */
open class StaffAdapter(context: Context, private val callback: MessageCallback) : RecyclerView.Adapter<StaffAdapter.NameViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var names: List<String> = emptyList()

    /**
     * Keeps the given list itself and redraws every row; until the first call the list is empty
     * and no rows show.
     */
    fun setStaff(staff: List<String>) {
        names = staff
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = names.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NameViewHolder =
        NameViewHolder(inflater.inflate(R.layout.item_detail_name_link, parent, false))

    override fun onBindViewHolder(holder: NameViewHolder, position: Int) {
        val name = names[position]
        holder.text.text = name
        // The listener is set again on each bind, so a recycled holder reports the name it shows
        // now, not one it held before.
        holder.itemView.setOnClickListener { callback.showMessage(name) }
    }

    class NameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.text_detail_name_link)
    }
}
