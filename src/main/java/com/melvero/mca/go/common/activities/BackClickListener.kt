/*
 * Forwards any click on the attached view to the activity's back-press handling.
 */
package com.melvero.mca.go.common.activities

import android.view.View

internal class BackClickListener(
        private val activity: BaseActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
