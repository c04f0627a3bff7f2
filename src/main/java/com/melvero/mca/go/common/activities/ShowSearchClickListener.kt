/*
 * Opens search on click. It shows the shadow overlay and mini player fallback, hides the burger
 * icon, attaches the query listener and resets the suggestions. It then shows the keyboard,
 * focuses the search view and hides the send-to-TV button when present.
 */
package com.melvero.mca.go.common.activities

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import cl.movistarplay.R

internal class ShowSearchClickListener(private val activity: BaseActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        var imm: InputMethodManager
        activity.findViewById<View>(R.id.shadow_fragment).visibility = View.VISIBLE
        activity.showMiniPlayerFallback()
        activity.showBurgerIcon(false)
        activity.attachQueryTextListener()
        activity.showSuggestions(null, null)
        val searchView = activity.searchView!!
        imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the keyboard request as not explicitly asked for by the user, so the
        // system may decline it. Focus is requested only after this call.
        imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT)
        searchView.requestFocus()
        if (activity.send2TVButton != null) activity.send2TVButton!!.hideButton()
    }
}
