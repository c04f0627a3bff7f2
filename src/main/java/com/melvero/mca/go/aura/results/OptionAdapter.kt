/*
 * Lists option strings and can show either all of them or only a leading slice. setLimit swaps the
 * visible array, and getView and getCount both read that array rather than the base adapter's
 * data.
 */
package com.melvero.mca.go.aura.results

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

class OptionAdapter(context: Context, values: Array<String>) : ArrayAdapter<String>(context, 0, values) {

    private val originalOptions = values
    private var visibleOptions = originalOptions

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val option = visibleOptions[position]
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_aura_option, parent, false)
        val textViewOption = view.findViewById<DecoratorTextView>(AppResources.ViewIds.textView_option)
        textViewOption.text = option
        return view
    }

    override fun getCount(): Int {
        return visibleOptions.size
    }

    fun setLimit(limit: Int? = null) {
        // limit must lie in 0..size, or copyOfRange throws. For example, with 5 options a limit of
        // 3 shows the first three, and null brings back all five.
        visibleOptions = if (limit != null) originalOptions.copyOfRange(0, limit) else originalOptions
        notifyDataSetChanged()
    }
}
