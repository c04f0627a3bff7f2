package com.melvero.mca.go.player.fragments.playback;

import com.melvero.mca.go.player.models.PlayerContinuationExtras;

/**
 * What the VoD player hands to the next player screen of the same item while the remote plays it:
 * PIN, PIN check, position and tracks. One at a time, kept for the process's life.
 */
public final class PlaybackContinuation {

	private static PlayerContinuationExtras extras;

	private PlaybackContinuation() {
	}

	public static PlayerContinuationExtras get() {
		return extras;
	}

	public static void save(long contentId, String pin, boolean pinChecked, int position, String audio, String subtitle) {
		extras = new PlayerContinuationExtras(contentId, pin, pinChecked, position, audio, subtitle);
	}

	public static void clear() {
		extras = null;
	}
}
