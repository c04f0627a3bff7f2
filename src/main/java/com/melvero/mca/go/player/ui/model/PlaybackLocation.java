package com.melvero.mca.go.player.ui.model;

/**
 * Where the content plays: on this device or on a remote (Chromecast or set-top box).
 */
public enum PlaybackLocation {
	LOCAL,
	REMOTE
}
