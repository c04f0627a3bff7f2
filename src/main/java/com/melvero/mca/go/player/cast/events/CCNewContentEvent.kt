/*
 * Equality covers both title and contentId, but only contentId can be read from outside.
 */
package com.melvero.mca.go.player.cast.events

data class CCNewContentEvent(private val title: String?, val contentId: Int)
