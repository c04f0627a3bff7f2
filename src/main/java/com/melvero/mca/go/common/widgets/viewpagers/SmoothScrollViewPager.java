/*
 * ViewPager that slows programmatic page changes, can block paging, and can turn finished swipes
 * into callbacks. On construction it uses reflection to replace the pager's internal scroller with
 * one whose duration can be scaled, and setCurrentItem runs with factor 3.5 and then restores 1.
 * Touch handling does nothing until paging is enabled; with a gesture listener set, each finger
 * lift is measured against its touch-down point and reported as a horizontal, upward or downward
 * swipe. The last known page comes from both setCurrentItem and scroll callbacks, so
 * setFromCurrentItem can jump back to it.
 */
package com.melvero.mca.go.common.widgets.viewpagers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.melvero.mca.go.common.animations.DurationScroller;
import com.melvero.mca.go.common.widgets.viewpagers.listener.PagerGestureListener;

import java.lang.reflect.Field;

public class SmoothScrollViewPager extends ViewPager {
    private static final String TAG = "SmoothScrollViewPager";
    private float touchStartX;
    private float touchStartY;

    /**
     * Off by default, so the pager ignores touches until setPagingEnabled(true).
     */
    private boolean pagingEnabled = false;
    private DurationScroller scroller = null;
    private PagerGestureListener gestureListener;
    private int currentPosition = 0;

    public SmoothScrollViewPager(Context context) {
        super(context);
        initScroller();
    }

    public SmoothScrollViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        initScroller();
    }

    /**
     * Reads ViewPager's private scroller field and its shared interpolator, then installs a
     * scalable scroller with that interpolator so that only the duration differs from the default.
     * If reflection fails before the new scroller is built, this.scroller stays null and
     * setScrollDurationFactor does nothing.
     */
    private void initScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            this.scroller = new DurationScroller(getContext(), (Interpolator)interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception e) {
            // keep the default scroller if the fields cannot be accessed
        }
    }

    public void setPagingEnabled(boolean enabled){
        pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
    	// The factor is raised only for this call and set back to 1 right after, so user swipes
    	// keep the normal speed.
    	setScrollDurationFactor(3.5);
        super.setCurrentItem(item);
        currentPosition = item;
        setScrollDurationFactor(1);
    }

    /**
     * Returns to the last recorded page through the base class directly, so no slow-down factor is
     * applied.
     */
    public void setFromCurrentItem(){
        super.setCurrentItem(currentPosition);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            // An empty pager does not intercept touches, leaving them to its children.
            if (getCurrentItem() == 0 && getChildCount() == 0) return false;
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!pagingEnabled) return false;
        if (getCurrentItem() == 0 && getChildCount() == 0) return false;
        // Without a gesture listener the base class handles touches as usual.
        if (gestureListener == null) return super.onTouchEvent(motionEvent);

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = motionEvent.getX();
                touchStartY = motionEvent.getY();

                break;
            case MotionEvent.ACTION_UP:
                final float touchEndX = motionEvent.getX();
                final float touchEndY = motionEvent.getY();

                // Deltas are start minus end, so a positive deltaY means the finger moved up; for
                // example, down at y 400 and up at y 250 gives deltaY 150, above the 75-pixel
                // threshold, so onSwipeUp is reported.
                final float deltaY = touchStartY - touchEndY;
                final float deltaX = touchStartX - touchEndX;

                // Horizontal wins only when it is the larger movement and over 75 pixels;
                // otherwise a vertical move over 75 pixels counts. The listener's return value
                // becomes this method's result, and the base class does not see that up event.
                if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 75) {
                    return gestureListener.onHorizontalSwipe();
                } else if (Math.abs(deltaY) > 75) {
                    if (deltaY < 0) {
                        touchStartY = 0;
                        return gestureListener.onSwipeDown();
                    } else if (deltaY > 0) {
                        touchStartY = 0;
                        return gestureListener.onSwipeUp();
                    }
                }
                break;
        }

        // Moves below the thresholds, and every other action, go on to the base class so normal
        // dragging still works.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) scroller.scrollDurationFactor = scrollFactor;
    }

    public void setViewPagerOnGestureListener(PagerGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Keeps currentPosition in step with user scrolling, so setFromCurrentItem returns to the
        // page last scrolled to.
        currentPosition = position;
    }
}
