/*
 * Connects the activity's drawer layout and toolbar through a drawer toggle, using string
 * resources for the open and closed descriptions, and adds layout work while the drawer slides.
 */
package com.melvero.mca.go.common.activities

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import cl.movistarplay.R

internal class BaseActivityDrawerToggle(
        private val activity: BaseActivity,
        hostActivity: Activity,
        drawerLayout: DrawerLayout,
        toolbar: Toolbar
) : ActionBarDrawerToggle(
        hostActivity,
        drawerLayout,
        toolbar,
        R.string.drawer_open,
        R.string.drawer_close
) {
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        super.onDrawerSlide(drawerView, slideOffset)
        // Bringing the sliding drawer in front of its sibling views and then requesting a layout
        // keeps it drawn on top during the slide. Both calls need the activity's drawer layout to
        // be non-null, or they throw.
        activity.drawerLayout!!.bringChildToFront(drawerView)
        activity.drawerLayout!!.requestLayout()
    }
}
