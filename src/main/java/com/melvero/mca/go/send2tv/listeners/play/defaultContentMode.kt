package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent

/**
 * Used when content carries no mode, so launches assume NONE.
 */
internal fun defaultContentMode(): Send2TVPlayerContent.ContentMode = Send2TVPlayerContent.ContentMode.NONE

/**
 * Used when content carries no id or position.
 */
internal fun defaultContentId(): String = ""

internal fun defaultCurrentPosition(): Long = 0L
