/*
 * Has no fields, so equality falls back to object identity.
 */
package com.melvero.mca.go.player.ui.events

class ChannelStartPositionEvent
