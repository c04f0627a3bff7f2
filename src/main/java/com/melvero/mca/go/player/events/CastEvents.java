/*
 * Static forwarders from cast playback callbacks to the application event bus. Each method builds
 * one event object, copying any arguments into it unchanged, and posts it to
 * EventBus.getDefault(). The class holds no state, so calls can come in any order. Delivery thread
 * and ordering follow each subscriber's registration and thread mode.
 */
package com.melvero.mca.go.player.events;

import com.melvero.mca.go.player.cast.events.AudiosReceivedEvent;
import com.melvero.mca.go.player.cast.events.CastBufferingEvent;
import com.melvero.mca.go.player.cast.events.CastPausedEvent;
import com.melvero.mca.go.player.cast.events.CastPlayingEvent;
import com.melvero.mca.go.player.cast.events.CastReadyEvent;
import com.melvero.mca.go.player.cast.events.CastSubtitlesEvent;
import com.melvero.mca.go.player.cast.events.OnCastDisconnectEvent;
import com.melvero.mca.go.player.cast.events.OnCastErrorEvent;
import com.melvero.mca.go.player.cast.events.OnCastIdleEvent;
import com.melvero.mca.go.player.cast.events.OnCastProgressEvent;
import com.melvero.mca.go.player.cast.events.OnCastStateChangedEvent;
import com.melvero.mca.go.player.cast.events.OnCastStreamProgress;
import com.melvero.mca.go.player.cast.events.OnCastUpdating;
import com.melvero.mca.go.player.cast.events.OnCastVolumeChangedEvent;
import com.melvero.mca.go.player.cast.events.OnCastWarningEvent;
import com.melvero.mca.go.player.cast.events.PinRequestExpiredEvent;
import com.melvero.mca.go.player.cast.events.PinRequestedEvent;

import org.greenrobot.eventbus.EventBus;

public final class CastEvents {

    private static final String TAG = "a";

    /**
     * The message string is passed through as given; only the event class tells a warning apart
     * from the error posted by onCastError.
     */
    public static void onCastWarning(String message) {
        EventBus.getDefault().post(new OnCastWarningEvent(message));
    }

    /**
     * idleReason, and newState below, are raw ints with no range check here, so subscribers must
     * handle any value.
     */
    public static void onCastIdle(int idleReason) {
        EventBus.getDefault().post(new OnCastIdleEvent(idleReason));
    }

    public static void onCastStateChanged(int newState) {
        EventBus.getDefault().post(new OnCastStateChangedEvent(newState));
    }

    /**
     * Both values go out unchanged, so a subscriber computing a fraction such as 30000 of 120000
     * gets 0.25 and must guard a zero duration itself.
     */
    public static void onCastProgressUpdated(long progressMs, long durationMs) {
        EventBus.getDefault().post(new OnCastProgressEvent(progressMs, durationMs));
    }

    public static void onCastStreamProgress(long currentTime) {
        EventBus.getDefault().post(new OnCastStreamProgress(currentTime));
    }

    public static void onCastError(String message) {
        EventBus.getDefault().post(new OnCastErrorEvent(message));
    }

    /**
     * Subscribers match on the posted class, not on the method name. onCastFinished posts
     * CastReadyEvent, onCastSessionResumed posts OnCastDisconnectEvent and onCastConnecting posts
     * CastPlayingEvent, so a listener must subscribe to the class shown on each line.
     */
    public static void onCastFinished() { EventBus.getDefault().post(new CastReadyEvent()); }
    public static void onCastSessionResumed() { EventBus.getDefault().post(new OnCastDisconnectEvent()); }
    public static void onCastMuteChanged(boolean isMuted) { EventBus.getDefault().post(new OnCastVolumeChangedEvent(isMuted)); }
    /**
     * The boxed position is handed over as is, null included.
     */
    public static void onCastMediaLoaded(String mediaId, Long position) { EventBus.getDefault().post(new OnCastUpdating(mediaId, position)); }
    public static void onCastConnecting() { EventBus.getDefault().post(new CastPlayingEvent()); }
    /**
     * As above, onCastSessionStarted posts AudiosReceivedEvent and onCastSessionEnded posts
     * PinRequestedEvent.
     */
    public static void onCastSessionStarted() { EventBus.getDefault().post(new AudiosReceivedEvent()); }
    public static void onCastStopped() { EventBus.getDefault().post(new CastBufferingEvent()); }
    public static void onCastResumed() { EventBus.getDefault().post(new PinRequestExpiredEvent()); }
    public static void onCastSessionEnded() { EventBus.getDefault().post(new PinRequestedEvent()); }
    public static void onCastBuffering() { EventBus.getDefault().post(new CastPausedEvent()); }
    public static void onCastMediaEnded() { EventBus.getDefault().post(new CastSubtitlesEvent()); }
}
