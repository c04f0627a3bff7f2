/*
 * Binds a list of LanguageBean objects to radio buttons, keeping single selection in the beans'
 * isChecked flags rather than in the buttons. A click passes the bean to the caller's listener,
 * which must call selectLanguage and notify to move the visible check. A null list yields zero
 * rows.
 */
package com.melvero.mca.go.preferences.language.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import cl.movistarplay.R

import com.melvero.mca.go.AppResources
import com.melvero.mca.go.preferences.language.LanguageBean

class LanguageAdapter(private val languages: MutableList<LanguageBean>?, private val itemClickListener: (LanguageBean) -> Unit): RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    class LanguageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(AppResources.ViewIds.radio_button_preference_language)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val bean = languages?.get(position)
        // A null display name gives empty text.
        holder.radioButton.text = bean?.displayLanguage?.capitalize() ?: ""
        holder.radioButton.isChecked = bean?.isChecked ?: false
        // The listener is reset on every bind, so a recycled holder reports the bean at its
        // current position.
        holder.radioButton.setOnClickListener { bean?.let{ itemClickListener.invoke(it) } }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_preference_language, parent, false)
        return LanguageViewHolder(v)
    }

    override fun getItemCount() = languages?.size ?: 0

    fun selectLanguage(languageCode: String?) {
        // For codes "", "spa" and "eng", selectLanguage("eng") unchecks the first two entries and
        // checks the third. A code of "" checks the default entry built with an empty code.
        languages?.forEach { it.isChecked = it.iso639_2 == languageCode }
    }

    // Returns the code of the first checked language, or "" when none is checked
    fun getSelectedLanguageCode():String? {
        // If the first checked bean has a null code, null is returned rather than "".
        languages?.forEach { if (it.isChecked) return it.iso639_2 }
        return ""
    }
}
