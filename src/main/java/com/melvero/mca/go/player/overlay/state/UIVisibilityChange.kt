/*
 * Wraps one mutable visibility integer in a data class with value-based equality.
 */
package com.melvero.mca.go.player.overlay.state

data class UIVisibilityChange(var visibility: Int)
