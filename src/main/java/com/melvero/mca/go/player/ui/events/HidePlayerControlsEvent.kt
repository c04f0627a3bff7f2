/*
 * Contains no data, so its class is the only signal.
 */
package com.melvero.mca.go.player.ui.events

class HidePlayerControlsEvent
