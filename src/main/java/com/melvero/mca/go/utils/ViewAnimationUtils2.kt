package com.melvero.mca.go.utils

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.annotation.AnimRes
import cl.movistarplay.R

/**
 * Utility class to manage animations on views.
 */
object ViewAnimationUtils2 {

    /**
     * Applies a [LayoutAnimationController] to the [ViewGroup] to animate its children.
     *
     * If the view is not already visible and is not currently animating, configures a
     * [LayoutAnimationController] using the `slide_up_fade_in` animation resource and applies
     * it as the layout animation for the view group. The view group is also shown immediately.
     *
     * @param this The [ViewGroup] whose children will be animated.
     * @param T The type of the ViewGroup.
     *
     */
    fun <T : ViewGroup>T.applyLayoutAnimation() {
        // Skipped when the group is already visible or still animating, so repeated calls don't
        // restart the children's animation.
        if (!isVisible && !hasRunningAnimation()) {
            show()
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_fade_in)
            // The 0.5f delay is a fraction of the animation duration: with a 300 ms animation,
            // each child starts 150 ms after the previous one.
            layoutAnimation = LayoutAnimationController(animation, 0.5f)
        }
    }

    /**
     * Slides the view down and makes it visible with a fade-in animation.
     * If the view is already visible or has a running animation, calls the provided action without animating.
     *
     * @param view The [View] to animate.
     * @param action Optional callback to execute after the animation ends.
     */
    fun slideDownFadeIn(view: View, action: (() -> Unit)?) {
        view.startAnimationWithOffset(R.anim.slide_down_fade_in, action = action)
    }

    fun fadeOutAndHide(progressBar: View) {
        if (progressBar.isVisible) {
            progressBar.animateVisibility(R.anim.d2p_progress_fade_out_animation, View.GONE)
            progressBar.hide()
        }
    }

    /**
     * Checks if the [View] has a running animation.
     *
     * @return `true` if the animation is running, `false` otherwise.
     */
    private fun View.hasRunningAnimation() = this.animation?.isInitialized ?: false

    /**
     * Animates the visibility of a [View] using a specified animation resource and visibility state.
     *
     * This function loads the given animation resource, applies it to the provided [View], and
     * sets the view's visibility to the specified value (`View.VISIBLE`, `View.INVISIBLE`, or `View.GONE`)
     * when the animation completes.
     *
     * @param anim The animation resource ID to apply.
     * @param visibility The visibility to set after the animation ends (`View.VISIBLE`, `View.INVISIBLE`, or `View.GONE`).
     */
    fun View.animateVisibility(anim: Int, visibility: Int) {
        val animation = AnimationUtils.loadAnimation(context, anim)
        // fillAfter holds the last frame until the end listener clears it and applies the target
        // visibility.
        animation.fillAfter = true

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(p0: Animation?) {
                clearAnimation()
                this@animateVisibility.visibility = visibility
            }

            override fun onAnimationRepeat(p0: Animation?) {}
            override fun onAnimationStart(p0: Animation?) {}
        })
        // The view is shown first so the animation is drawn even when the target visibility is
        // GONE or INVISIBLE.
        show()
        startAnimation(animation)
    }

    /**
     * Fades in a view with custom configuration.
     * Supports functional composition via lambdas.
     */
    fun View.fadeIn(
        duration: Long? = null,
        action: (() -> Unit)? = null
    ) {
        fadeInWithDuration(duration, action)
    }

    private fun View.fadeInWithDuration(
        duration: Long? = null,
        action: (() -> Unit)? = null
    ) {
        startAnimationWithOffset(
            anim = R.anim.fade_in,
            duration = duration,
            offset = 0,
            action = action
        )
    }

    /**
     * Slides up from bottom + fades in in a single animation.
     */
    fun View.slideUpFadeIn(
        delay: Long = 0,
        duration: Long? = null,
        action: (() -> Unit)? = null
    ) {
        slideUpWithOffset(delay, duration, action)
    }

    private fun View.slideUpWithOffset(
        delay: Long = 0,
        duration: Long? = null,
        action: (() -> Unit)? = null
    ) {
        startAnimationWithOffset(
            anim = R.anim.slide_up_fade_in,
            duration = duration,
            offset = delay,
            action = action
        )
    }

    /**
     * Animates multiple views in sequence (one starts when the previous ends).
     * Each view fades in sequentially.
     */
    fun animateSequence(
        views: List<View>,
        onAllComplete: (() -> Unit)? = null
    ) {
        animateListSequence(views, onAllComplete)
    }

    private fun animateListSequence(views: List<View>, onAllComplete: (() -> Unit)?) {
        // An empty list ends the recursion. onAllComplete runs once after the last fade-in, or
        // right away when views is empty.
        views.firstOrNull()?.fadeIn {
            animateSequence(views.drop(1), onAllComplete)
        } ?: onAllComplete?.invoke()
    }

    /**
     * Animates views with slide_up_fade_in and custom duration in sequence.
     * Allows specifying individual durations for each view.
     */
    fun animateStaggered(
        views: List<View>,
        delayBetweenViews: Long = 0,
        delays: List<Long>? = null,
        onAllComplete: (() -> Unit)? = null
    ) {
        animateStaggeredImpl(
            views,
            delayBetweenViews,
            delays,
            onAllComplete
        )
    }

    private fun animateStaggeredImpl(
        views: List<View>,
        delayBetweenViews: Long,
        delays: List<Long>?,
        onAllComplete: (() -> Unit)?
    ) {
        // An empty list completes immediately with onAllComplete.
        val currentView = views.firstOrNull() ?: run {
            onAllComplete?.invoke()
            return
        }

        // An already visible view stops the chain: later views are not animated and onAllComplete
        // is not called.
        if (currentView.isVisible) return

        currentView.slideUpFadeIn(
            delay = delayBetweenViews,
            duration = if (!delays.isNullOrEmpty()) delays.first() else null
        ) {
            // Only the first view waits delayBetweenViews; the rest get 0 and start when the
            // previous one ends, each taking the next entry of delays. For views a, b, c with
            // delays 200 and 300, a runs 200 ms, b 300 ms and c keeps the resource duration.
            animateStaggered(
                views.drop(1),
                0,
                delays?.drop(1),
                onAllComplete
            )
        }
    }

    /**
     * Helper to start animations with an optional duration and a start offset.
     */
    private fun View.startAnimationWithOffset(
        @AnimRes anim: Int,
        duration: Long? = null,
        offset: Long = 0,
        action: (() -> Unit)? = null
    ) {
        // A visible or animating view is not animated again, but action still runs, so sequences
        // built on this keep advancing.
        if (!isVisible && !hasRunningAnimation()) {
            show()
            AnimationUtils.loadAnimation(context, anim).apply {
                // The listener clears the animation on end, then runs action.
                setAnimationListener(ViewAnimationListener(this@startAnimationWithOffset, action))
                // A null duration keeps the duration defined in the animation resource.
                duration?.let { this.duration = it }
                startOffset = offset
            }.let { startAnimation(it) }
        } else {
            action?.invoke()
        }
    }
}
