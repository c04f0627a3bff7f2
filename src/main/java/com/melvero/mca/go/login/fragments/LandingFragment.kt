/*
 * Shows the landing screen and, when its arguments hold an "image.url", loads that image twice. A
 * small square copy goes through the Koin ImageLoader into the background view, and a screen-width
 * copy goes through LandingImageView. Without that argument the layout is shown as inflated and
 * nothing is loaded. The background copy arrives later in ImageLoadCallback, which looks the view
 * up again at that time instead of holding a reference to it.
 */
package com.melvero.mca.go.login.fragments

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.common.widgets.images.networkimages.LandingImageView
import com.melvero.mca.go.common.widgets.images.networkimages.view.NetworkImageView
import com.melvero.mca.gvpclient.util.ImageUrlBuilder
import org.koin.core.context.GlobalContext

class LandingFragment : Fragment() {

    companion object {
        private val TAG: String = LandingFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_landing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("image.url")?.let {
            val width = DeviceUtils.getScreenWidth(context)
            // Background image is requested at an eighth of the screen width
            val size = width / 8
            // Integer division: a 1080-pixel-wide screen gives a 135 by 135 image URL.
            val url = ImageUrlBuilder.buildUrl(it, size, size)
            // The callback holds this fragment and updates its view when the image arrives, if
            // the view still exists at that point.
            GlobalContext.get().koin.get<ImageLoader>().load(url, ImageLoadCallback(url, this))
            view.findViewById<LandingImageView>(AppResources.ViewIds.landing_image_view)
                    ?.loadLandingImage(it, width)
        }
    }

    private class ImageLoadCallback(private val url: String, private val fragment: LandingFragment)
        : ImageLoader.Callback<BitmapDrawable> {

        /**
         * Does nothing once the fragment's view is gone; a null resource sets a null bitmap on the
         * background view.
         */
        override fun onResourceReady(resource: BitmapDrawable?) {
            Log.d(TAG, "[onResourceReady] background $url")
            fragment.view
                    ?.findViewById<NetworkImageView>(AppResources.ViewIds.landing_background)
                    ?.setImageBitmap(resource?.bitmap)
        }

        /**
         * Only logs; the background view keeps whatever bitmap it already shows.
         */
        override fun onCleared() {
            Log.d(TAG, "[onResourceNotReady] background $url")
        }
    }
}
