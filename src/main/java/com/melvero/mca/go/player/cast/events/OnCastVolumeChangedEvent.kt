/*
 * The mute flag is a var, so it can be changed after construction.
 */
package com.melvero.mca.go.player.cast.events

data class OnCastVolumeChangedEvent(var isMuted: Boolean)
