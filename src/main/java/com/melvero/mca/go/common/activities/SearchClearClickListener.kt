/*
 * On click, clears focus from the search view and restores the menu items. The search view must be
 * non-null or this throws.
 */
package com.melvero.mca.go.common.activities

import android.view.View

internal class SearchClearClickListener(
        private val activity: BaseActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.searchView!!.clearFocus()
        activity.restoreMenuItems()
    }
}
