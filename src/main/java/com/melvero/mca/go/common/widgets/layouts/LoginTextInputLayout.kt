/*
 * Restyles the error label each time setError runs. After the superclass has set the error, it
 * finds the Material error TextView by R.id.textinput_error and gives it a dark blended
 * background, full width and fixed padding. If that view cannot be found, nothing is restyled.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import cl.movistarplay.R
import com.google.android.material.textfield.TextInputLayout

class LoginTextInputLayout : TextInputLayout {

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	override fun setError(error: CharSequence?) {
		super.setError(error)

		val warningView = findViewById<TextView>(R.id.textinput_error)
		if (warningView != null) {
			val blackColor = ContextCompat.getColor(warningView.getContext(), R.color.black)
			val blurredBackground = ContextCompat.getColor(warningView.getContext(), R.color.background_activity_login_error)
			// A ratio of 0.2 keeps 80% of black and takes 20% of the error background colour.
			val blendColor = ColorUtils.blendARGB(blackColor, blurredBackground, 0.2f)
			warningView.setBackgroundColor(blendColor)

			val paramsLayout = warningView.layoutParams
			paramsLayout.width = LayoutParams.MATCH_PARENT
			paramsLayout.height = LayoutParams.WRAP_CONTENT

			warningView.setPadding(20, 15, 20, 15)
		}
	}
}
