/*
 * Both properties are private, so outside code sees them only through equals, hashCode and
 * toString.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastUpdating(private val type: String?, private val id: Long)
