/*
 * Shows the image view inside the activity's toolbar, sets its height to half the screen height,
 * and then installs that toolbar as the support action bar when apply() runs. The screen height
 * comes from a Context resolved through Koin, so Koin must hold a Context before apply() is
 * called.
 */
package com.melvero.mca.go.common.toolbar

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.images.networkimages.view.NetworkImageView
import org.koin.core.KoinComponent

/**
 * The ImageToolbarSetup shows the toolbar image, sized to half of the screen height
 * */
class ImageToolbarSetup(private val activity: AppCompatActivity?) : ToolbarSetup, KoinComponent {

    override fun apply() {
        // With a null activity, apply() does nothing.
        activity?.also {
            (it as FragmentActivity).findViewById<Toolbar>(ViewIds.toolbar)?.also { toolbar ->
                toolbar.findViewById<NetworkImageView>(ViewIds.image_toolbar)?.also { networkImageView ->
                    networkImageView.visibility = View.VISIBLE
                    // Half of the screen height, truncated toward zero: a screen height of 1920
                    // gives 960, and 1081 gives 540.
                    networkImageView.layoutParams.height =
                        (DeviceUtils.getScreenHeight(getKoin().get<Context>()) * 0.5).toInt()
                }
            }
            // Runs even when the image lookup finds nothing; if the toolbar view is missing, null
            // is passed.
            it.setSupportActionBar(it.findViewById(ViewIds.toolbar))
        }
    }
}
