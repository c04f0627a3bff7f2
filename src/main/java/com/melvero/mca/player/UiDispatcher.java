/*
 * Hands events to a PlayerListener on the activity's UI thread. Each post method wraps one
 * listener call in a Runnable and passes it to post, which drops it when the activity has been
 * collected. The listener is also held weakly and is looked up again inside the Runnable, since it
 * may be gone by the time the UI thread runs it. The listener method each one calls is noted at
 * its post call.
 */
package com.melvero.mca.player;

import android.app.Activity;

import com.melvero.mca.playlist.type.ErrorType;

import java.lang.ref.WeakReference;

public final class UiDispatcher {
	private WeakReference<Activity> activityRef;
	WeakReference<PlayerListener> listenerRef;

	public UiDispatcher(Activity activity, PlayerListener listener) {
		activityRef = new WeakReference<Activity>(activity);
		listenerRef = new WeakReference<PlayerListener>(listener);
	}

	final void post(Runnable runnable) {
		// Returns without posting if the activity is gone; otherwise runOnUiThread runs the task
		// at once when already on the UI thread and queues it when not.
		if (activityRef == null || activityRef.get() == null) {
			return;
		}
		activityRef.get().runOnUiThread(runnable);
	}

	public final void postTrackChanged(final int trackIndex, final String url, final boolean video) {
		// Delivers this as onTrackChanged, passing the three arguments unchanged.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onTrackChanged(trackIndex, url, video);
				}
			}
		});
	}

	public final void postError(final ErrorType errorType, final String ua, final boolean enabled, final String captionsUrl) {
		// Delivers this as onSourceOpened, passing the error type and the other values through.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onSourceOpened(errorType, ua, enabled, captionsUrl);
				}
			}
		});
	}

	public final void postSubtitleReady() {
		// Delivers this as onSubtitleReady.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onSubtitleReady();
				}
			}
		});
	}

	public final void postPrepared() {
		// Delivers this as onPrepared.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onPrepared();
				}
			}
		});
	}

	/**
	 * DRM initialization starts.
	 */
	public final void postPreLoading() {
		// Delivers this as onBufferEmpty on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onBufferEmpty();
				}
			}
		});
	}

	/**
	 * DRM initialization succeeded; the media URL is chosen next.
	 */
	public final void postLoadMedia() {
		// Delivers this as onCompleted on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onCompleted();
				}
			}
		});
	}

	/**
	 * The stream is being opened and prepared.
	 */
	public final void postInitializePlayback() {
		// Delivers this as onSeeking on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onSeeking();
				}
			}
		});
	}

	/**
	 * The engine opens the stream.
	 */
	public final void postStarted() {
		// Delivers this as onLoading on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onLoading();
				}
			}
		});
	}

	/**
	 * The outcome of the rights acquisition.
	 */
	public final void postLoadingEvent(final boolean initialized) {
		// Passes the flag to onDrmInitialized.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onDrmInitialized(initialized);
				}
			}
		});
	}

	/**
	 * The content played to its end.
	 */
	public final void postContentEnded() {
		// Delivers this as onFinished on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onFinished();
				}
			}
		});
	}

	/**
	 * The engine was released.
	 */
	public final void postUnderRunStarted() {
		// Delivers this as onStopped on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onStopped();
				}
			}
		});
	}

	/**
	 * Buffering started; the flag tells a resume from a seek.
	 */
	public final void postSeekStarted(final boolean loadingChanged) {
		// Passes the flag to onLoadingChanged.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onLoadingChanged(loadingChanged);
				}
			}
		});
	}

	/**
	 * A seek completed.
	 */
	public final void postSeekCompleted() {
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get();
				}
			}
		});
	}

	/**
	 * The stream's bitrate changed.
	 */
	public final void postQualityChange(final int ms) {
		// Passes the value unchanged to onProgress.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onProgress(ms);
				}
			}
		});
	}

	/**
	 * A live stream became seekable.
	 */
	public final void postQualityLow() {
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get();
				}
			}
		});
	}

	/**
	 * Buffering ended.
	 */
	public final void postQualityHigh() {
		// Delivers this as onStarted on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onStarted();
				}
			}
		});
	}

	/**
	 * The first frame was rendered.
	 */
	public final void postPlaybackEnded() {
		// Delivers this as onBufferingStarted on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onBufferingStarted();
				}
			}
		});
	}

	/**
	 * The device moved to a Wi-Fi network.
	 */
	public final void postWifiNetworkSwitch() {
		// Delivers this as onPaused on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onPaused();
				}
			}
		});
	}

	/**
	 * The device moved to a mobile network.
	 */
	public final void postMobileNetworkSwitch() {
		// Delivers this as onSeekComplete on the listener.
		post(new Runnable() {
			@Override public final void run() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onSeekComplete();
				}
			}
		});
	}
}
