package com.melvero.mca.go.player.overlay.state.event

/**
 * The live player's licence step ended; result tells whether the rights were granted.
 */
data class LicenseEndEvent(val result: Boolean)
