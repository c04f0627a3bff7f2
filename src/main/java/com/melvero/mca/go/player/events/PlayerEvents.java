/*
 * Static forwarders from player UI and playback actions to the default EventBus. Each method wraps
 * its argument, if any, in a new event object and posts it; the class keeps no state. Receivers
 * match on the posted class, so the event type, not the method name, decides who reacts. For
 * instance, onPlayerClosed posts ProgressBarState, which BasePlayerFragment.onPlayerClosed turns
 * into a back press.
 */
package com.melvero.mca.go.player.events;

import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;
import com.melvero.mca.go.player.overlay.state.EndCardState;
import com.melvero.mca.go.player.overlay.state.ErrorState2;
import com.melvero.mca.go.player.overlay.state.OverlayState;
import com.melvero.mca.go.player.overlay.state.ProgressBarState;
import com.melvero.mca.go.player.cast.events.CCNewContentEvent;
import com.melvero.mca.go.player.ui.events.ChannelSelectedEvent;
import com.melvero.mca.go.player.ui.events.OnClickAudioSubtitlesActionItemEvent;
import com.melvero.mca.go.player.ui.events.OnClickQualityActionItemEvent;
import com.melvero.mca.go.player.ui.events.OnSeekBarNewPositionEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerCompletedEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerIdleEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerReadyEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerResumedEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerRestartEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerRetryEvent;
import com.melvero.mca.go.player.ui.events.StopButtonEvent;
import com.melvero.mca.gvpclient.model.LiveChannel;

import org.greenrobot.eventbus.EventBus;

public final class PlayerEvents {

    /**
     * The seek position is sent as given, without a range check.
     */
    public static void onSeekRequested(int position) { EventBus.getDefault().post(new OnSeekBarNewPositionEvent(position)); }
    public static void onSubtitleTrackSelected(PopoverAction option) { EventBus.getDefault().post(new OnClickAudioSubtitlesActionItemEvent(option)); }
    public static void onChannelChanged(LiveChannel channel) { EventBus.getDefault().post(new ChannelSelectedEvent(channel)); }
    /**
     * Several methods post overlay state classes: onPlayerOpened posts ErrorState2, onPlayerPaused
     * posts EndCardState, onPlayerBuffering posts StopButtonEvent and onPlayerStopped posts
     * OverlayState.
     */
    public static void onPlayerOpened() { EventBus.getDefault().post(new ErrorState2()); }
    public static void onPlayerPaused() { EventBus.getDefault().post(new EndCardState()); }
    public static void onPlayerResumed() { EventBus.getDefault().post(new PlayerResumedEvent()); }
    public static void onPlayerIdle() { EventBus.getDefault().post(new PlayerIdleEvent()); }
    public static void onPlayerReady() { EventBus.getDefault().post(new PlayerReadyEvent()); }
    public static void onPlayerCompleted() { EventBus.getDefault().post(new PlayerCompletedEvent()); }
    public static void onPlayerRestart() { EventBus.getDefault().post(new PlayerRestartEvent()); }
    public static void onPlayerBuffering() { EventBus.getDefault().post(new StopButtonEvent()); }
    public static void onPlayerClosed() { EventBus.getDefault().post(new ProgressBarState()); }
    /**
     * Posts the caller's own event instance instead of a new one, so every subscriber receives
     * that same object.
     */
    public static void onAudioTrackSelected(CCNewContentEvent event) { EventBus.getDefault().post(event); }
    public static void onPlayerStopped() { EventBus.getDefault().post(new OverlayState()); }
    public static void onPlayerRetry() { EventBus.getDefault().post(new PlayerRetryEvent()); }

    public static void onQualitySelected(PopoverAction option) {
        // A null selection posts nothing, so quality subscribers never see a null option.
        if (option == null) {
            return;
        }

        // The option id is narrowed with an int cast and sent together with the option's title.
        EventBus.getDefault().post(new OnClickQualityActionItemEvent((int) option.id, option.title));
    }
}
