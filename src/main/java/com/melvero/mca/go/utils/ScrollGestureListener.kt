/*
 * Gesture listener that reports downward finger drags to onScrollUp without consuming the scroll.
 */
package com.melvero.mca.go.utils

import android.view.GestureDetector
import android.view.MotionEvent

class ScrollGestureListener(
  private val onScrollUp: () -> Unit
) : GestureDetector.SimpleOnGestureListener() {

  companion object

  private val scrollThreshold = -5.0f

  override fun onScroll(
    e1: MotionEvent?,
    e2: MotionEvent?,
    distanceX: Float,
    distanceY: Float
  ): Boolean {
    // distanceY is the previous Y minus the new Y, so a value below -5 means the finger moved over
    // 5 px down since the last event; a long drag fires the callback many times.
    if (distanceY < scrollThreshold) {
      onScrollUp()
    }
    return super.onScroll(e1, e2, distanceX, distanceY)
  }
}
