/*
 * Frame layout that draws one landscape VoD cover card from its own inflated layout. setView
 * updates the commercialization icon, then shows either an editorial image or a landscape cover
 * with a logo, title and duration. Both branches size the cover at a fixed ratio through
 * resizeCover, which also sizes the logo and scales the text. Child views come from
 * findCachedView's lazy cache. Click callbacks are stored in fields and read only when the cover
 * container or the options button is tapped.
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
import com.melvero.mca.go.common.widgets.images.networkimages.LogoImageView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem
import com.melvero.mca.gvpclient.model.interfaces.LandscapeCoverItem
import com.melvero.mca.gvpclient.model.interfaces.LogoItem
import com.melvero.mca.gvpclient.model.interfaces.VoDItem

import java.util.HashMap

class AuraLandscapeCoverLayout : FrameLayout
{
	///
	/// Attributes
	///

	private var optionsClickListener: (() -> Unit)? = null
	// Both callbacks are read by the handlers set in setView when a tap happens, so setting them
	// before or after setView works the same; null ignores the tap.
	private var coverClickListener: (() -> Unit)? = null

	// Lazily created map from view id to child view.
	private var viewCache: HashMap<Int, View?>? = null


	///
	/// Setup
	///
	constructor(context: Context) : super(context)
	{
		// Inflation has to come before the icon lookup; the commercialization icon is then pinned
		// top-left.
		ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_landscape_aura)
		val icon = findCachedView(ViewIds.image_commercialization_icon_landscape) as CommercializationIconView
		icon.setTopLeft(true)
	}
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	{
		ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_landscape_aura)
		val icon = findCachedView(ViewIds.image_commercialization_icon_landscape) as CommercializationIconView
		icon.setTopLeft(true)
	}
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
	{
		ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_landscape_aura)
		val icon = findCachedView(ViewIds.image_commercialization_icon_landscape) as CommercializationIconView
		icon.setTopLeft(true)

	}

	///
	/// Methods
	///
	fun setView(item: VoDItem, logoItem: LogoItem?, coverWidth: Int, userSubscriptions: List<Subscription?>)
	{
		(findCachedView(ViewIds.image_commercialization_icon_landscape) as CommercializationIconView).setCommercializationInfo(item as CommercializationItem, userSubscriptions)

		// A non-null editorial URL shows the editorial image and hides the title and duration; the
		// logo view is not changed in this branch.
		if (item.editorialImageUrl != null)
		{
			ViewUtils.show(findCachedView(ViewIds.shadow_cover_landscape) as View)
			ViewUtils.makeInvisible(findCachedView(ViewIds.text_title_cover_landscape) as DecoratorTextView)
			ViewUtils.makeInvisible(findCachedView(ViewIds.text_duration_cover_landscape) as DecoratorTextView)

			val editorialItem = item as EditorialItem
			// Height is width / 1.78, truncated: width 356 gives 200.
			val coverHeight = (coverWidth / 1.78).toInt()
			resizeCover(coverWidth, coverHeight)
			(findCachedView(ViewIds.image_cover_landscape) as CoverImageView).loadEditorialImage(editorialItem, coverWidth, coverHeight)
		}
		else
		{
			ViewUtils.show(findCachedView(ViewIds.shadow_cover_landscape) as View)
			ViewUtils.show(findCachedView(ViewIds.text_title_cover_landscape) as DecoratorTextView)
			ViewUtils.show(findCachedView(ViewIds.text_duration_cover_landscape) as DecoratorTextView)

			// The cast is to a nullable type, so the loader is declared to accept a null cover
			// item.
			val coverItem = item as LandscapeCoverItem?
			val coverHeight = (coverWidth / 1.78).toInt()
			resizeCover(coverWidth, coverHeight)
			(findCachedView(ViewIds.image_cover_landscape) as CoverImageView).loadLandscapeCoverImage(coverItem, coverWidth, coverHeight)
			(findCachedView(ViewIds.image_logo_landscape) as LogoImageView).setLogoImage(logoItem)
			(findCachedView(ViewIds.text_title_cover_landscape) as DecoratorTextView).setTitleText(item)
			(findCachedView(ViewIds.text_duration_cover_landscape) as DecoratorTextView).setVoDDurationText(item)
		}

		(findCachedView(ViewIds.image_cover_container) as FrameLayout).setOnClickListener {
			// Handlers are registered again on each setView and invoke the current field value at
			// tap time.
			this.coverClickListener?.invoke()
		}

		(findCachedView(ViewIds.options_button_landscape) as ImageView).setOnClickListener {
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

	// Sets the cover image and this layout to width x height, then sizes the logo and its margins
	// and scales the text from those values.
	private fun resizeCover (width: Int, height: Int)
	{
		// Cover image layout params
		val image = findCachedView(ViewIds.image_cover_landscape) as CoverImageView
		var params = image.layoutParams
		params.width = width
		params.height = height

		// Own layout params, created when missing
		val selfParams = layoutParams ?: ViewGroup.LayoutParams(width, height).also { layoutParams = it }
		selfParams.width = width
		// selfParams is either the existing params or new ones that were just assigned to this
		// layout.
		selfParams.height = height

		// Logo
		val logoImageView = findCachedView(ViewIds.image_logo_landscape) as LogoImageView
		params = logoImageView.layoutParams
		var logoParams = params as? ConstraintLayout.LayoutParams
		// A logo without ConstraintLayout params gets new ones, first sized to the full cover, so
		// the margin step below always has params to set.
		if (logoParams == null)
		{
			logoParams = ConstraintLayout.LayoutParams(width, height)
			logoImageView.layoutParams = logoParams
		}

		// The logo height is 20% of the cover height and the margin is 20% of that: height 200
		// gives 40 px with 8 px top and right margins.
		val iconSideSize = (height * 0.2).toInt()
		(findCachedView(ViewIds.image_logo_landscape) as LogoImageView).setHeight(iconSideSize)

		val margin = (iconSideSize * 0.2).toInt()

		logoParams.setMargins(0, margin, margin, 0)


		// Texts
		val titleTextSize = (width * 0.06).toInt()
		// Pixel sizes of 6% and 4.5% of the width, truncated: width 356 gives 21 px for the title
		// and 16 px for the duration.
		val releaseDateSize = (width * 0.045).toInt()
		(findCachedView(ViewIds.text_title_cover_landscape) as DecoratorTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
		(findCachedView(ViewIds.text_duration_cover_landscape) as DecoratorTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, releaseDateSize.toFloat())
	}

	///
	/// Utils
	///
	fun findCachedView(@IdRes id: Int): View?
	{
		if (viewCache == null) viewCache = HashMap()
		// A null entry, from the first lookup or a failed one, causes findViewById to run again.
		if (viewCache!![id] == null)
		{
			viewCache!![id] = findViewById(id)
		}

		return viewCache!![id]
	}

}
