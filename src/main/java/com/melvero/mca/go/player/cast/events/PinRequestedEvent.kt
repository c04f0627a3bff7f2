/*
 * Carries nothing, so two instances differ only by identity.
 */
package com.melvero.mca.go.player.cast.events

class PinRequestedEvent
