/*
 * Carries one playback position in milliseconds, compared by value in equals.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastStreamProgress(val currentTimeMs: Long)
