package com.melvero.mca.playback;

import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;

/**
 * The playback session as reported to YouBora: the stream, its state, bitrate, rendition and
 * errors. No YouBora library is part of the build, so the session is kept here and sent nowhere.
 */
public class YouboraPlugin {

	private static String pluginUrl;

	public StreamingMode level = StreamingMode.VOD_AND_LIVE;
	public int rendition;
	private int bitrate;
	private DrmMetadata options;
	private boolean live;
	private boolean paused;
	private boolean inAd;
	private boolean ignoring;
	private String lastError;

	public static void setPluginUrl(String url) {
		pluginUrl = url;
	}

	public void initialize(CustodianPlayer player, boolean live, String customData, DrmMetadata options) {
		this.options = options;
		this.live = live;
		this.paused = false;
		this.lastError = null;
	}

	public void onPlayerEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID eventId, int param1, int param2) {
		if (eventId == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE) {
			notifyStop();
		}
	}

	public void reportError(String title, String message, String detail) {
		lastError = message;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void notifyPause() {
		paused = true;
	}

	public void notifyResume() {
		paused = false;
	}

	public void notifySeek() {
	}

	public void notifyStop() {
		paused = false;
		options = null;
	}

	public void adStart() {
		inAd = true;
	}

	public void adEnd() {
		inAd = false;
	}

	public void ignoreStart() {
		ignoring = true;
	}

	public void ignoreEnd() {
		ignoring = false;
	}
}
