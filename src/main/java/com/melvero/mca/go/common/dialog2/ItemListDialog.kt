/*
 * Builds an alert dialog that shows the given language tracks in a scrolling list and passes the
 * adapter's selected track to the positive callback on OK, while Cancel and dialog cancellation
 * both run the negative callback.
 */
package com.melvero.mca.go.common.dialog2

import android.app.Activity
import android.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.data.download.DrmDownloader
import com.melvero.mca.go.utils.adapters.LanguageAdapter

class ItemListDialog(
	activity: Activity,
	title: String?,
	languages: List<DrmDownloader.Track.LanguageTrack>,
	positiveAction: (DrmDownloader.Track.LanguageTrack) -> Unit,
	negativeAction: () -> Unit
) : AlertDialog.Builder(activity) {

	init {
		setTitle(title)
		var languageAdapter = LanguageAdapter()
		languageAdapter.setItems(languages)

		val alertLayout = activity.layoutInflater.inflate(R.layout.widget_alert_subtitle_d2p, null)



		alertLayout.run {
			this.findViewById<RecyclerView>(AppResources.ViewIds.recyclerList1).apply {
				layoutManager = LinearLayoutManager(activity)
				adapter = languageAdapter
			}
		}

		setView(alertLayout)

		// The selection is read when OK is clicked, so it reflects the adapter's state at that
		// moment.
		this.setPositiveButton(R.string.dialog_button_ok) { _, _ ->
			positiveAction.invoke(languageAdapter.getSelectedItem())
		}
		this.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
			negativeAction.invoke()
		}

		// Back presses and outside taps cannot dismiss the dialog, so the cancel listener runs
		// only when cancel() is called on the dialog in code.
		this.setCancelable(false)
		this.setOnCancelListener {
			negativeAction.invoke()

		}
	}
}
