/*
 * Supplies rounded drawables for the primary, secondary and disabled backgrounds by overriding
 * ButtonLayout's three background getters; each constructor forwards unchanged to ButtonLayout.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import cl.movistarplay.R

class RoundedButtonLayout : ButtonLayout {
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
	constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)
	constructor(context: Context?): super(context)

	override fun getPrimaryButtonBackground() = R.drawable.background_primary_button_rounded
	override fun getSecondaryButtonBackground() = R.drawable.background_secondary_button_rounded
	override fun getDisabledButtonBackground() = R.drawable.background_button_disabled_rounded
}
