/*
 * A shared click listener whose onClick does nothing with the click.
 */
package com.melvero.mca.go.detail.adapter

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
