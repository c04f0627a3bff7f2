/*
 * Routes live-player UI and cast events, which EventBus delivers on the main thread, to one of two
 * strategies: a local-player controller and a cast presenter. The constructor builds both around
 * one shared LivePlayerSession, EPG database and tracker, so switching strategy keeps the channel,
 * schedule and position. The `strategy` field is the switch. It starts on the cast presenter if
 * that reports cast ready, moves to it when casting starts playing, and falls back to the local
 * controller on disconnect or when local playback is asked to continue. Channel lists with now and
 * upcoming programs are loaded through GVPClient.runTask and handed to the fragment, and a flag
 * lets only one load run at a time.
 */
package com.melvero.mca.go.player.fragments.live.cast;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.util.NetworkUtils;
import com.melvero.mca.go.di2.AppModule2;
import com.melvero.mca.go.events.LoadEventsMarker;
import com.melvero.mca.go.liveplayback.LiveChannelSource;
import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.go.player.overlay.state.EndCardState;
import com.melvero.mca.go.player.overlay.state.OverlayState;
import com.melvero.mca.go.player.overlay.state.SubtitleState;
import com.melvero.mca.go.player.overlay.state.ErrorState2;
import com.melvero.mca.go.player.overlay.state.UIVisibilityChange;
import com.melvero.mca.go.player.cast.events.CastPlayingEvent;
import com.melvero.mca.go.player.cast.events.CastReadyEvent;
import com.melvero.mca.go.player.cast.events.OnCastDisconnectEvent;
import com.melvero.mca.go.player.cast.events.OnCastIdleEvent;
import com.melvero.mca.go.player.cast.events.OnCastWarningEvent;
import com.melvero.mca.go.player.ui.events.ChannelSelectedEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerRetryEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerCompletedEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerRestartEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerReadyEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerIdleEvent;
import com.melvero.mca.go.player.ui.events.OnSeekBarNewPositionEvent;
import com.melvero.mca.go.player.ui.events.StopButtonEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerResumedEvent;
import com.melvero.mca.go.player.fragments.live.LivePlayerFragment;
import com.melvero.mca.go.player.fragments.live.tracking.LivePlayerTracker;
import com.melvero.mca.go.player.playback.SeekBarHelper;
import com.melvero.mca.go.player.live.session.LivePlayerSession;
import com.melvero.mca.go.send2tv.listeners.Send2TVPair;
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing;
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay;
import com.melvero.mca.go.send2tv.usecases.IsAdvanceTVServiceEnabledUseCase;
import com.melvero.mca.go.utils.playback.PlayStatus;
import com.melvero.mca.go.utils.playback.PlayStatusKt;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.database.RecordingSchedulesKt;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.type.EventType;
import com.melvero.mca.gvpclient.async.LoadCallback;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.player.PlayerListener;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * Class to manage livePlayback logic
 */
public class LivePlaybackPresenter {

    protected static final String logTag = "c";
    final public static EventType browseRetryLivePlay = PlayerEventType.BROWSE_RETRY_LIVE_PLAY;


    /**
     * Cast presenter; it becomes the strategy when it is ready at construction or when a
     * CastPlayingEvent arrives.
     */
    public final LiveCastPresenter pairedStrategy;
    /**
     * Tracker that reports player and send2tv events for the shared session; channel changes,
     * seeks and cast handlers all report through it.
     */
    public final LivePlayerTracker castController;
    /**
     * Local-player controller and the fallback strategy; its player is stopped and detached when
     * casting starts playing.
     */
    public final LivePlayerController castingStrategy;
    /**
     * Strategy that every event handler forwards to; inside this class it is set only by
     * selectPairedStrategy and selectCastingStrategy.
     */
    public LivePlayerCallbacks strategy;
    public final LivePlayerFragment fragment;

    /**
     * Koin injections are lazy, so each dependency is resolved on its first getValue call and not
     * at construction.
     */
    private final Lazy<Send2TVPair> send2TVPair = org.koin.java.KoinJavaComponent.inject(Send2TVPair.class);
    private final Lazy<Send2TVPairing> send2TVPairing = org.koin.java.KoinJavaComponent.inject(Send2TVPairing.class);
    private final Lazy<Send2TVPlay> send2TVPlay = org.koin.java.KoinJavaComponent.inject(Send2TVPlay.class);
    private final Lazy<IsAdvanceTVServiceEnabledUseCase> advanceTVEnabledUseCase = org.koin.java.KoinJavaComponent.inject(IsAdvanceTVServiceEnabledUseCase.class);

    /* Casting related stuff */
    private Lazy<LiveChannelSource> changeLiveUseCase = org.koin.java.KoinJavaComponent.inject(LiveChannelSource.class, AppModule2.namedChangeLive);

    //this is here to mark the state of loading channel list in order to avoid second requests.
    private boolean loadingChannelList = false;

    /**
     * Single session shared by both strategies and the tracker; switching strategy therefore
     * carries over the channel, schedule and position already stored here.
     */
    final LivePlayerSession playbackModel;

    private final CoroutineScope scope;

    /**
     * Passed only to the local controller, never to the cast presenter.
     */
    public CastProgressTicker localStrategy;
    /**
     * Read by both strategies and by the channel loads; its lastQueryResult holds the previous
     * query dump that change detection compares against.
     */
    protected EpgDatabase database;

    /**
     * Static bridges so PlayableChannelsCallback can reach these private methods.
     */
    static void forwardSessionToStrategy(LivePlaybackPresenter presenter, LivePlayerSession session) {
        presenter.forwardToStrategy(session);
    }

    static void reloadChannelList(LivePlaybackPresenter presenter) {
        // Passes false, so the full playable list is delivered even when program data has not
        // changed.
        presenter.loadChannelListWithPrograms(false);
    }

    public LivePlaybackPresenter(
            CoroutineScope scope,
            Context context,
            LivePlayerFragment fragment,
            String castDeviceName,
            String onFabrixFromCast,
            boolean isStrategyActive
    ) {
        this.fragment = fragment;
        this.database = new EpgDatabase(context);
        // The session is created before the tracker and the strategies because each of them
        // receives this same instance.
        playbackModel = new LivePlayerSession();
        this.scope = scope;
        castController = new LivePlayerTracker(context, playbackModel, castDeviceName, onFabrixFromCast);
        localStrategy = new CastProgressTicker();
        // Uses the fragment's activity, so the fragment must already be attached when the
        // presenter is built.
        boolean isTabletDevice = DeviceUtils.isTablet(fragment.getActivity());
        castingStrategy = new LivePlayerController(
                scope,
                fragment,
                playbackModel,
                castController,
                localStrategy,
                database,
                isTabletDevice
        );
        pairedStrategy = new LiveCastPresenter(
                scope,
                fragment,
                playbackModel,
                castController,
                database,
                isStrategyActive
        );
        // the paired strategy is used when it is ready, otherwise the casting strategy
        if (pairedStrategy.isCastReady()) {
            selectPairedStrategy();
        } else {
            selectCastingStrategy();
        }
    }

    private void selectPairedStrategy() {
        strategy = pairedStrategy;
    }

    private void selectCastingStrategy() {
        strategy = castingStrategy;
    }

    private void forwardToStrategy(LivePlayerSession session) {
        // Hands the session to the current strategy's showError; before a strategy is chosen this
        // does nothing.
        if (strategy != null) {
            strategy.showError(session);
        }
    }

    /**
     * Loads the playable channel list with now/upcoming program info and hands it to the fragment.
     *
     * @param updatePlaybackModel if true, nothing is delivered when the program data has not changed since the last load
     */
    private void loadChannelListWithPrograms(final boolean updatePlaybackModel) {
        // A call made while a load is running is dropped, not queued; both callbacks clear the
        // flag so a later call can load again.
        if (!loadingChannelList) {
            loadingChannelList = true;
            GVPClient.runTask(new ValueLoader() {
                @Override
                public Object load() {
                    // Every query below is restricted to the ids of playable channels.
                    String inClause = EpgDatabase.inClause(database.getPlayableChannelIds());
                    long serverTimeSeconds = GvpConfiguration.getServerTimeSeconds();
                    // The now/upcoming URI ends with the server time in seconds, so a server time
                    // of 1000 queries "…/1000" and "now" follows the server clock.
                    Uri nowUpcomingTimeUri = Uri.parse(EpgDatabase.nowUpcomingTimeUri + "/" + serverTimeSeconds);
                    String[] projection = new String[]{"program__id", "pvrrecording__id"};
                    List<LiveChannel> result = null;
                    List<LiveChannel> auxChannel;

                    if (updatePlaybackModel) {
                        // The dump of program and recording ids acts as a fingerprint. If it
                        // equals the stored one, auxChannel stays null, result stays null and
                        // nothing is delivered.
                        String dump = database.dumpCursor(nowUpcomingTimeUri, projection, inClause);
                        if (database.lastQueryResult != null && database.lastQueryResult.equals(dump)) {
                            auxChannel = null;
                        } else {
                            // The new fingerprint is stored before the channels are fetched, so
                            // the next tick compares against this load.
                            database.lastQueryResult = dump;
                            // Fetches two programs per channel, the current one and the next.
                            auxChannel = database.getChannels(nowUpcomingTimeUri, 2, inClause);
                        }
                    } else {
                        // The non-updating path always fetches and leaves the stored fingerprint
                        // untouched.
                        auxChannel = database.getChannels(nowUpcomingTimeUri, 2, inClause);
                    }

                    EpgDatabase.trimPrograms(auxChannel, 2);

                    if (auxChannel != null) {
                        List<LiveChannel> lc = database.getPlayableChannels();
                        // Merges the fetched program info into the full playable channel list by
                        // id.
                        List<LiveChannel> lcWithProgramInfo = RecordingSchedulesKt.copyProgramsById(lc, auxChannel);

                        // if we updated, we return list with programs
                        if (lcWithProgramInfo != null) {
                            return lcWithProgramInfo;
                        }
                    }

                    // without program info, the plain channel list is returned only when not updating the playback model
                    if (!updatePlaybackModel) {
                        result = database.getPlayableChannels();
                    }
                    return result;
                }
            }, new LoadCallback() {
                @Override
                public void onSuccess(Object result) {
                    @SuppressWarnings("unchecked")
                    List<LiveChannel> localChannels = (List<LiveChannel>) result;
                    // A null result, meaning the program data was unchanged, leaves the fragment's
                    // list as it is.
                    if (fragment != null && localChannels != null) {
                        fragment.setChannels(localChannels);
                    }
                    // Cleared only after delivery, so a tick that arrives during setChannels is
                    // still dropped.
                    loadingChannelList = false;
                }

                @Override
                public void onError() {
                	// Clearing the flag on failure lets the next tick or EPG update try again.
                	loadingChannelList = false;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeTickEvent(EndCardState event) {
        if (strategy != null) {
            // Re-seeks the current channel with false as the second argument, then shows the
            // session state and refreshes the list only if program data changed.
            strategy.seekToWithPlay(playbackModel.getChannelId(), false);
        }
        forwardToStrategy(playbackModel);
        loadChannelListWithPrograms(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelSelectedEvent(ChannelSelectedEvent event) {
        LiveChannel channel = event.getLiveChannel();
        // Choosing the channel already playing does nothing.
        if (channel.id != playbackModel.getChannelId()) {
            // Stop is reported for the outgoing channel before switching, and lastEventType is
            // cleared so tracking restarts for the new one.
            castController.reportEvent(PlayerEventType.PLAYER_STOP);
            castController.lastEventType = null;
            fragment.livePlayerView.selectChannel(channel.id);
            // The position is reset to 0 before init, so the new channel is not positioned at the
            // old one's offset.
            playbackModel.setPositionSeconds(0);
            // Passes true, so only the send2tv play event is reported and no restart event.
            initChannel(channel.id, true);
            strategy.seekToWithPlay(channel.id, true);
        }
    }

    /**
     * Inits or reinits the channel. When alreadyStarted is false a send2tv restart event
     * is reported before the send2tv play event.
     *
     * @param channelId      channel to init
     * @param alreadyStarted whether playback of the channel was already started
     */
    public final void initChannel(long channelId, Boolean alreadyStarted) {
        if (strategy != null) {
            // Without a strategy nothing happens, not even tracking.
            strategy.seekTo(channelId);
            if (!alreadyStarted) {
                castController.reportSend2TVEvent(PlayerEventType.BROWSE_SEND2TV_RESTART, channelId);
            }
            castController.reportSend2TVEvent(PlayerEventType.BROWSE_SEND2TV_PLAY, channelId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpgUpdateEvent(OverlayState event) {
        // Uses change detection, so an EPG update that does not alter program ids sends the
        // fragment nothing.
        loadChannelListWithPrograms(true);
    }

    /**
     * Category Cast
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastWarningEvent(OnCastWarningEvent event) {
        // Shows the not-available message and unpairs the device.
        unpairWithMessage(R.string.player_error_content_not_available_for_cc);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPlayingEvent(CastPlayingEvent event) {
        // detach the listeners and drop the local player before switching to the paired strategy
        LivePlayerController controller = castingStrategy;
        // The null check makes a repeated CastPlayingEvent skip the teardown.
        if (controller.player != null) {
            // The listener is cleared before stopPlayer, and the field is nulled afterwards so
            // that later checks see no local player.
            controller.player.setListener((PlayerListener) null);
            controller.player.stopPlayer((PlayerErrorCode) null);
            controller.player = null;
        }
        // Stop is reported for local playback before control passes to the cast presenter.
        castController.reportEvent(PlayerEventType.PLAYER_STOP);
        selectPairedStrategy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastReadyEvent(CastReadyEvent event) {
        // Local playback counts as active when the controller is playing on Fabrix or has a cast
        // pending; in that case casting is allowed only after the asynchronous check.
        boolean localPlaying = castingStrategy.playingOnFabrix || castingStrategy.castPending;
        LiveChannel liveChannel;
        if (localPlaying) {
            // Without an activity or a channel the check can't run, so the device is unpaired with
            // the Fabrix message.
            if (fragment == null || fragment.getActivity() == null || playbackModel.channel == null) {
                unpairWithMessage(R.string.player_casting_on_fabrix);
                return;
            }

            liveChannel = playbackModel.channel;
            final LiveChannel channel = liveChannel;
            // The result arrives in a callback; the captured channel is used because
            // playbackModel.channel may change before then.
            advanceTVEnabledUseCase.getValue().setLiveChannel(liveChannel).invoke(enabled -> {
                applyCastReadyResult(channel, enabled);
                return Unit.INSTANCE;
            });
        } else {
            liveChannel = playbackModel.channel;
            // Not playing locally: casting goes ahead only if the channel is playable on the
            // paired device's type.
            boolean canPlay = liveChannel != null && liveChannel.isPlayback(send2TVPlay.getValue().getDeviceType());
            if (canPlay) {
                // The position is set to the current time in seconds, so the cast starts at the
                // live point.
                playbackModel.setPositionSeconds(SeekBarHelper.currentTimeSeconds());
                strategy.seekToWithPlay(liveChannel.getId(), true);
            } else {
                unpairWithMessage(R.string.player_error_content_not_available_for_cc);
            }
        }
        // Send2TV play is reported whenever a channel is set, whichever branch ran and before the
        // asynchronous result arrives.
        if (null != liveChannel) {
            castController.reportSend2TVEvent(PlayerEventType.BROWSE_SEND2TV_PLAY, liveChannel.id);
        }
    }

    private void applyCastReadyResult(LiveChannel channel, boolean enabled) {
        if (enabled) {
            // An enabled result starts the channel on the current strategy; a disabled one unpairs
            // with the Fabrix message.
            strategy.seekToWithPlay(channel.getId(), true);
        } else {
            unpairWithMessage(R.string.player_casting_on_fabrix);
        }
    }


    private void unpairWithMessage(int message) {
        // The dialog is shown on the fragment's activity before unpairing.
        AlertDialogHelper.showDetailError(fragment.getActivity(), message);
        send2TVPair.getValue().unPair(scope);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastDisconnectEvent(OnCastDisconnectEvent event) {
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            // When the network is up, an error dialog appears only for a nonzero error code;
            // offline always shows the connection error.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (event != null && event.getErrorCode() != 0) {
                    AlertDialogHelper.showDetailError(activity, R.string.ccl_failed_no_connection_short);
                }
            } else {
                AlertDialogHelper.showConnectionError(activity);
            }
        }
        // playbackModel.channel may still be unset here, so its id is read only when it is set.
        String changeLiveMessage = "[onCastDisconnectEvent] -----------------------> changeLiveUseCase " + (playbackModel.channel != null ? String.valueOf(playbackModel.channel.id) : "null");
        // Watches live info for the current schedule and channel; each PlayStatus is passed to
        // handlePlayBlocked.
        changeLiveUseCase.getValue().observeLiveInfoIn(scope, playbackModel.schedule, playbackModel.channel, this::handlePlayBlocked);
    }

    private Unit handlePlayBlocked(PlayStatus playBlockedResul) {
        // A playable status resumes local playback, which does nothing if the local controller is
        // already the strategy.
        if (PlayStatusKt.isPlayable(playBlockedResul)) {
            resumeLocalPlayback();
        } else {
            // Not playable: switches to local, shows the session, starts play and then applies the
            // blocked status so the strategy can show it.
            selectCastingStrategy();
            forwardToStrategy(playbackModel);
            strategy.play();
            strategy.updatePlayStatus(playBlockedResul);
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastIdleEvent(OnCastIdleEvent o) {
        if (o == null) {
            return;
        }
        // Only an idle reason of 2 triggers a player retry; every other reason is ignored.
        if (o.getIdleReason() == 2) {
            PlayerEvents.onPlayerRetry();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerShouldContinueInLocal(LoadEventsMarker o) {
        resumeLocalPlayback();
    }

    private void resumeLocalPlayback() {
        // Runs only when a strategy other than the local controller is current, so repeated calls
        // don't re-initialise playback.
        if (strategy != null && strategy != castingStrategy) {
            selectCastingStrategy();
            forwardToStrategy(playbackModel);
            long channelId = playbackModel.getChannelId();
            // The channel is initialised with true, so only the play event is reported, and
            // playback then restarts on the local controller.
            initChannel(channelId, true);
            strategy.seekToWithPlay(channelId, true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeekBarNewPositionEvent(OnSeekBarNewPositionEvent event) {
        LiveSchedule schedule = playbackModel.schedule;
        if (schedule != null) {
            long startTime = schedule.startTime;
            long endTime = schedule.endTime;
            long nowTime = System.currentTimeMillis() / 1000;
            int progress = event.getProgress();
            // Maps a 0 to 100 progress onto the schedule; with start 1000, end 4600 and progress
            // 25 this gives 1000 + 3600 × 25 / 100 = 1900. Multiplying before dividing keeps
            // whole-second precision in long arithmetic.
            long positionSeconds = startTime + (endTime - startTime) * progress / 100;

            if (strategy != null) {
                // The seek is made inside the schedule's own time window, not relative to the
                // current time.
                strategy.seekBuffered(positionSeconds);
            }

            // The restart should only be generated when the tv is not paired
            if (castController.pairing.getValue().getCurrentPairedDevice().isEmpty()) {
                castController.reportEvent(PlayerEventType.PLAYER_RESTART);
            }
            // The send2tv restart is reported whether or not a device is paired, using the
            // schedule's channel.
            castController.reportSend2TVEvent(PlayerEventType.BROWSE_SEND2TV_RESTART, schedule.channelId);
        }
        if (strategy != null) {
            // Passes true when casting is active, so the fragment can tell which controls to hide.
            fragment.hideControlsAndSchedule(strategy instanceof LiveCastPresenter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePlaybackControlsProgressEvent(SubtitleState event) {
        if (strategy != null) {
            // This handler and those that follow forward one call to the current strategy and do
            // nothing before a strategy is chosen.
            strategy.onPlaybackStarted();
        }
    }


    // manage playbacks

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPlayLiveButtonEvent(PlayerRestartEvent event) {
        if (strategy != null) {
            strategy.retry();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPlayerAreaEvent(PlayerReadyEvent event) {
        if (strategy != null) {
            strategy.skipForward();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPlayButtonEvent(PlayerCompletedEvent event) {
        if (strategy != null) {
            strategy.showPinPrompt();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemUiVisibilityChangeEvent(UIVisibilityChange event) {
        if (strategy != null) {
            strategy.showLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserGestureEvent(PlayerResumedEvent event) {
        if (strategy != null) {
            strategy.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwipeEndEvent(ErrorState2 event) {
        if (strategy != null) {
            strategy.showPlayer();
        }
    }

    /*
     *  Overlay actions
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickVolumeButtonEvent(PlayerIdleEvent event) {
        if (strategy != null) {
            strategy.onPlaybackEnded();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickStopButtonEvent(StopButtonEvent event) {
        if (strategy != null) {
            strategy.showOverlay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickCloseButtonEvent(PlayerRetryEvent event) {
        if (strategy != null) {
            strategy.hideOverlay();
        }
    }

    public final boolean isStrategyActive() {
        // True only when a strategy is set and it reports being live.
        return strategy != null && strategy.isLive();
    }

    /**
     * Loader that returns the presenter's plain playable channel list, without program info.
     */
    public static final class PlayableChannelsLoader extends ValueLoader {
        final LivePlaybackPresenter presenter;

        public PlayableChannelsLoader(LivePlaybackPresenter presenter) {
            super();
            this.presenter = presenter;
        }

        @Override
        public final Object load() {
            return this.presenter.database.getPlayableChannels();
        }
    }

    /**
     * Delivers the plain list first, then shows the session and starts a full reload that adds
     * program info, so the fragment gets a quick list and then an enriched one.
     */
    public static final class PlayableChannelsCallback implements LoadCallback {
        final LivePlaybackPresenter presenter;

        public PlayableChannelsCallback(LivePlaybackPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onSuccess(Object data) {
            List localChannels = (List) data;
            // With no fragment, neither the session is forwarded nor a reload started.
            if (this.presenter.fragment != null) {
                this.presenter.fragment.setChannels(localChannels);
                // The static bridges are used because forwardToStrategy and
                // loadChannelListWithPrograms are private to the outer class.
                LivePlaybackPresenter.forwardSessionToStrategy(this.presenter, this.presenter.playbackModel);
                LivePlaybackPresenter.reloadChannelList(this.presenter);
            }
        }

        @Override
        public final void onError() {
        }
    }
}
