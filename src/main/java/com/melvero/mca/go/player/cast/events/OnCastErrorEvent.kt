/*
 * Wraps a nullable message, and generated equals compares it by value, null included.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastErrorEvent(val message: String?)
