/*
 * Aura button that inflates its own Lottie image and hands it to the base layout as the animation
 * target, so the queued playback in the base class drives this image. Backgrounds set on the
 * button go to the inner image and are remembered, and setAuraEnabled swaps between that saved
 * drawable and a disabled one. Padding starts from a dimension resource and can be overridden by a
 * layout attribute. It is applied to the image only once the view is attached.
 */
package com.melvero.mca.go.aura.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import cl.movistarplay.R
import com.airbnb.lottie.LottieAnimationView
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.aura.voice.AuraAnimations

class AuraButton @JvmOverloads constructor(context: Context,
                                           attributeSet: AttributeSet? = null,
                                           defStyleAttribute: Int = 0,
                                           defStyleRes: Int = 0)
    : AuraButtonAnimationLayout(context, attributeSet, defStyleAttribute, defStyleRes) {

    companion object {
        private const val MAX_TRANSLATION_Z = 19f
        private const val MAX_ELEVATION = 19f
    }

    private val auraImage: LottieAnimationView
    private var auraEnabled = false
    private var savedBackground: Drawable? = null

    /**
     * This is the default; the constructor replaces it when the layout sets the styleable's
     * padding attribute.
     */
    private var padding = resources.getDimensionPixelSize(R.dimen.aura_button_padding)

    init {
        val appContext = context.applicationContext
        AuraAnimations.loadAnimations(appContext);

        val view: View = LayoutInflater.from(context).inflate(
            R.layout.widget_aura_button,
            this,
            true)

        auraImage = view.findViewById(R.id.aura_image)

        animationView = auraImage
        translationZ = MAX_TRANSLATION_Z
        elevation = MAX_ELEVATION

        val ta = context.theme.obtainStyledAttributes(attributeSet, AppResources.Styleables.AuraButton, 0, 0)
        try {
            // Index 0: the padding attribute of the AuraButton styleable
            padding = ta.getDimensionPixelSize(0, padding)
        } finally {
            ta.recycle()
        }


    }

    /**
     * Only records the flag and leaves the background untouched, unlike setAuraEnabled.
     */
    fun setMIsAuraEnabled(auraEnabled : Boolean){
        this.auraEnabled = auraEnabled
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        auraImage.setPadding(padding,padding,padding,padding)
        forceLayout()
    }

    /**
     * If no background was ever set, enabling clears the image background, because savedBackground
     * is still null.
     */
    fun setAuraEnabled(isEnabled : Boolean){
        auraEnabled = isEnabled
        when(isEnabled){
            true -> auraImage.background = savedBackground
            false -> auraImage.background = resources.getDrawable(R.drawable.drawable_aura_icon_disabled,null)
        }
    }

    override fun setBackground(background: Drawable?) {
        // The base constructor can call this before auraImage is assigned.
        @Suppress("SENSELESS_COMPARISON")
        if (auraImage == null) return
        // A null background is ignored, so the previously saved drawable stays.
        background?.let {
            auraImage.background = it
            savedBackground = it
        }
    }
}
