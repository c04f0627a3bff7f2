/*
 * Handles text events from the search view. A submit is tracked, stored as the shared search query
 * and closes the keyboard. A text change may request suggestions.
 */
package com.melvero.mca.go.common.activities

import androidx.appcompat.widget.SearchView
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.utils.KeyboardUtils as KeyboardHelper

internal class SearchQueryListener(private val activity: BaseActivity) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(currentSearchTerm: String): Boolean {
        AnalyticsTracker.trackSearch(activity.applicationContext, currentSearchTerm)
        activity.searchView!!.clearFocus()
        // The term is stored before the connectivity check, so it is kept even when the device is
        // offline.
        BaseActivity.searchQuery = currentSearchTerm
        KeyboardHelper.hideKeyboard(activity)
        // When offline, this shows the connection error and returns true to mark the submit as
        // handled.
        if (!BaseActivity.isConnected) {
            AlertDialogHelper.showConnectionError(activity)
            return true
        }
        // Returning false leaves the submit to the search view's default handling.
        return false
    }

    override fun onQueryTextChange(currentSearchTerm: String): Boolean {
        // Suggestions are requested on each text change, but only when recommendations are enabled
        // in the configuration.
        if (GvpConfigManager.isRecommendationEnabled()) {
            activity.requestSearchUser(currentSearchTerm)
        }
        return false
    }
}
