/*
 * Linear layout that shows a detail label with an icon, text and background, styled for rental
 * (TVOD) or subscription (SVOD). The layout is inflated and the label font is set at construction.
 * setState then picks colors, the drawable and the string for the chosen type. Child views come
 * from a lazily filled id-to-view cache.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat

import cl.movistarplay.R

import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils

import java.util.HashMap

class AuraLabelDetailLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr)
{
	/**
	 * Maps view id to the found child; it is created on the first lookup.
	 */
	private var viewCache: HashMap<Int, View?>? = null

	/**
	 * Inflates the layout attached to this view, so its children can be found with findViewById,
	 * then sets the italic font on the label text.
	 */
	init
	{
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.widget_aura_label_detail, this, true)



		(findCachedView(ViewIds.aura_text_label) as DecoratorTextView).typeface = ResourcesCompat.getFont(context, R.font.opensans_italic)
	}

	/**
	 * Each case applies the same tint color to the icon and the text, and a separate color to the
	 * container background; the resources are the only difference between the two cases.
	 */
	fun setState(type:LabelType)
	{
		when (type)
		{
			LabelType.TVOD ->
			{
				val color = ContextCompat.getColor(context, R.color.aura_tvod_tint)
				// The tint list is a single color, so the icon keeps that tint in every state.
				ImageViewCompat.setImageTintList(findCachedView(ViewIds.aura_image_label) as ImageView, ColorStateList.valueOf(color))

				(findCachedView(ViewIds.aura_image_label) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.ic_detail_rent, null))
				(findCachedView(ViewIds.aura_text_label) as DecoratorTextView).text = ViewUtils.getResourceString(this, R.string.aura_detail_tvod_label)
				(findCachedView(ViewIds.aura_text_label) as DecoratorTextView).setTextColor(color)

				(findCachedView(ViewIds.container_label) as LinearLayout).setBackgroundColor(ContextCompat.getColor(context, R.color.tvod))
			}
			LabelType.SVOD ->
			{
				val color = ContextCompat.getColor(context, R.color.aura_svod_tint)
				ImageViewCompat.setImageTintList(findCachedView(ViewIds.aura_image_label) as ImageView, ColorStateList.valueOf(color))

				(findCachedView(ViewIds.aura_image_label) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.ic_subscriptions, null))
				(findCachedView(ViewIds.aura_text_label) as DecoratorTextView).text = ViewUtils.getResourceString(this, R.string.aura_detail_svod_label)
				(findCachedView(ViewIds.aura_text_label) as DecoratorTextView).setTextColor(color)

				(findCachedView(ViewIds.container_label) as LinearLayout).setBackgroundColor(ContextCompat.getColor(context, R.color.subscription))
			}
		}
	}

	private fun findCachedView(@IdRes id: Int): View?
	{
		if (viewCache == null) viewCache = HashMap()
		// A lookup that finds nothing is stored as null and repeated on the next call.
		if (viewCache!![id] == null)
		{
			viewCache!![id] = findViewById(id)
		}

		return viewCache!![id]
	}

	enum class LabelType {SVOD, TVOD}
}
