package com.melvero.mca.drm.model;

/**
 * Buffering times in milliseconds handed to the player on open. Zero or less keeps the player's own
 * setting.
 */
public final class BufferingConfig {
	public long initialBufferingTime;
	public long maxBufferingTime;
	public long playbackBufferingTime;

	public BufferingConfig() {
	}

	public BufferingConfig(long initialBufferingTime, long maxBufferingTime, long playbackBufferingTime) {
		this.initialBufferingTime = initialBufferingTime;
		this.maxBufferingTime = maxBufferingTime;
		this.playbackBufferingTime = playbackBufferingTime;
	}
}
