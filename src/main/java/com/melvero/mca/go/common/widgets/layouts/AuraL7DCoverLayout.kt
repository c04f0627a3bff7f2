/*
 * Frame layout that draws one L7D cover card from its own inflated layout. setView updates the
 * commercialization icon, then shows either an editorial image or a video-frame image with title,
 * release date and channel overlays. Both branches size the cover at a fixed ratio through
 * resizeCover, which also scales the channel icon and the text to the cover. Child views are
 * looked up through findCachedView. Click callbacks are stored in fields and read only when the
 * cover container or the options button is tapped.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout

import cl.movistarplay.R

import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.common.widgets.CommercializationIconView
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.interfaces.ChannelItem
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem
import com.melvero.mca.gvpclient.model.interfaces.L7DItem
import com.melvero.mca.gvpclient.model.interfaces.VideoFrameItem

import java.util.HashMap

class AuraL7DCoverLayout : FrameLayout
{
    ///
    /// Attributes
    ///

    private var optionsClickListener: (() -> Unit)? = null
	// The handlers registered in setView read these fields at click time, so a callback may be set
	// before or after setView; null makes a tap do nothing.
	private var coverClickListener: (() -> Unit)? = null

    // Created lazily on the first lookup and maps view id to the found child.
    private var viewCache: HashMap<Int, View?>? = null


    ///
    /// Setup
    ///
	constructor(context: Context) : super(context)
	{
		// The layout must be inflated before any lookup, or findViewById finds nothing; the
		// commercialization icon is then pinned top-left.
		ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_l7d_aura)
		val icon = findCachedView(ViewIds.image_commercialization_icon_cover_l7d) as CommercializationIconView
        icon.setTopLeft(true)
	}
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	{
		ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_l7d_aura)
        val icon = findCachedView(ViewIds.image_commercialization_icon_cover_l7d) as CommercializationIconView
        icon.setTopLeft(true)
	}
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
	{
		ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_l7d_aura)
        val icon = findCachedView(ViewIds.image_commercialization_icon_cover_l7d) as CommercializationIconView
        icon.setTopLeft(true)

	}

    ///
    /// Methods
    ///
	fun setView(item: L7DItem, channelItem: ChannelItem?, coverWidth: Int, animate: Boolean, userSubscriptions: List<Subscription?>)
	{
		(findCachedView(ViewIds.image_commercialization_icon_cover_l7d) as CommercializationIconView).setCommercializationInfo(item as CommercializationItem, userSubscriptions)

		// The commercialization icon was already updated for both branches. A non-null editorial
		// URL selects the editorial image, which hides the title, release date and channel
		// overlays and leaves only the shadow.
		if (item.editorialImageUrl != null)
		{
			ViewUtils.show(findCachedView(ViewIds.shadow_cover_l7d) as View)
			ViewUtils.makeInvisible(findCachedView(ViewIds.text_title_cover_l7d) as DecoratorTextView)
			ViewUtils.makeInvisible(findCachedView(ViewIds.text_releasedate_cover_l7d) as DecoratorTextView)
			ViewUtils.makeInvisible(findCachedView(ViewIds.image_channel_cover_l7d) as ChannelImageView)

			val editorialItem = item as EditorialItem
			// Height uses a 1.78 width-to-height ratio, truncated: width 356 gives height 200.
			val coverHeight = (coverWidth / 1.78).toInt()
			// Resizing happens before the load, and the loader gets the same width and height.
			resizeCover(coverWidth, coverHeight)
			(findCachedView(ViewIds.image_cover_l7d) as CoverImageView).loadEditorialImage(editorialItem, coverWidth, coverHeight)
		}
		else
		{
			ViewUtils.show(findCachedView(ViewIds.shadow_cover_l7d) as View)
			ViewUtils.show(findCachedView(ViewIds.text_title_cover_l7d) as DecoratorTextView)
			ViewUtils.show(findCachedView(ViewIds.text_releasedate_cover_l7d) as DecoratorTextView)
			ViewUtils.show(findCachedView(ViewIds.image_channel_cover_l7d) as ChannelImageView)

			// In this branch the item must also implement VideoFrameItem, or the cast throws
			// ClassCastException.
			val videoFrameItem = item as VideoFrameItem
			val coverHeight = (coverWidth / 1.78).toInt()
			resizeCover(coverWidth, coverHeight)
			(findCachedView(ViewIds.image_cover_l7d) as CoverImageView).loadVideoFrameImage(videoFrameItem, coverWidth, coverHeight)
			(findCachedView(ViewIds.text_title_cover_l7d) as DecoratorTextView).setTitleText(item)
			(findCachedView(ViewIds.text_releasedate_cover_l7d) as DecoratorTextView).setReleaseDate(item)
			(findCachedView(ViewIds.image_channel_cover_l7d) as ChannelImageView).setChannelImage(channelItem, true, ImageView.ScaleType.FIT_END)
		}

		(findCachedView(ViewIds.image_cover_container) as FrameLayout).setOnClickListener {
	        // Each setView call registers the handlers again; each one calls whatever callback the
	        // field holds at tap time.
	        this.coverClickListener?.invoke()
        }

		(findCachedView(ViewIds.options_button_cover_l7d) as ImageView).setOnClickListener {
            this.optionsClickListener?.invoke()
        }
	}

	fun setOnOptionsClickListener(onOptionsClickListener: (() -> Unit)?)
    {
        this.optionsClickListener = onOptionsClickListener
    }

	fun setOnCoverClickListener(onCoverClickListener: (() -> Unit)?)
	{
		this.coverClickListener = onCoverClickListener
	}

	// Sets the cover image and this layout to width x height, then scales the channel icon, its
	// margins and the text sizes from those values.
	private fun resizeCover (width: Int, height: Int)
    {
        // Cover image layout params
		val image = findCachedView(ViewIds.image_cover_l7d) as CoverImageView
        var params = image.layoutParams
        params.width = width
        params.height = height

        // Own layout params, created when missing
        val selfParams = layoutParams ?: ViewGroup.LayoutParams(width, height).also { layoutParams = it }
        // selfParams is either the existing params or new ones that were just assigned, so the
        // width and height set here apply in both cases.
        selfParams.width = width
        selfParams.height = height

		// Channel layout params
		val channelImageView = findCachedView(ViewIds.image_channel_cover_l7d) as ChannelImageView
		params = channelImageView.layoutParams
		// The channel icon is resized only when its params are ConstraintLayout params; otherwise
		// its size and margins are left unchanged.
		val channelParams = params as? ConstraintLayout.LayoutParams
        if (channelParams != null)
        {
	        // Icon side is 20% of the cover height and the margin is 20% of that: height 200 gives
	        // a 40 px icon with 8 px top and right margins.
	        val iconSideSize = (height * 0.2).toInt()

			(findCachedView(ViewIds.image_channel_cover_l7d) as ChannelImageView).setHeight(iconSideSize)

			val margin = (iconSideSize * 0.2).toInt()

			channelParams.setMargins(0, margin, margin, 0)
        }

        // Texts
	    val titleTextSize = (width * 0.06).toInt()
	    // Text sizes are in pixels: 6% and 4.5% of the width, truncated, so width 356 gives 21 px
	    // for the title and 16 px for the release date.
	    val releaseDateSize = (width * 0.045).toInt()
		(findCachedView(ViewIds.text_title_cover_l7d) as DecoratorTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
		(findCachedView(ViewIds.text_releasedate_cover_l7d) as DecoratorTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, releaseDateSize.toFloat())
    }

	///
	/// Utils
	///
	fun findCachedView(@IdRes id: Int): View?
	{
		if (viewCache == null) viewCache = HashMap()
		// Only a null entry triggers findViewById, so an id that was not found is stored as null
		// and searched again on the next call.
		if (viewCache!![id] == null)
		{
			viewCache!![id] = findViewById(id)
		}

		return viewCache!![id]
	}
}
