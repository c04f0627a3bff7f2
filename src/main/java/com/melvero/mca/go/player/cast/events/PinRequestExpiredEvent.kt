/*
 * Stateless type whose meaning comes from its class alone.
 */
package com.melvero.mca.go.player.cast.events

class PinRequestExpiredEvent
