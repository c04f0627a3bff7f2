/*
 * Drives a live channel on a remote cast device: it turns local player commands into calls on the
 * injected Send2TVPlay and Send2TVLaunch and turns main-thread EventBus cast events into spinner,
 * playback-state and control-lock updates on the view. play() is the central decision: it resumes,
 * seeks, starts over or launches new media, depending on the remote type and on what the remote
 * already shows. The castStarted and firstPlay flags carry state between play(), schedule
 * refreshes and disconnects. The player listener is registered only after a launch completes or in
 * updatePlayback(), and release() and reset() unregister it. Audio and subtitle choices go through
 * a TrackSelector that play() rebuilds and the track events reload.
 */
package com.melvero.mca.go.player.fragments.live.cast;

import android.media.AudioManager;
import android.net.Uri;

import cl.movistarplay.R;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.cast.CastJsonKt;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;
import com.melvero.mca.go.player.cast.events.AudiosReceivedEvent;
import com.melvero.mca.go.player.cast.events.CastBufferingEvent;
import com.melvero.mca.go.player.cast.events.CastPausedEvent;
import com.melvero.mca.go.player.cast.events.CastPlayingEvent;
import com.melvero.mca.go.player.cast.events.CastSubtitlesEvent;
import com.melvero.mca.go.player.cast.events.CCNewContentEvent;
import com.melvero.mca.go.player.cast.events.OnCastErrorEvent;
import com.melvero.mca.go.player.cast.events.OnCastStateChangedEvent;
import com.melvero.mca.go.player.cast.events.OnCastStreamProgress;
import com.melvero.mca.go.player.cast.events.OnCastVolumeChangedEvent;
import com.melvero.mca.go.player.cast.events.PinRequestExpiredEvent;
import com.melvero.mca.go.player.cast.events.PinRequestedEvent;
import com.melvero.mca.go.player.cast.events.PlayContentEvent;
import com.melvero.mca.go.player.ui.events.OnClickAudioSubtitlesActionItemEvent;
import com.melvero.mca.go.player.events.CastEvents;
import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.go.player.live.session.LivePlayerSession;
import com.melvero.mca.go.player.fragments.live.LivePlayerFragment;
import com.melvero.mca.go.player.fragments.live.tracking.LivePlayerTracker;
import com.melvero.mca.go.player.playback.PlaybackTrackUtils;
import com.melvero.mca.go.player.playback.SeekBarHelper;
import com.melvero.mca.go.player.track.TrackSelector;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.playlist.type.TrackType;
import com.melvero.mca.go.send2tv.api.discover.RemoteType;
import com.melvero.mca.go.send2tv.api.discover.Send2TVDeviceKt;
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent;
import com.melvero.mca.go.send2tv.listeners.launch.Send2TVLaunch;
import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder;
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContentKt;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContentObserver;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerListener;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerManager;
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteListener;
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteLiveContentUseCase;
import com.melvero.mca.go.send2tv.view.MapperKt;
import com.melvero.mca.go.send2tv.view.error.CanNotPlayLiveEndTimeBeforeNow;
import com.melvero.mca.go.send2tv.view.error.ErrorState;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.type.MovieType;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

public class LiveCastPresenter extends LivePlayerModeBase implements Send2TVPlayerListener {

	private static final String logTag = LiveCastPresenter.class.getSimpleName();

	/**
	 * Each Lazy resolves its Koin component on the first getValue() call, so nothing is fetched
	 * until a command needs it.
	 */
	private Lazy<Send2TVLaunch> launchLazy = KoinJavaComponent.inject(Send2TVLaunch.class);
	private Lazy<Send2TVPlay> playLazy = KoinJavaComponent.inject(Send2TVPlay.class);
	private Lazy<Send2TVPlayerContentObserver> contentObserverLazy = KoinJavaComponent.inject(Send2TVPlayerContentObserver.class);
	private Lazy<Send2TVPlayerManager> playerManagerLazy = KoinJavaComponent.inject(Send2TVPlayerManager.class);

	/**
	 * Set once play() has started a resume, seek or launch path; cleared on disconnect (state 2)
	 * or when no schedule exists. It decides whether onScheduleRefreshed replays and whether
	 * progress comes from the remote clock.
	 */
	private boolean castStarted;
	/**
	 * Comes from the constructor; play() clears it on every path except the pin path, which leaves
	 * it unchanged.
	 */
	private boolean firstPlay;

	/**
	 * Stays null until play() or a track event creates it through getAdvanceTvUseCase.
	 */
	private TrackSelector trackSelector;

	public LiveCastPresenter(CoroutineScope coroutineScope, LivePlayerFragment view, LivePlayerSession liveState, LivePlayerTracker playerTracker,
							 EpgDatabase epgDatabase, boolean firstPlay) {
		super(coroutineScope, view, liveState, epgDatabase, playerTracker);

		this.firstPlay = firstPlay;
		// Seeds the inherited playStarted from whether the remote is already playing.
		playStarted = canAutoPlay();
	}

	public final boolean isCastReady() {
		return playLazy.getValue().isReadyToCast();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCCNewContent(CCNewContentEvent event) {
		// Records the event's channel as the selected one before asking to play that same channel.
		seekTo(event.getContentId());
		seekToWithPlay(event.getContentId(), true);
		hideSpinner();
		showError(liveState);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCCPlayContent(PlayContentEvent event) {
		showError(liveState);
		seekToWithPlay(liveState.getChannelId(), false);
	}

	@Override
	public final boolean isLiveActive() {
		return true;
	}

	@Override
	public final long getCurrentPosition() {
		// Returns a channel id parsed from the remote content, not a time. It is -1 when the
		// remote has no content, and callers compare it with liveState.getChannelId().
		Send2TVPlayerContent content = playLazy.getValue().getSend2TVContent().orNull();

		return content != null
				? ChannelIdParser.parse(content.getContent().orNull())
				: -1L;
	}

	@Override
	public final void onPlaybackStarted() {
	}

	@Override
	public final void showSubtitles() {
	}

	@Override
	public final void play() {
		long channelId = liveState.getChannelId();


		LiveChannel channel = liveState.channel;
		RemoteType type = playLazy.getValue()
				.getRemoteType().orNull();

		// Without a known remote type or channel, or when the channel cannot play on this device
		// type, it only warns, logs a PLAYER_ERROR and returns with no spinner shown.
		if (type == null || channel == null ||
				!channel.isPlayback(playLazy.getValue().getDeviceType())) {
			CastEvents.onCastWarning(getActivity().getString(R.string.player_error_content_not_available_for_cc));
			sendAnalyticsEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
			return;
		}

		showSpinner();

		long currentTimeSeconds = SeekBarHelper.currentTimeSeconds();
		long positionSeconds = liveState.getPositionSeconds();
		// Clamps a future position to now. For example, position 1000 with now 990 becomes 990.
		long newStartTimeSeconds = Math.min(positionSeconds, currentTimeSeconds);
		liveState.setPositionSeconds(newStartTimeSeconds);

		// Creates a fresh remote TrackSelector on each play, so earlier track state is dropped.
		getAdvanceTvUseCase();

		// While the remote waits for a PIN, it only flags the request and skips all launching, yet
		// still tracks the play start below.
		if (playLazy.getValue().isRequeringPin()) {
			playLazy.getValue().setPinRequested();
		} else {
			// Skips playback only when this is the first play and the remote already shows this
			// channel; in that case it just hides the spinner.
			if (!firstPlay || getCurrentPosition() != channelId) {
				if (Send2TVDeviceKt.isCC(type)) {
					Send2TVPlayerContent send2TVContent = playLazy.getValue()
							.getSend2TVContent().orNull();

					if (send2TVContent != null) {
						String content = send2TVContent.getContent().orNull();
						long contentChannelId = ChannelIdParser.parse(content);
						boolean isAtv = MapperKt.isAtv(send2TVContent);

						// The remote already shows this channel. A paused ATV stream resumes,
						// other paused content relaunches at the live edge, and a playing remote
						// is seeked once if cast has not started. Then it returns early so no new
						// media is launched.
						if (contentChannelId == channel.id) {
							if (playLazy.getValue().isPaused()) {
								if (isAtv) {
									playLazy.getValue().play(coroutineScope);
								} else {
									playLiveAt(-1L);
								}
							} else if (!castStarted) {
								seekBuffered(newStartTimeSeconds);
							}

							castStarted = true;
							firstPlay = false;
							trackPlayStart();
							return;
						}
					}

					MediaInfo mediaInfo = null;
					// Looks up the programme airing now on this channel; its name becomes the
					// subtitle and its frame image the artwork.
					LiveSchedule nowProgram = channel != null ? getSchedule(SeekBarHelper.currentTimeSeconds(), channel.id) : null;

					// With no current schedule no MediaInfo is built, nothing is launched and
					// castStarted is left false.
					if (nowProgram != null) {
						MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
						metadata.putString(MediaMetadata.KEY_SUBTITLE, nowProgram.name);
						metadata.putString(MediaMetadata.KEY_TITLE, channel.name);
						metadata.putInt("movieType", MovieType.UNKNOWN.value());

						int width = DeviceUtils.getScreenWidth(getActivity());
						int height = (int) (width / 1.78);

						// Video frame
						String image = nowProgram.videoFrameImageUrl;

						if (image != null) {
							Uri imageUri = Uri.parse(image);
							metadata.addImage(new WebImage(imageUri));
						}
						// Uses the channel id as the Cast content id, typed live.
						mediaInfo = new MediaInfo.Builder(String.valueOf(liveState.getChannelId()))
								.setContentType(LivePlayerFragment.mimeType)
								.setStreamType(MediaInfo.STREAM_TYPE_LIVE)
								.setMetadata(metadata)
								.build();
					}

					boolean hasMediaInfo = mediaInfo != null;
					if (hasMediaInfo) {
						CharSequence parentalPin = (CharSequence) liveState.parentalPin;
						// A PIN is required only when liveState.parentalPin is non-null and
						// non-empty.
						boolean isPinRequired = !(parentalPin == null || parentalPin.length() == 0);
						JSONObject customData = CastJsonKt.createLiveConfig(newStartTimeSeconds, isPinRequired);

						Send2TVLaunchParamsBuilder builder = new Send2TVLaunchParamsBuilder()
								.setMediaInfo(mediaInfo)
								.setAutoPlay(true)
								.setCustomData(customData);

						// The launch callback's Boolean result is ignored; the callback only
						// registers this presenter as player listener, so remote updates arrive
						// only after the launch answers.
						launchLazy.getValue().launchRemoteMedia(coroutineScope, builder, result -> registerPlayerListener(result));
					} else {
						hideSpinner();
						castStarted = false;
						firstPlay = false;
						return;
					}

				} else if (isNotStartOver(positionSeconds)) {
					if (positionSeconds < currentTimeSeconds) {
						playLiveAt(positionSeconds);
					} else {
						playLiveAt(-1L);
					}
				} else {
					String logO3 = "[playInCC]: Can´t start play in CC! " + channel.id + " because mediainfo is null";
				}

				// Marked started as soon as a launch or live request has been sent, before any
				// confirmation.
				castStarted = true;
			} else {
				hideSpinner();
			}
			firstPlay = false;
		}
		trackPlayStart();
	}

	@Override
	public final void stop() {
		// Stops the remote as well as the local spinner.
		playLazy.getValue().stop(coroutineScope);
		hideSpinner();
	}

	/**
	 * Adapts the launch callback to Kotlin's Unit-returning function type.
	 */
	private Unit registerPlayerListener(Boolean ignored) {
		playerManagerLazy.getValue().registerListener(this);
		return null;
	}

	@Override
	public final void pause() {
		setLoading(true);
	}

	@Override
	public final void release() {
		// Unlike reset(), this leaves the content observer running.
		playerManagerLazy.getValue().unregisterListener();
	}

	@Override
	public final void reset() {
		playerManagerLazy.getValue().unregisterListener();
		// Also stops the observer that onCastPlaying started.
		contentObserverLazy.getValue().stopObserving();
	}

	@Override
	public final void updatePlayback(boolean resumeWithPlay, long startTimeSeconds) {
		// Re-registers the listener every time, even when no resume is asked for.
		playerManagerLazy.getValue().registerListener(this);

		if (resumeWithPlay) {
			// The value -1 keeps the stored position.
			if (startTimeSeconds != -1) {
				liveState.setPositionSeconds(startTimeSeconds);
			}
			seekToWithPlay(liveState.getChannelId(), true);
		}
	}

	@Override
	public final void seekTo(long newChannelId) {
		setSelectedLiveChannelId(newChannelId);

	}

	@Override
	public final void seekBuffered(long startTimeSeconds) {
		// Stores the position first, then either starts over (handled inside isNotStartOver) or
		// sends a live seek.
		liveState.setPositionSeconds(startTimeSeconds);

		if (isNotStartOver(startTimeSeconds)) {
			playLazy.getValue().sendSeekLive(coroutineScope, startTimeSeconds);
		}
	}

	/**
	 * Has a side effect: when the position equals the current schedule's start time and the
	 * schedule's channel id is positive and formattable, it sends startOver and returns false. For
	 * example, start 1200 and position 1200 restarts the programme; position 1260 returns true.
	 */
	private boolean isNotStartOver(long positionSeconds) {
		if (liveState.schedule != null &&
				positionSeconds == liveState.schedule.startTime &&
				liveState.schedule.channelId > 0) {
			String channelId = ChannelIdParser.format(liveState.schedule.channelId);

			if (channelId != null) {
				playLazy.getValue().startOver(coroutineScope, channelId);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSend2TVUpdatePlayerWithRemoteContent() {
		// Reacts only to live or ATV content on the remote. It asks
		// CanControlRemoteLiveContentUseCase whether that content can be controlled from here and
		// answers on success or error.
		Send2TVPlayerContent content = playLazy.getValue().getSend2TVContent().orNull();

		if (content != null) {
			final Send2TVPlayerContent.ContentMode contentMode =
					content.getContentMode().orNull();

            if (contentMode != null) {
                if (Send2TVPlayerContentKt.isLive(contentMode) || Send2TVPlayerContentKt.isAtv(contentMode)) {
                    long contentChannelId = ChannelIdParser.parse(content.getContent().orNull());
                    // Narrows the parsed channel id to int for the use case.
                    int channelId = (int) contentChannelId;
                    Long currentTimestampInMs = content.getCurrentPosition().orNull();
                    Send2TVContent.ContentMode remoteMode =
                            Send2TVPlayerContentKt.toSend2TVContentMode(content).orNull();

                    KoinJavaComponent.get(CanControlRemoteLiveContentUseCase.class)
                            .setContentType(
                                    remoteMode != null
                                            ? remoteMode
                                            : Send2TVContent.ContentMode.LIVE
                            )
                            .setChannelId(channelId)
                            .setCurrentTimestampInMs(currentTimestampInMs != null
                                    ? currentTimestampInMs : 0L)
                            .invoke(new CanControlRemoteListener() {
                                @Override
                                public final void success() {
                                    String contentId = content.getContent().orNull();
                                    int id = -1;
                                    if (contentId != null) {
                                        id = (int) ChannelIdParser.parse(contentId);

                                        String title = content.getTitle().orNull();

                                        // On success with a titled live or ATV item, it posts a
                                        // CCNewContentEvent carrying the title and channel id.
                                        if (MapperKt.isLive(content) || MapperKt.isAtv(content)) {
                                            if (title != null) {
                                                CCNewContentEvent event = new CCNewContentEvent(title, id);
                                                PlayerEvents.onAudioTrackSelected(event);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public final void error(ErrorState error) {
                                    // Live errors, and ATV errors other than
                                    // CanNotPlayLiveEndTimeBeforeNow, trigger a refresh and a
                                    // PLAYER_ERROR event.
                                    if (Send2TVPlayerContentKt.isLive(contentMode) || (Send2TVPlayerContentKt.isAtv(contentMode) && (!(error instanceof CanNotPlayLiveEndTimeBeforeNow)))) {
                                        BaseActions.postRefresh();
                                        sendAnalyticsEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
                                        return;
                                    }
                                }
                            });
				}
			}
		}
	}

	@Override
	public void onSend2TVSendContentToRemote() {
		PlayContentEvent event = new PlayContentEvent();
		// This class handles the posted event in onCCPlayContent, which shows the live info and
		// asks to play the current channel.
		EventBus.getDefault().post(event);
		hideSpinner();
	}

	private void playLiveAt(long startTimeSeconds) {
		// Keeps the -1 sentinel, because startTimeSeconds is replaced by now. For example, -1
		// stores now as the position but sends a null start, so the remote picks the live edge;
		// 500 stores and sends 500.
		long requestedSeconds = startTimeSeconds;
		if (requestedSeconds == -1) {
			startTimeSeconds = SeekBarHelper.currentTimeSeconds();
		}

		liveState.setPositionSeconds(startTimeSeconds);

		// With no schedule or no formattable channel id, only the position is stored and nothing
		// is sent.
		if (liveState.schedule != null) {
			String channelId = ChannelIdParser.format(liveState.schedule.channelId);

			if (channelId != null) {
				// Without an explicit position the remote plays the live edge
				playLazy.getValue().launchLive(coroutineScope, channelId, requestedSeconds != -1 ? Long.valueOf(startTimeSeconds) : null);
			}
		}
	}

	@Override
	public final void showError(LivePlayerSession playerState) {
		// Reused by the CC events to refresh the live info and the play/pause state.
		showLiveInfo(playerState);

		// Estado inicial del reproductor
		setPlaybackState(canAutoPlay(), true);

		// The spinner is hidden while the remote plays or is paused; otherwise it stays until a
		// cast event changes it.
		if (canAutoPlay() || playLazy.getValue().isPaused()) {
			// Habrá render, ocultar spinner
			hideSpinner();
		}
	}

	@Override
	public final void onPlayRequested() {
		playLazy.getValue().pause(coroutineScope);
		trackEvent(PlayerEventType.BROWSE_CHROMECAST_PLAYER_PAUSE);
		setPlaybackState(false, true);
		// Locks the controls after the pause; onCastStreamProgressEvent later recomputes the lock.
		setControlsLocked(true);
	}

	@Override
	public final void onPauseRequested() {
		playLazy.getValue().play(coroutineScope);
		trackEvent(PlayerEventType.BROWSE_CHROMECAST_PLAYER_RESUME);
		setPlaybackState(true, true);
	}

	@Override
	public final void onPlaybackEnded() {
		AudioManager audMgr = KoinJavaComponent.get(AudioManager.class);

		RemoteType remoteType = playLazy.getValue().getRemoteType().orNull();

		if (remoteType != null && Send2TVDeviceKt.isCC(remoteType)) {
			// Show the volume panel without changing the level
			audMgr.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME,
					AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
		} else {
			// Non-CC remotes: writes back the current music volume with FLAG_SHOW_UI, which shows
			// the local volume panel at the same level.
			audMgr.setStreamVolume(AudioManager.STREAM_MUSIC, audMgr.getStreamVolume(AudioManager.STREAM_MUSIC),
					AudioManager.FLAG_SHOW_UI);
		}
	}

	@Override
	public final void showOverlay() {
		// Stops the remote, then reports PLAYER_STOP, tracks the stop and posts a refresh through
		// hideOverlay.
		playLazy.getValue().stop(coroutineScope);
		hideOverlay();
		trackEvent(PlayerEventType.BROWSE_CHROMECAST_PLAYER_STOP);
		trackPlayStop();
	}

	@Override
	public final void hideOverlay() {
		controller.reportEvent(PlayerEventType.PLAYER_STOP);
		trackEvent(PlayerEventType.BROWSE_CHROMECAST_PLAYER_STOP);
		BaseActions.postRefresh();
	}

	@Override
	public final void toggleFullscreen() {
		trackPlayStop();
	}

	@Override
	public final void skipForward() {
		playLazy.getValue().sendShowMiniguide();
	}

	@Override
	public final boolean isLive() {
		return playLazy.getValue().isMuted();
	}

	@Override
	public final void retry() {
		playLiveAt(-1L);
	}

	@Override
	public final void onScheduleRefreshed() {
		RemoteType type = playLazy.getValue().getRemoteType().orNull();
		boolean requeringPin = playLazy.getValue().isRequeringPin();

		// A Chromecast that waits for a PIN gets a PIN check instead of playback. Otherwise it
		// replays when the remote shows another channel or cast has not started.
		if (type == RemoteType.CHROMECAST && requeringPin) {
			checkParentalPin(liveState, true);

		} else {
			if (getCurrentPosition() != liveState.getChannelId() || !castStarted) {
				play();
			}
		}
	}

	@Override
	public final boolean canAutoPlay() {
		return playLazy.getValue().isPlaying();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastStreamProgressEvent(OnCastStreamProgress event) {
		// After cast starts, it uses the remote clock converted to whole seconds (125900 ms gives
		// 125); before that, it uses the stored position.
		long seekPosition = castStarted
				? (int) Math.floor(event.getCurrentTimeMs() / 1000L)
				: (int) liveState.getPositionSeconds();

		// Update position
		SeekBarHelper.updateSeekBarProgress(seekPosition, liveState, view);

		// Locks controls when the position is at least 60 s from now in either direction. For
		// example, now 1000 and position 930 gives 70000 ms, so the controls lock; 950 gives 50000
		// ms, so they unlock.
		long delayMillis = (SeekBarHelper.currentTimeSeconds() - seekPosition) * 1000L;

		final long liveDelay = 60000L;

		boolean overLiveDelay = Math.abs(delayMillis) >= liveDelay;
		setControlsLocked(overLiveDelay);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastBuffering(CastBufferingEvent event) {
		showSpinner();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastPlaying(CastPlayingEvent event) {
		hideSpinner();

		// Starts content observation only once the remote really plays; reset() stops it.
		playerManagerLazy.getValue().onContentUpdatedInRemote();
		contentObserverLazy.getValue().startObserving();

		setLoading(true);

		// Estado inicial del reproductor
		setPlaybackState(true, true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastPaused(CastPausedEvent event) {
		setPlaybackState(false, true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastStateChangeEvent(OnCastStateChangedEvent event) {
		int newState = event.getNewState();
		// 3: connecting, 2: not connected
		if (newState == 3) {
			showSpinner();

		} else if (newState == 2) {
			hideSpinner();

			// Clearing the flag lets the next schedule refresh call play() again after a
			// reconnect.
			castStarted = false;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnCastErrorEvent(OnCastErrorEvent event) {
		sendAnalyticsEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastPinRequestExpired(PinRequestExpiredEvent event) {
		// Dismisses the PIN dialog and posts a refresh.
		AlertDialogHelper.dismissCurrentDialog();
		BaseActions.postRefresh();
	}

	// region AudioEvents
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastAudiosReceived(AudiosReceivedEvent event) {

		if (event == null) return;
		// Reloads tracks from the remote and then pushes the track lists to the view.
		getSend2TVPlay3();
		getAnalytics();
	}

	// endregion AudioEvents

	// region SubtitleEvents
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastSubtitlesReceived(CastSubtitlesEvent event) {

		if (event == null) return;
		getSend2TVPlay3();
		getAnalytics();
	}

	// endregion SubtitleEvents

	private void getAdvanceTvUseCase() {
		trackSelector = new TrackSelector();
		trackSelector.setRemote(true);
	}

	private void getSend2TVPlay3() {
		// Creates the selector lazily, because these events can arrive before play().
		if (trackSelector == null)
			getAdvanceTvUseCase();
		trackSelector.reloadTracks();
		trackSelector.changeAudioTrack(playLazy.getValue().getAudioSelected(), false);
		trackSelector.changeSubtitleTrack(playLazy.getValue().getSubtitleSelected());
	}

	private void getAnalytics() {
		// With no view, the tracks are reloaded but nothing is shown.
		if (view != null) {
			List<PopoverAction> audios = PlaybackTrackUtils.toWidgetTracks(playLazy.getValue().getAudios(), TrackType.AUDIO);
			List<PopoverAction> subtitles = PlaybackTrackUtils.toWidgetSubtitles(trackSelector.getSubtitles());
			view.setTrackOptions(trackSelector.getSelectedAudio(), audios, trackSelector.getSelectedSubtitle(), subtitles);
		}
	}

	// region Audio-Subtitles
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onClickAudioSubtitlesActionItemEvent(OnClickAudioSubtitlesActionItemEvent event) {

		// Acts only when the remote is ready. A selection is changed and reported only when it
		// differs case-insensitively, but the selected tracks are always applied and the view
		// refreshed.
		if (event != null && isCastReady()) {

			String newValue = event.value;

			switch (event.type) {
				case TYPE_SUBTITLE:
					if (!newValue.equalsIgnoreCase(trackSelector.getSelectedSubtitle())) {
						trackSelector.changeSubtitleTrack(newValue);
						controller.reportEventWithThirdDetail(PlayerEventType.PLAYER_SUBTITLE, trackSelector.getSelectedSubtitle());
					}
					break;

				case TYPE_AUDIO:
					if (!newValue.equalsIgnoreCase(trackSelector.getSelectedAudio())) {
						trackSelector.changeAudioTrack(newValue, true);
						controller.reportEventWithThirdDetail(PlayerEventType.PLAYER_AUDIO, trackSelector.getSelectedAudio());
					}
					break;
			}

			trackSelector.applySelectedTracks();
			getAnalytics();
		}

	}

	// endregion Audio-Subtitles

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastPinRequested(PinRequestedEvent event) {
		// Refreshes the schedule to the programme airing now before replaying the channel, so the
		// launch metadata and start-over check use it.
		LiveSchedule schedule = getSchedule(SeekBarHelper.currentTimeSeconds(), liveState.getChannelId());
		liveState.schedule = schedule;
		seekToWithPlay(liveState.getChannelId(), true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCastVolumeChangedEvent(OnCastVolumeChangedEvent event) {
		boolean mute = event.isMuted();

		if (view != null)
			view.setPlaying(mute);
	}
}
