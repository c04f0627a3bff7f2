package com.melvero.mca.player;

/**
 * Player-level events. Player2 extends this, so every player implements them.
 */
public interface PlayerCallbacks {
	/**
	 * on playback begins
	 */
	void onPlaybackStarted();
	
	/**
	 * on playback is paused
	 */
	void onPlaybackPaused();
	
	/**
	 * on playback has ended
	 */
	void onPlaybackEnded();
	

	/**
	 * callback that would be fired in scenarios where there is an error in playback
	 */
	void onPlaybackError();
}
