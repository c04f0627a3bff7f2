/*
 * Pairs progress with duration in milliseconds, and because durationMs is a var, changing it
 * alters hashCode.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastProgressEvent(val progressMs: Long, var durationMs: Long)
