/*
 * Builds a dialog that lists subtitle tracks and audio tracks in two RecyclerViews, each backed by
 * its own LanguageAdapter. All setup happens in init, so the caller only calls show(). OK passes
 * both adapters' selected items to positive.
 */
package com.melvero.mca.go.common.dialog2

import android.app.Activity
import android.app.AlertDialog
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.data.download.DrmDownloader.Track.LanguageTrack
import com.melvero.mca.go.utils.adapters.LanguageAdapter

class AudioSubtitlesDialogBuilder (context: Activity, title: String?, subtitles: List<LanguageTrack>, audios: List<LanguageTrack>, positive: (LanguageTrack, LanguageTrack) -> Unit, negative: () -> Unit) : AlertDialog.Builder(context) {
    init {
        setTitle(title)

        val subtitlesAdapter = LanguageAdapter()
        subtitlesAdapter.setItems(subtitles)
        val audiosAdapter = LanguageAdapter()
        audiosAdapter.setItems(audios)
        val dialogView = context.layoutInflater.inflate(R.layout.widget_alert_audio_and_subtitles_d2p, null)
        // These locals shadow the constructor parameters subtitles and audios; from here on those
        // names mean the RecyclerViews.
        val subtitles = dialogView.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.ViewIds.recyclerListSubtitles)
        subtitles.setLayoutManager(androidx.recyclerview.widget.LinearLayoutManager(context))
        subtitles.setAdapter(subtitlesAdapter)
        val audios = dialogView.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.ViewIds.recyclerListAudios)
        audios.setLayoutManager(androidx.recyclerview.widget.LinearLayoutManager(context))
        audios.setAdapter(audiosAdapter)
        setView(dialogView)
        // Selections are read from the adapters when OK is tapped.
        setPositiveButton(R.string.dialog_button_ok) { dialog, id -> positive(subtitlesAdapter.getSelectedItem(), audiosAdapter.getSelectedItem()) }
        setNegativeButton(R.string.dialog_button_cancel) { dialog, id -> negative() }
        // Back and outside taps don't cancel, so negative normally comes from the Cancel button.
        setCancelable(false)
        setOnCancelListener { negative() }
    }
}
