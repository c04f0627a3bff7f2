/*
 * Feeds a rent spinner one row per price plus a leading prompt row, so positions run one ahead of
 * the price list. getView and getDropDownView both go through bind and differ only in the platform
 * layout, so the closed spinner and its open list show the same text.
 */
package com.melvero.mca.go.detail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cl.movistarplay.R
import com.melvero.mca.go.price.PriceFormatter
import com.melvero.mca.gvpclient.model.interfaces.PriceItem

/**
 * The prices of a rent spinner. Row 0 is the rent prompt the spinner starts on (its listeners skip
 * it); rows 1..n are the prices, each described by PriceFormatter.
 */
class SpinnerPriceAdapter(private val context: Context, private val prices: List<PriceItem>) : BaseAdapter() {

    @JvmField var selectedPosition = 0

    /**
     * One more than the prices, for the prompt row; an empty price list still gives one row.
     */
    override fun getCount() = prices.size + 1

    /**
     * Position 3 reads prices[2]; position 0 is clamped to the first price, the same item as row
     * 1.
     */
    override fun getItem(position: Int): PriceItem = prices[maxOf(position - 1, 0)]

    fun getPriceItem(position: Int) = getItem(position)

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
            bind(position, convertView, parent, android.R.layout.simple_spinner_item)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) =
            bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item)

    private fun bind(position: Int, convertView: View?, parent: ViewGroup, layout: Int): View {
        // A recycled row is reused as it is; the cast below relies on the platform spinner layouts
        // having a TextView at their root.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        (view as TextView).text = if (position == 0) context.getString(R.string.rent)
                else PriceFormatter.describePrice(context, getItem(position))
        return view
    }
}
