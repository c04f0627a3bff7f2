/*
 * Sealed base for content references, whose private id may be null.
 */
package com.melvero.mca.go.h.catchup

sealed class ContentRef(private val contentId: Long? = null)
