/*
 * Marker type with no state, so only its class matters.
 */
package com.melvero.mca.go.player.ui.events

class PlayerInteractionEvent
