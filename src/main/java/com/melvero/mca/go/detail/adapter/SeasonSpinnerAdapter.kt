/*
 * Shows the series' seasons in a spinner, using the platform's plain spinner layouts for the
 * closed view and the drop-down rows. setSeasons replaces the list and redraws it. getItem and
 * getItemId read the same list by position.
 */
package com.melvero.mca.go.detail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cl.movistarplay.R
import com.melvero.mca.gvpclient.model.interfaces.SeasonItem

/**
 * The seasons of a series in the detail's season spinner, one row "Temporada N" each.
 * selectedPosition mirrors the spinner's selection, so its listener can tell a user's change apart.
 */
class SeasonSpinnerAdapter(private val context: Context) : BaseAdapter() {

    /**
     * -1 means no selection has been recorded yet; the spinner's listener is meant to keep it up
     * to date.
     */
    @JvmField var selectedPosition = -1
    private val seasons = ArrayList<SeasonItem>()

    fun setSeasons(list: List<SeasonItem>) {
        seasons.clear()
        seasons.addAll(list)
        notifyDataSetChanged()
    }

    fun getSeason(position: Int): SeasonItem = seasons[position]

    override fun getCount() = seasons.size

    override fun getItem(position: Int): SeasonItem = getSeason(position)

    /**
     * The row id is the season's own id, not its position.
     */
    override fun getItemId(position: Int) = seasons[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
            bind(position, convertView, parent, android.R.layout.simple_spinner_item)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) =
            bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item)

    private fun bind(position: Int, convertView: View?, parent: ViewGroup, layout: Int): View {
        // A recycled view is reused as it is. The cast holds because both platform spinner layouts
        // are a single TextView.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        (view as TextView).text = context.getString(R.string.purchase_season, seasons[position].seasonNumber.toString())
        return view
    }
}
