/*
 * One playback request for an aura view: the composition, looping, a progress window as 0..1
 * fractions, the speed, and an optional callback run when it ends.
 */
package com.melvero.mca.go.aura.customviews

import com.melvero.mca.go.aura.voice.AuraAnimations

data class AuraButtonAnimation(val composition: AuraAnimations.AnimationKey,
                               val loop: Boolean = false,
                               val start: Float = 0f,
                               val end: Float = 1f,
                               val speed: Float = 1f,
                               val onComplete: (() -> Unit)? = null)
