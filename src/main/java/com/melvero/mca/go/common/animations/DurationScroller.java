/*
 * Scales the duration of each scroll started through the five-argument startScroll by one factor,
 * leaving start and distance as given.
 */
package com.melvero.mca.go.common.animations;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls last scrollDurationFactor times as long as asked.
 */
public class DurationScroller extends Scroller {

    public double scrollDurationFactor = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is cut to whole milliseconds: 250 × 1.5 gives 375, 250 × 0.3 gives 75.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
    }
}
