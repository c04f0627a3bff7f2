/*
 * Wraps a single integer state, which the generated equals compares by value.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastStateChangedEvent(val newState: Int)
