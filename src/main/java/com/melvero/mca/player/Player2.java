/*
 * Contract for a playback engine. It covers URL, DRM, display, bitrate and quality setup; an open,
 * prepare and start lifecycle with pause, seek and teardown; and queries for tracks, position and
 * state. It extends PlayerCallbacks, so an implementer must also supply the four playback-state
 * callbacks.
 */
package com.melvero.mca.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvero.mca.drm.model.BufferingConfig;
import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.drm.model.Track;
import com.melvero.mca.playlist.type.ContentType;
import com.melvero.mca.playlist.type.StreamingFormat;
import com.melvero.mca.playback.DrmMetadata;

import java.io.IOException;
import java.util.List;

public interface Player2 extends PlayerCallbacks {

	void setListener(BufferingCallback listener);

	void setOutput(ErrorReporter output);

	void setUrl(String url);

	void setDrmConfig(PlayerErrorCode drmInfo);
	void setDrmData(DrmData drmData);
	void setBitrate(int bitrate);
	SurfaceView createSurfaceView(Context c);
	void setDisplay(SurfaceView videoView, SurfaceHolder surfaceHolder);
	void setVideoSize(int width, int height);

	void setLicenseUrl(String licenseUrl);
	void setQuality(int order2);
	void open(String contentId, ContentType streamingFormat, BufferingConfig bufferingConfig) throws IOException;

	void prepare();

	boolean initialize(Context context, ContentType streamingFormat,
			DrmData drmData, DrmMetadata mediaMetadata,
			StreamingFormat ssmax, boolean enableTranscoding);

	void flushBuffers();

	void start();
	boolean isPrepared();

	void setLanguage(String language);
	
	void stop();
	void pause();
	void resume();
	long seekToPosition(long position);
	void reset();
	/**
	 * OperationThread calls this for DRM_RELEASE and ignores any exception it throws.
	 */
	void release();
	void dispose();
	
	boolean isPlaying();
	boolean isSeekable();
	List<Track> getAudioTracks();
	List<Track> getVideoTracks();

	void selectTrack(int position);
	/**
	 * OperationThread reads this for DRM_PREPARE, where true is reported as arg1 1.
	 */
	boolean isDrmProtected();

	long getDuration();
	int getCurrentBitrate();
	long getCurrentPosition();
	long getBufferedPosition();
}
