/*
 * Shows a detail screen with an editorial cover image for the Amazon hard bundle and one button
 * that passes the "amazonUrl" fragment argument to BaseActions.showMessage and records an
 * analytics click. onCreate reads the URL from the arguments before any view exists. onViewCreated
 * sizes and loads the cover and wires the button. The click listener reads the URL from the
 * fragment only when the click happens.
 */
package com.melvero.mca.go.amazon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cl.movistarplay.R
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.vod.detail.DetailFragment
import com.melvero.mca.gvpclient.cache.ServiceCache
import kotlinx.android.synthetic.main.fragment_amazon_activation.*

class AmazonActivationFragment : DetailFragment() {

    // Stays null when there are no arguments or no "amazonUrl" key, and the click then passes that
    // null on unchanged.
    private var amazonUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            amazonUrl = it.getString("amazonUrl", null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_amazon_activation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Width example: on a 1600 px wide tablet screen, (1600 * 0.9).toInt() gives 1440 px,
        // while a phone uses its full screen width unchanged.
        image_amazon_activation.let { imageView: CoverImageView ->
            // Tablets use 90% of the screen width for the cover
            val imageWidth: Int = if (DeviceUtils.isTablet(imageView.context)) {
                (DeviceUtils.getScreenWidth(imageView.context) * 0.9).toInt()
            } else {
                DeviceUtils.getScreenWidth(imageView.context)
            }
            imageView.loadEditorialImage(ServiceCache.findAmazonHardBundle(), imageWidth)
        }
        button_amazon_activation.let { button: ButtonLayout ->
            button.setText(R.string.amazon_hard_bundle_activation_url_button)
            button.setOnClickListener(ActivationButtonClickListener(button, this))
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onShow() {
    }

    override fun onHide() {
    }

    // Keeps a reference to the fragment rather than a copy of the URL, so onClick uses whatever
    // amazonUrl holds at click time.
    private class ActivationButtonClickListener constructor(private val layout: ButtonLayout, private val fragment: AmazonActivationFragment) : View.OnClickListener {

        override fun onClick(view: View) {
            BaseActions.showMessage(fragment.amazonUrl)
            AnalyticsTracker.trackAmazonActivationClick(layout.context)
        }
    }

    companion object {

        /**
         * The simple class name, exposed through logTag.
         */
        private val TAG2 = AmazonActivationFragment::class.java.simpleName

        val logTag
            get() = TAG2
    }

}
