package com.melvero.mca.go.common.widgets.viewpagers.listener;

/**
 * Swipes that a SmoothScrollViewPager hands on; each returns whether it consumed the touch.
 */
public interface PagerGestureListener {

    boolean onHorizontalSwipe();

    boolean onSwipeUp();

    boolean onSwipeDown();
}
