package com.melvero.mca.go.player.fragments.live.tracking;

import android.content.Context;

import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.player.fragments.live.cast.LivePlaybackPresenter;
import com.melvero.mca.go.player.live.session.LivePlayerSession;
import com.melvero.mca.go.send2tv.analytics.AnalyticsModelsKt;
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice;
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.LiveStream;
import com.melvero.mca.gvpclient.model.type.EventType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.ref.WeakReference;

import kotlin.Lazy;

/**
 * Analytics tracker for live player events.
 *
 */
public class LivePlayerTracker {

	/**
	 * TAG is not read anywhere in this class.
	 */
	public static final String TAG = "a";

	private String sourceId = AnalyticsTracker.NO_VALUE;
	private String sourceType = AnalyticsTracker.NO_VALUE;
	/**
	 * La última traza de evento de analytics enviada.
	 */
	public PlayerEventType lastEventType = null;
	/**
	 * Held weakly so the tracker does not keep the context alive. Once the context is collected,
	 * every event is dropped at the guard in reportEventDetails.
	 */
	private WeakReference <Context> contextRef = null;
	private LivePlayerSession playerState = null;
	public Lazy <Send2TVPairing> pairing = org.koin.java.KoinJavaComponent.inject(Send2TVPairing.class);

	/**
	 * Constructor
	 *
	 * @param context      El contexto con el que se envían los eventos.
	 * @param playerState  El estado en el que se está el reproductor.
	 * @param sourceId     El identificador del elemento origen, si se proporciona.
	 * @param sourceType   El nombre del elemento origen, si se proporciona.
	 */
	public LivePlayerTracker (Context context, LivePlayerSession playerState, String sourceId, String sourceType) {

		// Almacenar el estado del reproductor
		this.playerState = playerState;
		this.sourceId = sourceId;
		this.sourceType = sourceType;

		// Referencia al contexto como referencia débil para evitar fugas
		contextRef = new WeakReference <Context> (context);
	}


	/**
	 * Enviar un evento "simple" a la librería de Analytics.
	 *
	 * @param eventType  El tipo de evento que se ha producido.
	 */
	public final void reportEvent (EventType eventType) {

		// A simple event goes out with an empty first detail and null second and third details.
		reportEventWithTwoDetails (eventType, "", null);
	}


	/**
	 * Enviar un evento del reproductor a la librería de Analytics.
	 *
	 * @param eventType  El tipo de evento que se ha producido.
	 * @param detail1    El primer nivel de detalle para ese evento.
	 * @param detail2    El segundo nivel de detalle para ese evento.
	 * @param detail3    El tercer nivel de detalle para ese evento.
	 */
	public final void reportEventDetails (EventType eventType, String detail1, String detail2, String detail3) {

		// Events are dropped silently when the context is gone, the type is null or shouldReport
		// rejects them. lastEventType is updated only after an event has actually been sent.
		if ((contextRef.get () != null) && (eventType != null) && shouldReport (eventType)) {

			// Send the event via AnalyticsTracker
			LiveChannel channel = playerState.channel;
			// Schedule and stream are read only when a channel is set. Without a channel, all
			// three are sent as null.
			LiveSchedule schedule = null;
			LiveStream stream = null;
			if (channel != null) {
				schedule = playerState.schedule;
				stream = playerState.stream;
			}

			// The browse-retry event bypasses the player-event path. It is tracked with a fixed
			// type and no source or detail values.
			if (eventType.equals(LivePlaybackPresenter.browseRetryLivePlay)) {
				AnalyticsTracker.trackLiveEvent(contextRef.get(), channel, schedule, PlayerEventType.BROWSE_RETRY_LIVE_PLAY, -1, ContentType.UNKNOWN);
			} else {
				AnalyticsTracker.trackLivePlayerEvent(contextRef.get(), channel, schedule, stream, sourceId, sourceType, eventType, detail1, detail2, detail3);
			}

			// Actualizar la traza de último evento enviada.
			if (eventType instanceof PlayerEventType) {
				lastEventType = (PlayerEventType) eventType;
			}
		}

	}


	/**
	 * Si este helper debe o no enviar los siguientes tipos de eventos de reproducción.
	 *
	 * @param eventType  El evento a reportar
	 *
	 * @return
	 *     True si el evento puede enviarse.
	 */
	private boolean shouldReport (EventType eventType) {

		boolean shouldReport = true;

		// Non-player event types, and player types other than PLAY, STOP and RESUME, are always
		// reported.
		if (eventType instanceof PlayerEventType) {

			// Snapshot of the last sent event, so every case below compares against the same
			// value.
			final PlayerEventType last = lastEventType;
			final PlayerEventType type = (PlayerEventType) eventType;

			switch (type) {

			case PLAYER_PLAY:
				// PLAY goes out only as the first event or after an event whose requiresSession()
				// is true.
				shouldReport = (last == null || last.requiresSession ());
				break;
			case PLAYER_STOP:
				// STOP needs a previous event and is never sent twice in a row.
				shouldReport = (last != null && last != PlayerEventType.PLAYER_STOP);
				break;
			case PLAYER_RESUME:
				// RESUME is allowed first, after STOP or PAUSE, or after an event whose
				// requiresSession() is true.
				shouldReport = (last == null
						|| last == PlayerEventType.PLAYER_STOP || last == PlayerEventType.PLAYER_PAUSE || last.requiresSession ());
				break;
			}
		}

		return (shouldReport);
	}


	/**
	 * Enviar un evento del reproductor a la librería de Analytics, con dos niveles de detalle
	 * opcionales.
	 *
	 * @param eventType  El tipo de evento que se ha producido.
	 * @param detail1    El primer nivel de detalle para ese evento.
	 * @param detail2    El segundo nivel de detalle para ese evento.
	 */
	public final void reportEventWithTwoDetails (EventType eventType, String detail1, String detail2) {

		reportEventDetails (eventType, detail1, detail2, null);
	}


	/**
	 * Enviar un evento del reproductor a la librería de Analytics, solo con el tercer nivel
	 * de detalle.
	 *
	 * @param eventType  El tipo de evento que se ha producido.
	 * @param detail3    El tercer nivel de detalle para ese evento.
	 */
	public final void reportEventWithThirdDetail (EventType eventType, String detail3) {

		reportEventDetails (eventType, "", null, detail3);
	}


	/**
	 * Envío de evento de tipo Send2TV asociado a un canal.
	 *
	 * @param eventType  El tipo de evento que se ha producido.
	 * @param channelId  El identificador a partir del que se obtiene el pid.
	 */
	public final void reportSend2TVEvent (PlayerEventType eventType, long channelId) {

		// Nothing is sent unless a device is currently paired and the channel id yields a pid.
		Send2TVDevice device = pairing.getValue ().getCurrentPairedDevice ().orNull ();
		String pid = ChannelIdParser.toPid (channelId);
		String.format ("[sendSend2TVPlayerEvent] pid: %s device: %s", pid, device);
		if (device != null && pid != null) {
			AnalyticsTracker.trackSend2TvDevicePid (eventType, Analytics.getContext (),
					AnalyticsModelsKt.toAnaliticsSend2TVDevice (device), pid);
		}
	}
}
