/*
 * Three track kinds: video, audio and subtitle.
 */
package com.melvero.mca.playlist.type;

public enum TrackType {
	VIDEO,
	AUDIO,
	SUBTITLE
}
