package com.melvero.mca.go.aura.voice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.view.ViewAnimationUtils
import androidx.annotation.RawRes
import cl.movistarplay.R
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import kotlin.math.hypot

/**
 * The Aura button's Lottie animations, loaded once from res/raw, and the circular reveal and hide
 * of the Aura screen from the point it was opened at.
 */
object AuraAnimations {

    enum class AnimationKey(@RawRes val resource: Int) {
        AURATOCROSS(R.raw.aura_to_cross),
        MICTOAURA(R.raw.aura_mic_to_aura),
        AURATOMIC(R.raw.aura_to_mic),
        LISTENING(R.raw.aura_listening),
        THINKING(R.raw.aura_thinking)
    }

    private val compositions = mutableMapOf<AnimationKey, LottieComposition>()

    fun loadAnimations(context: Context) {
        AnimationKey.values().filter { it !in compositions }.forEach { key ->
            LottieCompositionFactory.fromRawResSync(context, key.resource).value?.let { compositions[key] = it }
        }
    }

    fun getAnimation(key: AnimationKey): LottieComposition? = compositions[key]

    /**
     * Grows the view from a circle of the radius at (x, y) to the whole view.
     */
    fun circularReveal(view: View, x: Int, y: Int, radius: Int, onEnd: () -> Unit) {
        view.visibility = View.VISIBLE
        ViewAnimationUtils.createCircularReveal(view, x, y, radius.toFloat(), fullRadius(view)).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) = onEnd()
            })
            start()
        }
    }

    /**
     * Shrinks the view to a circle of the radius at (x, y); it stays visible only if asked.
     */
    fun circularHide(view: View, x: Int, y: Int, radius: Int, keepVisible: Boolean, onStart: () -> Unit, onEnd: () -> Unit) {
        ViewAnimationUtils.createCircularReveal(view, x, y, fullRadius(view), radius.toFloat()).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) = onStart()

                override fun onAnimationEnd(animation: Animator?) {
                    if (!keepVisible) view.visibility = View.INVISIBLE
                    onEnd()
                }
            })
            start()
        }
    }

    private fun fullRadius(view: View) = hypot(view.width.toDouble(), view.height.toDouble()).toFloat()
}
