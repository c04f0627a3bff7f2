/*
 * Holds the per-channel flags and device-type strings that LiveChannel extends. Fields with @Key
 * are filled from the matching keys; the others are set only by code, such as LiveChannel's Cursor
 * constructor. When a key is absent its default applies: active, playback, DVR, PPV, start-over
 * and restart are on, and the PIN, CDN and PVR flags are off.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

public class LiveChannelFlagsUpdate {

	@Key("ID")
	public long id;

	@Key("Pid")
	public String pid;

	@Key("Active")
	public boolean isActive = true;

	@Key("RequiresPin")
	public boolean requiresPin = false;

	@Key("IsPlayback")
	public boolean isPlayback = true;

	/**
	 * No key maps to this field, so parsing never fills it; LiveChannel.isPlayback searches it for
	 * device ids.
	 */
	public String deviceTypesIsPlayback;

	@Key("Dvr")
	public boolean isDvr = true;

	@Key("Ppv")
	public boolean isPpv = true;

	@Key("AdvancedCDNServices")
	public boolean isAdvancedCDNServices = false;

	public boolean isStartOver = true;

	public String deviceTypesIsStartOver;

	public boolean isRestartTV = true;

	public boolean isPVRManagable = false;

	public boolean isPVRPlayback = false;

	/**
	 * Comma-separated map ids that LiveChannel.isValidForUserChannelMap parses and compares
	 * against a user's map id.
	 */
	public String channelMaps;

	public LiveChannelFlagsUpdate() {
		super();
	}

	@Override
	public String toString() {
		return "LiveChannelFlagsUpdate{" +
				"id=" + id +
				", pid='" + pid + '\'' +
				", isActive=" + isActive +
				", requiresPin=" + requiresPin +
				", isPlayback=" + isPlayback +
				", deviceTypesIsPlayback='" + deviceTypesIsPlayback + '\'' +
				", isDvr=" + isDvr +
				", isPpv=" + isPpv +
				", isAdvancedCDNServices=" + isAdvancedCDNServices +
				", isStartOver=" + isStartOver +
				", deviceTypesIsStartOver='" + deviceTypesIsStartOver + '\'' +
				", isRestartTV=" + isRestartTV +
				", isPVRManagable=" + isPVRManagable +
				", isPVRPlayback=" + isPVRPlayback +
				", channelMaps='" + channelMaps +
				'}';
	}
}
