/*
 * Holds no data, so its type alone is the whole message.
 */
package com.melvero.mca.go.player.cast.events

class CastReadyEvent
