/*
 * Receives playback, DRM, subtitle, track, seek and buffering events; UiDispatcher calls these on
 * the activity's UI thread after checking its weak reference to the listener.
 */
package com.melvero.mca.player;

import com.melvero.mca.playlist.type.ErrorType;

public interface PlayerListener {
	void onFinished();
	void onProgress(int ms);
	void onDrmInitialized(boolean success);
	void onSourceOpened(ErrorType errorType, String ua, boolean enabled, String captionsUrl);
	void onLoading();
	void onStarted();
	void onLoadingChanged(boolean loading);
	void onBufferingStarted();
	void onBufferEmpty();
	void onSubtitleReady();
	void onPrepared();
	void onTrackChanged(int trackIndex, String url, boolean video);
	void onPaused();

	void onSeeking();
	void onSeekComplete();
	
	void onCompleted();
	void onStopped();
}
