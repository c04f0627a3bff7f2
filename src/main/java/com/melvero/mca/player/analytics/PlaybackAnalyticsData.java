package com.melvero.mca.player.analytics;

import com.melvero.mca.playback.DrmMetadata;

/**
 * The stream metadata of a VoD playback with what the analytics report about it: who plays what,
 * on which device, network, CDN and service.
 */
public class PlaybackAnalyticsData extends DrmMetadata {
	public String transactionCode;
	public String userId;
	public String title;
	public String instanceId;
	public String deviceName;
	public int deviceType;
	public String connectionType;
	public String cdnName;
	public String accountId;
	public String serviceName;
	public String appVersion;
	public String extraParam;
	public String sessionId;
	public String commercialization;
	public String itemType;
}
