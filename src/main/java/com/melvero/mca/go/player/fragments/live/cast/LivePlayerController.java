package com.melvero.mca.go.player.fragments.live.cast;

import android.media.AudioManager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.NetworkUtils;
import com.melvero.mca.go.player.fragments.live.LivePlayerFragment;
import com.melvero.mca.go.player.fragments.live.listener.LivePlayerEventBridge;
import com.melvero.mca.go.player.fragments.live.tracking.LivePlayerTracker;
import com.melvero.mca.go.player.live.session.LivePlayerSession;
import com.melvero.mca.go.player.overlay.state.ErrorState2;
import com.melvero.mca.go.player.overlay.state.event.ErrorEvent;
import com.melvero.mca.go.player.overlay.state.event.LicenseEndEvent;
import com.melvero.mca.go.player.overlay.state.event.PlayerPauseEvent;
import com.melvero.mca.go.player.parental.PlayerSettings2;
import com.melvero.mca.go.player.playback.PlaybackTrackUtils;
import com.melvero.mca.go.player.playback.SeekBarHelper;
import com.melvero.mca.go.player.playback.VideoSourceFactory;
import com.melvero.mca.go.player.ui.events.ChannelSelectedEvent;
import com.melvero.mca.go.preferences.alerts.AlertPreferences;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.drm.model.MediaSource;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveStream;
import com.melvero.mca.gvpclient.model.type.StreamingType;
import com.melvero.mca.player.PlaybackController;
import com.melvero.mca.playlist.type.ContentType;

import java.util.LinkedHashMap;

import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

/**
 * Plays the live channel of the session on this device: the channel's streams from the EPG
 * database go to a PlaybackController, the live heartbeat runs while it plays, and the player's
 * events reach analytics and the bus through a LivePlayerEventBridge. On mobile data the user
 * accepts the connection first, unless the warning is off.
 */
public class LivePlayerController extends LivePlayerModeBase {

	private static final String logTag = LivePlayerController.class.getSimpleName();

	/** The local player, null until the first playback and after the remote takes over. */
	public PlaybackController player;
	/** True while a stream of the session plays on this device. */
	public boolean playingOnFabrix;
	/** True while a playback waits for the mobile-connection answer. */
	public boolean castPending;
	/** The user accepted playing on mobile data in this player. */
	public boolean mobileConnectionAllowed;

	private final CastProgressTicker progressTicker;
	private final LivePlayerEventBridge eventBridge;
	private final boolean tablet;
	private boolean swiping;

	public LivePlayerController(CoroutineScope coroutineScope, LivePlayerFragment view, LivePlayerSession liveState, LivePlayerTracker playerTracker,
								CastProgressTicker progressTicker, EpgDatabase epgDatabase, boolean tablet) {
		super(coroutineScope, view, liveState, epgDatabase, playerTracker);
		this.progressTicker = progressTicker;
		this.tablet = tablet;
		this.eventBridge = new LivePlayerEventBridge(playerTracker);
	}

	/** True between a swipe on the player and the channel it selects. */
	public final boolean isSwiping() {
		return swiping;
	}

	/* Mobile connection ****************************************************************************************************/

	/** Once the user accepts mobile data, the warning is not asked again in this player. */
	public final void updateConnectionPreference() {
		castPending = false;
	}

	public final void startPlayback() {
		castPending = false;
		openStream();
	}

	public final void cancelPlayback() {
		castPending = false;
		stop();
		hideSpinner();
	}

	/* LivePlayerCallbacks ******************************************************************************************/

	@Override
	public final void seekTo(long channelId) {
		setSelectedLiveChannelId(channelId);
	}

	@Override
	public final void showError(LivePlayerSession session) {
		showChannelTransition(session, true);
	}

	@Override
	public final void updatePlayback(boolean resumeWithPlay, long startTimeSeconds) {
		if (resumeWithPlay) {
			if (startTimeSeconds != -1) {
				liveState.setPositionSeconds(startTimeSeconds);
			}
			seekToWithPlay(liveState.getChannelId(), true);
		} else if (player != null && player.isPrepared()) {
			player.resume();
		}
	}

	@Override
	public final void pause() {
		progressTicker.stopTicker();
		PlaybackHeartbeat heartbeat = PlaybackHeartbeat.peekInstance();
		if (heartbeat != null) {
			heartbeat.stopHeartbeat();
		}
		if (player != null && player.isPlaying()) {
			player.pause();
			trackPlayStop();
		}
	}

	@Override
	public final void seekBuffered(long positionSeconds) {
		// The stream is opened again from the chosen moment of the programme.
		liveState.setPositionSeconds(positionSeconds);
		play();
	}

	/**
	 * Plays the session's channel. On mobile data the connection dialog comes first unless the
	 * user accepted it or turned the warning off.
	 */
	@Override
	public final void play() {
		LiveChannel channel = liveState.channel;
		if (channel == null || getActivity() == null) {
			return;
		}
		if (NetworkUtils.isMobileConnected(getActivity()) && !mobileConnectionAllowed
				&& AlertPreferences.isMobileWarningEnabled(getActivity())) {
			castPending = true;
			view.showPinDialog(this);
			return;
		}
		openStream();
	}

	private void openStream() {
		LiveChannel channel = liveState.channel;
		if (channel == null || channel.streams == null || channel.streams.isEmpty() || getActivity() == null) {
			showGenericErrorRetry(R.string.player_error_playback);
			return;
		}
		LiveStream stream = channel.streams.get(0);
		liveState.stream = stream;
		if (player == null) {
			player = new PlaybackController(getActivity(), eventBridge, PlayerSettings2.INSTANCE.getRetryLimit(), PlayerSettings2.INSTANCE.getRetryCount(),
					PlayerSettings2.INSTANCE.getTimeoutMillis(), PlayerSettings2.INSTANCE.getYouboraIntegrationLevel(), null);
		}
		player.playerOptions = PlaybackTrackUtils.createPlayerConfig(StreamingType.fromInt(stream.type));
		String token = GVPClient.getSession() != null && GVPClient.getSession().accessToken != null ? GVPClient.getSession().accessToken.token : null;
		// The channel's streams are Widevine DASH: their licences come from the licence server.
		for (LiveStream channelStream : channel.streams) {
			channelStream.licenseServerUrl = PlayerSettings2.INSTANCE.getDrmIssuerUrl();
		}
		LinkedHashMap<String, MediaSource> sources = VideoSourceFactory.createVideoSourceMap(channel.streams, token, false, null);
		showSpinner();
		// A player already through its DRM initialisation takes the new streams; a new one starts with them.
		if (player.playerInitialized) {
			player.updatePlaybackUrls(sources, String.valueOf(channel.id), null);
		} else {
			player.initPlayback(ContentType.LIVE, String.valueOf(channel.id), true, sources, view.getControlsLayout(), null, true);
		}
		playingOnFabrix = true;
		setPlaybackState(true, true);
		// The miniguide shows the programme of the channel now opened.
		showChannelTransition(liveState, true);
		trackPlayStart();
		controller.reportEvent(PlayerEventType.PLAYER_PLAY);

		PlaybackHeartbeat heartbeat = PlaybackHeartbeat.getInstance(getActivity());
		heartbeat.playerState = liveState;
		heartbeat.startHeartbeat();
		progressTicker.startTicker();
	}

	@Override
	public final void stop() {
		playingOnFabrix = false;
		progressTicker.stopTicker();
		PlaybackHeartbeat heartbeat = PlaybackHeartbeat.peekInstance();
		if (heartbeat != null) {
			heartbeat.stopHeartbeat();
		}
		if (player != null) {
			player.stopPlayer(null);
		}
	}

	@Override
	public final void release() {
		stop();
		if (player != null) {
			player.release(null);
			player.setListener(null);
			player = null;
		}
	}

	@Override
	public final void reset() {
		swiping = false;
		castPending = false;
	}

	/** Called once a second while playing: the seek bar follows the live position. */
	@Override
	public final void onPlaybackStarted() {
		if (playingOnFabrix) {
			SeekBarHelper.updateSeekBarProgress(liveState.getPositionSeconds(), liveState, view);
			progressTicker.startTicker();
		}
	}

	/** The volume button shows the system volume panel. */
	@Override
	public final void onPlaybackEnded() {
		AudioManager audioManager = KoinJavaComponent.get(AudioManager.class);
		audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
	}

	@Override
	public final void showOverlay() {
		stop();
		trackPlayStop();
		controller.reportEvent(PlayerEventType.PLAYER_STOP);
	}

	@Override
	public final void hideOverlay() {
		stop();
		controller.reportEvent(PlayerEventType.PLAYER_STOP);
		trackPlayStop();
	}

	@Override
	public final void toggleFullscreen() {
		trackPlayStop();
	}

	/** A tap on the video shows the controls for a while. */
	@Override
	public final void skipForward() {
		if (view != null) {
			view.hideControlsAndSchedule(false);
		}
	}

	@Override
	public final boolean isLive() {
		AudioManager audioManager = KoinJavaComponent.get(AudioManager.class);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
	}

	/** Back to the live edge of the channel. */
	@Override
	public final void retry() {
		liveState.setPositionSeconds(0);
		controller.reportEvent(LivePlaybackPresenter.browseRetryLivePlay);
		seekToWithPlay(liveState.getChannelId(), true);
	}

	@Override
	public final void showSubtitles() {
	}

	/** The channel of the stream playing here, or -1. */
	@Override
	public final long getCurrentPosition() {
		return playingOnFabrix ? liveState.stream.channelId : -1L;
	}

	/* LivePlayerModeBase ***************************************************************************************************/

	@Override
	protected final boolean canAutoPlay() {
		return player != null && player.isPlaying();
	}

	@Override
	protected final boolean isLiveActive() {
		return playingOnFabrix;
	}

	/** Pause while playing. */
	@Override
	protected final void onPlayRequested() {
		if (player != null) {
			player.pause();
		}
		trackEvent(PlayerEventType.PLAYER_PAUSE);
		setPlaybackState(false, false);
	}

	/** Resume while paused. */
	@Override
	protected final void onPauseRequested() {
		if (player != null && player.isPrepared()) {
			player.resume();
			trackEvent(PlayerEventType.PLAYER_RESUME);
			setPlaybackState(true, false);
		} else {
			play();
		}
	}

	@Override
	public final void onScheduleRefreshed() {
		checkParentalPin(liveState, false);
	}

	/* Events ****************************************************************************************************************/

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSwipe(ErrorState2 event) {
		swiping = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChannelSelected(ChannelSelectedEvent event) {
		swiping = false;
	}

	/** The stream is open (the bridge's PlayerPauseEvent): its rights are asked for. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStreamOpened(PlayerPauseEvent event) {
		if (player != null) {
			player.hideSubtitles();
		}
	}

	/** With the rights granted the engine starts. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLicenseEnd(LicenseEndEvent event) {
		hideSpinner();
		if (player != null && event.getResult()) {
			player.startPlayer();
		}
	}

	/** A stream that can't be opened shows the player's error with a retry. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPlayerError(ErrorEvent event) {
		if (event != null && event.isStopPlayer()) {
			stop();
			hideSpinner();
			showGenericErrorRetry(R.string.player_error_playback);
		}
	}
}
