/*
 * A custom ConstraintLayout that inflates the discover-section layout into itself, then exposes
 * setters for the adapter of its device list and for its title.
 */
package com.melvero.mca.go.send2tv.view.discover

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R

class Send2TVDiscoverSectionLayout @JvmOverloads constructor(context: Context,
                                                             attributeSet: AttributeSet? = null,
                                                             defStyleAttribute: Int = 0)
    : ConstraintLayout(context, attributeSet, defStyleAttribute) {

    private val rvDevices: RecyclerView
    private val tvSectionName: TextView

    init {
        // attachToRoot is true, so the returned view is this layout and both children are looked
        // up inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.item_s2tv_discover_section, this, true)
        rvDevices = view.findViewById(R.id.rv_discover_devices)
        tvSectionName = view.findViewById(R.id.tv_section_name)
    }

    fun setAdapter(adapter: Send2TVDiscoverAdapter) {
        rvDevices.adapter = adapter;
    }

    fun setSectionTitle(@StringRes titleRes: Int) {
        // The title comes from a string resource, resolved through this view's context.
        tvSectionName.text = context.getText(titleRes)
    }

}
