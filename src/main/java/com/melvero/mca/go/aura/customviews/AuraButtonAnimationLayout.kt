/*
 * Plays Lottie aura animations on one view through a first-in, first-out queue. The companion
 * helpers set auraActive and build an AuraButtonAnimation. playAuraAnimation then either starts it
 * at once or, if the view is animating while aura is active, queues it and stops the current loop
 * so the queue advances at the next end. Each started animation gets an AnimationEndListener,
 * which resets the range and pulls the next queued entry. Subclasses must assign animationView;
 * until they do, requests are dropped.
 */
package com.melvero.mca.go.aura.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.melvero.mca.go.aura.voice.AuraAnimations
import com.melvero.mca.go.aura.voice.AuraAnimations.AnimationKey.AURATOCROSS
import com.melvero.mca.go.aura.voice.AuraAnimations.AnimationKey.AURATOMIC
import com.melvero.mca.go.aura.voice.AuraAnimations.AnimationKey.LISTENING
import com.melvero.mca.go.aura.voice.AuraAnimations.AnimationKey.MICTOAURA
import com.melvero.mca.go.aura.voice.AuraAnimations.AnimationKey.THINKING

abstract class AuraButtonAnimationLayout @JvmOverloads constructor(context: Context,
                                                                   attributeSet: AttributeSet? = null,
                                                                   defStyleAttribute: Int = 0,
                                                                   defStyleRes: Int = 0)
    : FrameLayout(context, attributeSet, defStyleAttribute, defStyleRes) {

    var animationView: LottieAnimationView? = null
    var auraActive = false
    /**
     * Pending animations in play order; AnimationEndListener reads it and playAuraToMic empties
     * it.
     */
    internal val animationQueue: MutableList<AuraButtonAnimation> = mutableListOf()
    /**
     * The end listener of the animation now running, kept so that the next start can detach it.
     */
    private var animationEndListener: Animator.AnimatorListener? = null

    companion object {
        /**
         * Plays only the first half of the cross transition, from progress 0 to 0.5.
         */
        fun playAuraToCross(auraButton: AuraButtonAnimationLayout) {
            auraButton.playAuraAnimation(
                AuraButtonAnimation(
                    composition = AURATOCROSS,
                    end = 0.50f
                )
            )
        }

        fun playAuraToCrossReverse(auraButton: AuraButtonAnimationLayout) {
            auraButton.playAuraAnimation(
                AuraButtonAnimation(
                    composition = AURATOCROSS,
                    start = 0.50f
                )
            )
        }

        fun playMicToAura(auraButton: AuraButtonAnimationLayout) {
            auraButton.auraActive = true
            auraButton.playAuraAnimation(
                AuraButtonAnimation(
                    composition = MICTOAURA
                )
            )
        }

        /**
         * Marks aura inactive and drops pending entries, so the request below skips the queue and
         * replaces whatever is playing at once.
         */
        fun playAuraToMic(auraButton: AuraButtonAnimationLayout) {
            auraButton.auraActive = false
            auraButton.animationQueue.clear()
            auraButton.playAuraAnimation(
                AuraButtonAnimation(
                    composition = AURATOMIC
                )
            )
        }

        /**
         * The queue is kept here, but with auraActive false the request still starts immediately,
         * from 55% progress.
         */
        fun playAuraToMicFromMid(auraButton: AuraButtonAnimationLayout) {
            auraButton.auraActive = false
            auraButton.playAuraAnimation(
                AuraButtonAnimation(
                    composition = AURATOMIC,
                    start = 0.55f
                )
            )
        }

        /**
         * auraActive is set first, so if MICTOAURA is still running, LISTENING is queued, starts
         * when MICTOAURA ends, and then loops.
         */
        fun playListening(auraButton: AuraButtonAnimationLayout) {
            auraButton.auraActive = true
            auraButton.playAuraAnimation(
                AuraButtonAnimation(
                    composition = LISTENING,
                    loop = true
                )
            )
        }

        fun playThinking(auraButton: AuraButtonAnimationLayout) {
            auraButton.auraActive = true
            auraButton.playAuraAnimation(
                AuraButtonAnimation(
                    composition = THINKING,
                    loop = true
                )
            )
        }
    }

    /**
     * A null argument means take the head of the queue; with an empty queue the call does nothing.
     */
    internal fun playAuraAnimation(animation: AuraButtonAnimation?) {
        (animation ?: when (animationQueue.isEmpty()) {
            true -> return
            false -> animationQueue.removeAt(0)
        }).also { newAnimation ->
            animationView?.let { view ->
                if (view.isAnimating && auraActive) {
                    animationQueue += newAnimation
                    // Turning looping off lets a looping animation such as LISTENING reach its
                    // end, which fires the listener below.
                    view.loop(false)
                    view.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            animation?.removeListener(this)
                            playAuraAnimation(null)
                        }
                    })
                } else {
                    // If the composition is not found, the view keeps its current one but still
                    // gets the new range, speed and looping.
                    AuraAnimations.getAnimation(newAnimation.composition)?.let {
                        view.setComposition(it)
                    }
                    view.loop(newAnimation.loop)
                    view.setMinAndMaxProgress(newAnimation.start, newAnimation.end)
                    view.setProgress(newAnimation.start)
                    view.setSpeed(newAnimation.speed)
                    // Detaching the previous end listener stops an interrupted animation from
                    // later advancing the queue or running its callback.
                    animationEndListener?.let { view.removeAnimatorListener(it) }
                    animationEndListener = AnimationEndListener(view, this, newAnimation).also {
                        view.addAnimatorListener(it)
                    }
                    view.playAnimation()
                }
            }
        }
    }
}
