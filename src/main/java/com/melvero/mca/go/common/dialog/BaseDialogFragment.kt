/*
 * Base for full-screen dialog fragments. onCreateDialog closes the dialog on the back key and
 * styles its window with no title, no dimming and the app background. onResume then stretches the
 * window to fill the screen. Subclasses can get a gesture detector that runs a callback through
 * ScrollGestureListener.
 */
package com.melvero.mca.go.common.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import cl.movistarplay.R
import com.melvero.mca.go.utils.ScrollGestureListener

open class BaseDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Returning true for the back key consumes the event, so only this dismiss runs. Any other
        // key returns false and is handled as usual.
        dialog.setOnKeyListener { v, keyCode, event ->
            if (BackKeys.isBackKey(keyCode)) {
                dialog.dismiss()
            }
            BackKeys.isBackKey(keyCode)
        }
        dialog.window?.let {
            // requestFeature has to run before the dialog's content is set, which is why it
            // happens here rather than in onResume.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setBackgroundDrawableResource(R.color.aura_background)
        }
        return dialog
    }

    override fun onResume() {

        dialog?.window?.let {
            // Runs on every resume, before super.onResume, so the window fills the screen each
            // time the fragment comes back.
            it.attributes = it.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }

        super.onResume()
    }


    /**
     * Builds the detector on the fragment's current context and hands success to
     * ScrollGestureListener.
     */
    protected fun getGestureDetector(success: () -> Unit) = GestureDetector(context, ScrollGestureListener(success))

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
