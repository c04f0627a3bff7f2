/*
 * Resets the screen when the search view closes. It hides the shadow overlay, sets the search item
 * and clear image, restores the menu items and burger icon, hides the keyboard and resets the
 * send-to-TV button when present.
 */
package com.melvero.mca.go.common.activities

import android.view.View
import androidx.appcompat.widget.SearchView
import cl.movistarplay.R
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.utils.KeyboardUtils as KeyboardHelper

internal class SearchCloseListener(private val activity: BaseActivity) : SearchView.OnCloseListener {

    override fun onClose(): Boolean {
        activity.findViewById<View>(R.id.shadow_fragment).visibility = View.GONE
        // The search item becomes visible only if the panic button setting is active.
        activity.searchMenuItem!!.isVisible = GvpConfigManager.isPanicButtonActivated()
        if (activity.isSearchScreen()) {
            activity.clearSearchImage!!.visibility = View.VISIBLE
        }
        activity.restoreMenuItems()
        // The burger icon comes back only when drawer navigation is used and no VoD detail is on
        // top.
        activity.showBurgerIcon(activity.usesDrawerNavigation() && !activity.isVodDetailOnTop())
        KeyboardHelper.hideKeyboard(activity)
        if (activity.send2TVButton != null) activity.send2TVButton!!.resetButton()
        // Returning false leaves the search view to carry out its default close behaviour.
        return false
    }
}
