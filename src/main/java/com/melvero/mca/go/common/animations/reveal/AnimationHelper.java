/*
 * Runs a circular reveal from a trigger view over a target view. of() wraps the trigger in a
 * Builder, whose overlay and listener may be set before open or close. Both directions compute the
 * circle the same way and differ only in which end of the animation changes visibility. The
 * overlay and listener are read when the animation starts and ends, not when it is created.
 */
package com.melvero.mca.go.common.animations.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Opens a view as a circle growing from the view that was touched, and closes it back into it,
 * showing an overlay behind it while it is open.
 */
public final class AnimationHelper {

    public interface Listener {
        void onStart();

        void onEnd();
    }

    private AnimationHelper() {
    }

    public static Builder of(View trigger) {
        return new Builder(trigger);
    }

    public static final class Builder {
        private final View trigger;
        public View overlay;
        public Listener listener;

        Builder(View trigger) {
            this.trigger = trigger;
        }

        public void open(View target) {
            reveal(target, true);
        }

        public void close(View target) {
            reveal(target, false);
        }

        private void reveal(final View target, final boolean open) {
            int[] from = new int[2];
            int[] to = new int[2];
            // Both positions are window coordinates, so subtracting the target's gives the centre
            // in the target's own coordinates, as createCircularReveal expects.
            trigger.getLocationInWindow(from);
            target.getLocationInWindow(to);
            // The circle is centred on the trigger and reaches the farthest corner of the target.
            int cx = from[0] + trigger.getWidth() / 2 - to[0];
            int cy = from[1] + trigger.getHeight() / 2 - to[1];
            // Example: a trigger centre at (100, 50) inside a 400×300 target gives hypot(300, 250)
            // ≈ 390.5.
            float radius = (float) Math.hypot(Math.max(cx, target.getWidth() - cx), Math.max(cy, target.getHeight() - cy));

            Animator animator = ViewAnimationUtils.createCircularReveal(target, cx, cy, open ? 0 : radius, open ? radius : 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Opening shows the target at the start so the growing circle is visible;
                    // closing hides it only at the end, once the circle has shrunk.
                    if (open) {
                        target.setVisibility(View.VISIBLE);
                        setVisibility(overlay, View.VISIBLE);
                        trigger.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) listener.onStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!open) {
                        target.setVisibility(View.INVISIBLE);
                        setVisibility(overlay, View.GONE);
                        trigger.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) listener.onEnd();
                }
            });
            animator.start();
        }

        private static void setVisibility(View view, int visibility) {
            if (view != null) view.setVisibility(visibility);
        }
    }
}
