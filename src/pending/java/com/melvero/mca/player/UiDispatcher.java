package com.melvero.mca.player;

import android.app.Activity;

import com.melvero.mca.playlist.type.ErrorType;

import java.lang.ref.WeakReference;

/**
 * Posts listener events to the activity's UI thread. It holds both weakly, so it never keeps a
 * finished activity or listener alive.
 */
public final class UiDispatcher {
	private WeakReference<Activity> activityRef;
	/**
	 * Package-private so the numbered Runnable classes can read it.
	 */
	WeakReference<PlayerListener> listenerRef;

	public UiDispatcher(Activity activity, PlayerListener listener) {
		activityRef = new WeakReference<Activity>(activity);
		listenerRef = new WeakReference<PlayerListener>(listener);
	}

	final void post(Runnable runnable) {
		// If the activity is gone, the event is dropped rather than queued.
		if (activityRef == null || activityRef.get() == null) {
			return;
		}
		activityRef.get().runOnUiThread(runnable);
	}

	public final void postTrackChanged(final int trackIndex, final String url, final boolean video) {
		post(new Runnable() {
			@Override public final void run() {
				// The listener is checked again at run time, since it may be collected between
				// posting and running.
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onTrackChanged(trackIndex, url, video);
				}
			}
		});
	}

	public final void postSourceOpened(final ErrorType errorType, final String ua, final boolean enabled, final String captionsUrl) {
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onSourceOpened(errorType, ua, enabled, captionsUrl);
				}
			}
		});
	}

	public final void postSubtitleReady() {
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onSubtitleReady();
				}
			}
		});
	}

	public final void postPrepared() {
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onPrepared();
				}
			}
		});
	}

}
