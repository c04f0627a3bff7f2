/*
 * Smaller aura view that loads the shared animations, inflates its own Lottie image into itself
 * and registers it as the animation target, so the base layout's queued playback drives it. Unlike
 * AuraButton, it has no padding, background or enabled handling.
 */
package com.melvero.mca.go.aura.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import cl.movistarplay.R
import com.melvero.mca.go.aura.voice.AuraAnimations

class AuraIcon @JvmOverloads constructor(context: Context,
                                         attributeSet: AttributeSet? = null,
                                         defStyleAttribute: Int = 0)
    : AuraButtonAnimationLayout(context, attributeSet, defStyleAttribute) {

    companion object {
        private const val MAX_TRANSLATION_Z = 19f
        private const val MAX_ELEVATION = 19f
    }

    init {
        val appContext = context.applicationContext
        AuraAnimations.loadAnimations(appContext);

        val view: View = LayoutInflater.from(context).inflate(
            R.layout.widget_aura_icon,
            this,
            true)

        animationView = view.findViewById(R.id.aura_image)
        translationZ = MAX_TRANSLATION_Z
        elevation = MAX_ELEVATION
    }
}
