package com.melvero.mca.go.player.ui.model;

/**
 * What the player shows: a VoD stream, a downloaded VoD (DTP), a live channel, or a live channel
 * with the advanced TV service (restart and return to live).
 */
public enum PlayerMode {
	VOD,
	VOD_DTP,
	LIVE,
	LIVE_ADVANCED_TV
}
