/*
 * A nested scroll view that can pass its touch events to an optional gesture detector, which
 * callers set through the public property.
 */
package com.melvero.mca.go.common.widgets.scrolls

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

class GestureNestedScrollView : NestedScrollView {

    var gestureDetector: GestureDetector? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With a detector set, its result is returned and super is skipped, so the view no longer
        // scrolls on drag by itself.
        gestureDetector?.let { return it.onTouchEvent(ev) }
        return super.onTouchEvent(ev)
    }

}
