/*
 * Detects horizontal swipes on a view and reports them through overridable hooks. The instance is
 * set as a view's OnTouchListener, forwards every touch event to a GestureDetector, and an inner
 * listener classifies each fling by its dominant axis. A horizontal fling past both thresholds
 * calls onSwipeRight or onSwipeLeft; a qualifying vertical fling is consumed without a callback.
 */
package com.melvero.mca.go.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import kotlin.math.abs

open class SwipeListener(context: Context) : OnTouchListener {
    companion object {
        /**
         * Thresholds in pixels and pixels per second, shared by every instance.
         */
        private var minDistance = 100

        private var minVelocity = 100
    }

    private val gestureDetector: GestureDetector = GestureDetector(context, SwipeGestureListener())

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(motionEvent)
    }

    private inner class SwipeGestureListener : SimpleOnGestureListener() {
        /**
         * Consuming the down event keeps the view receiving the rest of the gesture, without which
         * no fling would be detected.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(motionEvent1: MotionEvent, motionEvent2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            try {
                val distanceY: Float = motionEvent2.y - motionEvent1.y
                val distanceX: Float = motionEvent2.x - motionEvent1.x
                // The larger displacement picks the axis, e.g. dx 150 and dy 40 is horizontal, and
                // with velocityX above 100 and dx positive it is a right swipe.
                if (abs(distanceX) > abs(distanceY)) {
                    if (abs(distanceX) > minDistance && abs(velocityX) > minVelocity) {
                        if (distanceX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        return true
                    }
                } else {
                    // Vertical flings are consumed but trigger no hook.
                    if (abs(distanceY) > minDistance && abs(velocityY) > minVelocity) {
                        return true
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            // Returning false leaves flings below either threshold unconsumed.
            return false
        }
    }

    /**
     * Subclasses override these; by default swipes do nothing.
     */
    open fun onSwipeRight() {}
    open fun onSwipeLeft() {}
}
