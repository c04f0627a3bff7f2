/*
 * Network image view that loads a square landing image: the endpoint is built into a URL with the
 * width used for both sides, and that URL is passed to loadImage.
 */
package com.melvero.mca.go.common.widgets.images.networkimages

import android.content.Context
import android.util.AttributeSet

import com.melvero.mca.go.common.widgets.images.networkimages.view.NetworkImageView
import com.melvero.mca.gvpclient.util.ImageUrlBuilder

class LandingImageView : NetworkImageView
{
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

	fun loadLandingImage(endpoint: String, width: Int)
	{
		// The width sets both sides, so width 300 requests a 300x300 image.
		val url = ImageUrlBuilder.buildImageUrl(endpoint, width, width)
		loadImage(url, width, width, false)
	}
}
