/*
 * Shows language tracks as a single-choice radio list. Binding checks only the row at
 * selectedPosition. Checking another row moves the selection and rebinds every row, so the old row
 * clears. getSelectedItem reads the current choice.
 */
package com.melvero.mca.go.utils.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.data.download.DrmDownloader.Track.LanguageTrack
import com.melvero.mca.go.utils.inflateChild

class LanguageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<LanguageTrack> = emptyList()
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            LanguageViewHolder(parent.inflateChild(R.layout.item_alert_string))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LanguageViewHolder).run {
            val element = items[position]

            val isSelected = (selectedPosition == position)

            radioButton.text = element.language
            // The listener is detached first so that setting isChecked on a recycled view does not
            // fire the listener bound for its earlier position.
            radioButton.setOnCheckedChangeListener(null)
            radioButton.isChecked = isSelected

            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selectedPosition = position
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Throws when no items are set, since selectedPosition starts at 0.
     */
    fun getSelectedItem(): LanguageTrack = items[selectedPosition]

    /**
     * Replaces the whole list and rebinds all rows, keeping the current selectedPosition.
     */
    fun setItems(items: List<LanguageTrack>) {
        this.items = items
        notifyDataSetChanged()
    }

    class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(ViewIds.radio_button_preference_language)
    }
}
