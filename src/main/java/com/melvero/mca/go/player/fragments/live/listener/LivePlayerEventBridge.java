/*
 * Adapts player callbacks to two outputs: timing and player events go to the LivePlayerTracker
 * through reportEvent, and state events are posted on the default EventBus for overlay
 * subscribers. Each callback is final and keeps no state of its own; it reports, posts, or does
 * both, in a fixed order per callback. Events sent to the tracker are dropped when its context is
 * gone or when its shouldReport check rejects a player event given the last one sent.
 */
package com.melvero.mca.go.player.fragments.live.listener;

import com.melvero.mca.go.analytics.events.PlayerTimingEvent;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.player.overlay.state.event.ErrorEvent;
import com.melvero.mca.go.player.overlay.state.event.LicenseEndEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerBufferEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerPauseEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerProgressEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerQualityEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerResumeEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerSeekEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerStateEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerStopEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerVolumeEvent;
import com.melvero.mca.go.player.overlay.state.event.VideoUrlChangedEvent;
import com.melvero.mca.go.player.fragments.live.tracking.LivePlayerTracker;
import com.melvero.mca.playlist.type.ErrorType;
import com.melvero.mca.player.PlayerListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Traslada los eventos del reproductor al tracker de analytics y al bus de eventos.
 *
 */
public class LivePlayerEventBridge implements PlayerListener {

	private static final String TAG = "a";

	/**
	 * Held strongly for the bridge's lifetime; every reportEvent call goes through it, so it must
	 * be non-null.
	 */
	private final LivePlayerTracker presenter;

	public LivePlayerEventBridge(LivePlayerTracker presenter) {
		this.presenter = presenter;
	}

	/**
	 * Fin de la licencia: se reporta y se publica el resultado.
	 *
	 * @param result Resultado que se publica en el bus de eventos.
	 */
	@Override
	public final void onDrmInitialized(boolean result) {

		// Reports before posting, so analytics records the end of licensing before subscribers
		// react to the result.
		this.presenter.reportEvent(PlayerTimingEvent.LICENSE_END);
		EventBus.getDefault().post (new LicenseEndEvent(result));
	}

	/**
	 * Inicio de la licencia.
	 */
	@Override
	public final void onPrepared() {

		this.presenter.reportEvent(PlayerTimingEvent.LICENSE_START);
	}

	/**
	 * Fin del buffering.
	 */
	@Override
	public final void onStarted() {

		// Posts the state event before reporting, the reverse of the order in onDrmInitialized.
		EventBus.getDefault ().post (new PlayerStateEvent());
		this.presenter.reportEvent(PlayerTimingEvent.BUFFERING_END);
	}

	/**
	 * Inicio del buffering.
	 */
	@Override
	public final void onLoadingChanged(boolean isLoading) {

		// isLoading is not read; every call sends PLAYER_BUFFERING, which the tracker's switch
		// never filters and which becomes its lastEventType while its context is alive, then posts
		// a seek event and sends a timing event.
		this.presenter.reportEvent (PlayerEventType.PLAYER_BUFFERING);
		EventBus.getDefault ().post (new PlayerSeekEvent());
		this.presenter.reportEvent (PlayerTimingEvent.BUFFERING_START);
	}

	/**
	 * Inicio del DRM.
	 */
	@Override
	public final void onBufferEmpty() {

		this.presenter.reportEvent (PlayerTimingEvent.DRM_START);
	}

	/**
	 * Fin del DRM.
	 */
	@Override
	public final void onCompleted() {

		this.presenter.reportEvent (PlayerTimingEvent.DRM_END);
	}

	/**
	 * Error en el reproductor.
	 */
	@Override
	public final void onSourceOpened(ErrorType type, String data, boolean recover, String messageError) {

		// publicar los detalles del error en el bus de eventos
		EventBus.getDefault().post(new ErrorEvent(type, data, recover, messageError));
	}

	@Override
	public final void onPaused() {

		EventBus.getDefault ().post (new PlayerQualityEvent());
	}


	/**
	 * Inicio del renderizado.
	 */
	@Override
	public final void onBufferingStarted() {

		// Reports the timing event before posting the stop event.
		this.presenter.reportEvent (PlayerTimingEvent.RENDER_START);
		EventBus.getDefault ().post (new PlayerStopEvent());
	}

	@Override
	public final void onSeekComplete () {
		EventBus.getDefault ().post (new PlayerVolumeEvent());
	}

	/**
	 * Inicio de la preparación.
	 */
	@Override
	public final void onSeeking() {

		this.presenter.reportEvent(PlayerTimingEvent.PREPARE_START);
	}

	@Override
	public final void onTrackChanged (int type, String text, boolean manual) {
		// All three arguments go into the event unchanged for EventBus subscribers.
		VideoUrlChangedEvent plugin = new VideoUrlChangedEvent (type, text, manual);
		EventBus.getDefault ().post (plugin);
	}

	@Override
	public final void onProgress (int percentDownloadedFt) {
		String value = "[onStreamQualityChanged] " + percentDownloadedFt;
	}

	@Override
	public final void onSubtitleReady () {
		PlayerPauseEvent plugin = new PlayerPauseEvent();
		EventBus.getDefault ().post (plugin);
	}

	@Override
	public final void onLoading () {
		PlayerResumeEvent plugin = new PlayerResumeEvent();
		EventBus.getDefault ().post (plugin);
	}

	@Override
	public final void onFinished() {
		PlayerBufferEvent plugin = new PlayerBufferEvent();
		EventBus.getDefault ().post (plugin);
	}

	@Override
	public final void onStopped () {

		// Posting happens on the caller's thread; EventBus then delivers to each subscriber
		// according to its declared thread mode.
		PlayerProgressEvent plugin = new PlayerProgressEvent();
		EventBus.getDefault ().post (plugin);
	}

}
