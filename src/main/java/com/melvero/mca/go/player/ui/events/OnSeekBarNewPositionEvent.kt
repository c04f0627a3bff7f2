/*
 * Carries one integer seek-bar progress value, compared by value in equals.
 */
package com.melvero.mca.go.player.ui.events

data class OnSeekBarNewPositionEvent(val progress: Int)
