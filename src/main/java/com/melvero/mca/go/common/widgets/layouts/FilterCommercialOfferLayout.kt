package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Adds no behaviour; every constructor forwards straight to ConstraintLayout.
 */
class FilterCommercialOfferLayout : ConstraintLayout {
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
	constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)
	constructor(context: Context?): super(context)
}
