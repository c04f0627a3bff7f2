/*
 * Event with no fields; only its type carries any meaning.
 */
package com.melvero.mca.go.player.overlay.state.event

class PlayerStopEvent
