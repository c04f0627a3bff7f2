/*
 * Holds no payload, so its type is its whole meaning.
 */
package com.melvero.mca.go.player.ui.events

class StopButtonEvent
