/*
 * Wraps a nullable warning message that generated equals compares by value.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastWarningEvent(val message: String?)
