/*
 * Each time the view attaches to a window, sets the search view's keyboard action to search.
 * Detaching does nothing.
 */
package com.melvero.mca.go.common.activities

import android.view.View
import android.view.inputmethod.EditorInfo

internal class SearchViewAttachListener(private val activity: BaseActivity)
    : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        activity.searchView!!.setImeOptions(EditorInfo.IME_ACTION_SEARCH)
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
