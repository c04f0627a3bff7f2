/*
 * Animation listener that, when the animation ends, detaches it from the view and then runs the
 * optional end callback.
 */
package com.melvero.mca.go.utils

import android.view.View
import android.view.animation.Animation

internal class ViewAnimationListener (
    private val view: View,
    private val endAction: (() -> Unit)?
) : Animation.AnimationListener {

    private var startAction: (() -> Unit)? = null

    override fun onAnimationStart(animation: Animation?) {
        startAction?.invoke()
    }

    override fun onAnimationEnd(animation: Animation?) {
        // Clearing first leaves view.animation null, so a later running-animation check on this
        // view lets a new animation start.
        view.clearAnimation()
        endAction?.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
