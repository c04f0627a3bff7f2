package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Every constructor forwards straight to ConstraintLayout; ViewPagerActivity looks its labels up
 * through findCachedViewById.
 */
class FilterCommercialOfferLayout : ConstraintLayout {
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
	constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)
	constructor(context: Context?): super(context)

	fun findCachedViewById(id: Int): View? = findViewById(id)
}
