/*
 * As application lifecycle callbacks, the tracker is told of every activity's events and acts only
 * on the activity it was built with. The flag set on pause is the only state carried to the
 * matching resume, so playback that was already paused stays paused.
 */
package com.melvero.mca.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Pauses the controller's playback while its activity is paused, and resumes it when the activity
 * comes back if it was playing.
 */
final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private final Activity activity;
	private final PlaybackController controller;
	private boolean playingWhenPaused;

	ActivityLifecycleTracker(Activity activity, PlaybackController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	@Override
	public void onActivityPaused(Activity paused) {
		// Identity check, because callbacks also arrive for other activities.
		if (paused == activity) {
			playingWhenPaused = controller.isPlaying();
			if (playingWhenPaused) {
				controller.pause();
			}
		}
	}

	@Override
	public void onActivityResumed(Activity resumed) {
		if (resumed == activity && playingWhenPaused) {
			// Cleared first, so a later resume without a new pause does not restart playback.
			playingWhenPaused = false;
			controller.resume();
		}
	}

	@Override
	public void onActivityCreated(Activity created, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity started) {
	}

	@Override
	public void onActivityStopped(Activity stopped) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity destroyed) {
	}
}
