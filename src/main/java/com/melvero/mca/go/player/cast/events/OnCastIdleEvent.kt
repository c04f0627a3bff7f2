/*
 * Holds one integer idle reason, which generated equals and hashCode compare by value.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastIdleEvent(val idleReason: Int)
