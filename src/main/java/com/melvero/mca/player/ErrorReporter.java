package com.melvero.mca.player;

import com.melvero.mca.playlist.type.ErrorType;

/**
 * Player status events. VisualOnPlayer reports the engine's, PlayerOperations the results of the
 * queued DRM and subtitle work, and the entitlement delegates licence server errors.
 * PlaybackController listens.
 */
public interface ErrorReporter {
	void onOpening();
	void onDrmInitialized(boolean success);
	void onDrmPrepared(boolean success, String mediaId);
	void onDrmReleased();
	void onSubtitleDownloaded(String filePath);
	void onPrepared();
	void onAcquiringRights();
	void onRightsAcquired(boolean acquired);
	void onPlaybackComplete();

	/**
	 * @param url the URL the error is about; PlaybackController drops errors for other URLs
	 */
	boolean onError(ErrorType errorType, String errorCode, String url, boolean fatal, String message);
}
