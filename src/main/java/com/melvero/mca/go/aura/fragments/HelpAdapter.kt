/*
 * Shows help phrases in a RecyclerView: each row inflates item_aura_help and shows one element's
 * display_text. The list is a public mutable property, and nothing here calls notify methods, so
 * callers must notify the adapter after changing it.
 */
package com.melvero.mca.go.aura.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.aura.model.AlfredElement
import com.melvero.mca.go.R.id as ViewIds
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

class HelpAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * Starts empty, and getItemCount follows its size.
     */
    var items : MutableList<AlfredElement> = ArrayList()

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder
    {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_aura_help, parent, false)

        return HelpViewHolder(view)
    }

    override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int)
    {
        (holder as HelpViewHolder).apply {
            val element = items[position]

            this.messageView.text = element.display_text
        }
    }

    override fun getItemCount() : Int { return items.size }

    class HelpViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
    {
        /**
         * Looked up once when the holder is created, not on every bind.
         */
        val messageView : DecoratorTextView = itemView.findViewById(ViewIds.aura_help_message)
    }
}
