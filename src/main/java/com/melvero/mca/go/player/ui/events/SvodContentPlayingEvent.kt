/*
 * Field-less class whose instances compare by identity.
 */
package com.melvero.mca.go.player.ui.events

class SvodContentPlayingEvent
