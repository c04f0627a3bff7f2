/*
 * Builds a term row by inflating its layout into this LinearLayout and applying the icon and text
 * from its XML attributes once, during construction. Nothing changes the fields afterwards, so the
 * row keeps showing what the attributes gave at creation. Without an icon attribute the icon is
 * hidden, and without text the label is empty.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

class TermItemLayout : LinearLayout {

	/**
	 * -1 marks that no icon resource was given.
	 */
	private var iconResourceId = -1
	private var text = ""

	constructor(context: Context) : super(context) {
		initAttributes(context, null)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initAttributes(context, attrs)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		initAttributes(context, attrs)
	}

	private fun initAttributes(context: Context, attrs: AttributeSet?) {
		val layoutInflater = LayoutInflater.from(context)

		layoutInflater.inflate(R.layout.widget_aura_term_item, this)

		val attributes = context.theme.obtainStyledAttributes(attrs, AppResources.Styleables.TermItemLayout, 0, 0)
		try {
			// Styleable index 0 holds the icon resource, index 1 the text
			iconResourceId = attributes.getResourceId(0, -1)
			text = attributes.getString(1) ?: ""
		}
		finally {
			// Recycling in finally returns the TypedArray even when reading an attribute throws.
			attributes.recycle()
		}

		val icon = findViewById<ImageView>(AppResources.ViewIds.term_icon)
		if (iconResourceId != -1) {
			icon.setImageDrawable(icon.resources.getDrawable(iconResourceId, null))
		}
		else {
			icon.visibility = View.GONE
		}
		val termTextView = findViewById<DecoratorTextView>(AppResources.ViewIds.term_text)
		termTextView.text = if (text.isNullOrEmpty()) "" else text
	}
}
