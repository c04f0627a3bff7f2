/*
 * Reacts to the end of one Lottie playback on an aura layout. It detaches itself and restores the
 * full 0..1 progress range. It then starts the next queued animation if there is one, and runs the
 * ended animation's callback.
 */
package com.melvero.mca.go.aura.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.airbnb.lottie.LottieAnimationView

class AnimationEndListener(private val animationView: LottieAnimationView,
                            private val layout: AuraButtonAnimationLayout,
                            private val endedAnimation: AuraButtonAnimation)
    : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        animation?.removeListener(this)
        animationView.setMinAndMaxProgress(0f, 1f)
        if (layout.animationQueue.isNotEmpty()) {
            layout.playAuraAnimation(null)
        }
        endedAnimation.onComplete?.let { it.invoke() }
    }
}
