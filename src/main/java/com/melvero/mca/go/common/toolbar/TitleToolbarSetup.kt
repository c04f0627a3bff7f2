/*
 * Turns the activity's toolbar into a titled action bar with an up button. It installs the toolbar
 * as the support action bar, optionally paints it with a color resource, hides the toolbar image,
 * shows the title view with the given string resource, and routes navigation clicks to the back
 * press. Nothing happens unless both titleRes and activity are non-null.
 */
package com.melvero.mca.go.common.toolbar

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.common.widgets.images.networkimages.view.NetworkImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils

/**
 * The TitleToolbarSetup show title string passed as parameter
 * */
class TitleToolbarSetup(
    private val activity: AppCompatActivity?,
    private val titleRes: Int?,
    private val colorRes: Int?
) : ToolbarSetup {

    override fun apply() {
        // A missing title leaves the toolbar untouched, including any image made visible by
        // ImageToolbarSetup.
        if (titleRes == null) return
        activity?.also {
            it.setSupportActionBar(
                it.findViewById(
                    ViewIds.toolbar
                )
            )
            // These supportActionBar calls rely on setSupportActionBar having just run, so they
            // act on this toolbar.
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setHomeButtonEnabled(true)
            // Without a color resource, the action bar keeps its current background.
            colorRes?.also { colorRes ->
                it.supportActionBar?.setBackgroundDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            it, colorRes
                        )
                    )
                )
            }
            // Hides the image that ImageToolbarSetup may have shown; ViewUtils.hide receives null
            // when either lookup fails.
            ViewUtils.hide(it.findViewById<Toolbar>(ViewIds.toolbar)?.findViewById<NetworkImageView>(ViewIds.image_toolbar))
            it.findViewById<Toolbar>(ViewIds.toolbar)?.findViewById<DecoratorTextView>(ViewIds.title_toolbar)
                ?.also { textView ->
                    textView.visibility = View.VISIBLE
                    // titleRes is smart-cast to Int here because of the early return above.
                    textView.setText(titleRes)
                }
            // The toolbar is looked up again on each use, so the same view found above is reused
            // by id rather than kept in a variable.
            it.findViewById<Toolbar>(ViewIds.toolbar)
                ?.setNavigationOnClickListener { view -> it.onBackPressed() }
        }
    }
}
