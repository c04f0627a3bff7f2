/*
 * On click, puts the stored search query back into the search view, trimmed and not submitted, and
 * then restores the menu items.
 */
package com.melvero.mca.go.common.activities

import android.view.View

internal class SearchRestoreClickListener(
        private val activity: BaseActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.searchView!!.setQuery(BaseActivity.searchQuery.trim(), false)
        activity.restoreMenuItems()
    }
}
