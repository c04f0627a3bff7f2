package com.melvero.mca.go.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

/**
 * The soft keyboard: hiding it, and telling when it shows or hides.
 */
object KeyboardUtils {

    /**
     * Hides the keyboard from the given view, or from the view that has the focus.
     */
    @JvmStatic
    @JvmOverloads
    fun hideKeyboard(activity: Activity, view: View? = null) {
        val target = view ?: activity.currentFocus ?: activity.window?.decorView ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(target.windowToken, 0)
    }

    /**
     * Reports each change of the keyboard's visibility (it starts hidden): the keyboard counts as shown while it
     * covers more than a quarter of the root view's height.
     */
    class KeyboardVisibilityListener(private val rootView: View, private val onChanged: (Boolean) -> Unit)
        : ViewTreeObserver.OnGlobalLayoutListener {

        private var visible = false

        override fun onGlobalLayout() {
            val frame = Rect()
            rootView.getWindowVisibleDisplayFrame(frame)
            val height = rootView.rootView.height
            val shown = height > 0 && height - frame.bottom > height / 4
            if (shown != visible) {
                visible = shown
                onChanged(shown)
            }
        }
    }
}
