package com.melvero.mca.player;

/**
 * Playback progress events of the engine, from VisualOnPlayer and the entitlement delegates.
 * PlaybackController listens.
 */
public interface BufferingCallback {
	void onLicenseRequested();
	void onBufferingStart();
	void onBufferingEnd();
	void onRenderStart();
	void onSeekComplete();
	void onBitrateChange(int bitrate);
	void onLiveSeekable();
}
