/*
 * Hosts live-channel playback: the fragment builds a LivePlaybackPresenter from its arguments,
 * inflates a LivePlayerView, starts an asynchronous load of playable channels and asks the
 * presenter to open the requested channel. The presenter's current strategy (local, paired or
 * casting) drives playback, and the presenter calls back into the fragment to switch views, show
 * errors and set the channel list. Lifecycle methods keep registrations paired: broadcast
 * receivers are added in onCreate and removed in onDestroy, and EventBus subscribers are added in
 * onResume and removed in onPause. It also shows the mobile-connection dialog and reports whether
 * that dialog is on screen.
 */
package com.melvero.mca.go.player.fragments.live;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.di2.DispatcherModule;
import com.melvero.mca.go.player.fragments.BasePlayerFragment;
import com.melvero.mca.go.player.overlay.state.BufferingState;
import com.melvero.mca.go.player.fragments.live.cast.LivePlaybackPresenter;
import com.melvero.mca.go.player.fragments.live.cast.LivePlayerController;
import com.melvero.mca.go.player.fragments.live.receivers.LivePlayerEpgBroadcastReceiver;
import com.melvero.mca.go.player.fragments.live.receivers.LivePlayerTimetickBroadcastReceiver;
import com.melvero.mca.go.player.live.session.LivePlayerSession;
import com.melvero.mca.go.player.ui.LivePlayerView;
import com.melvero.mca.go.player.ui.model.PlaybackLocation;
import com.melvero.mca.go.player.ui.model.PlayerMode;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.LiveChannel;

import java.util.List;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main class to manage the Live playback.
 */
@SuppressWarnings("unused")
public class LivePlayerFragment extends BasePlayerFragment {

	private static final String TAG = "a";
	/**
	 * Koin resolves this scope lazily; it is first read in onCreate, where it is handed to the
	 * presenter.
	 */
	private final Lazy<CoroutineScope> sessionLazy = org.koin.java.KoinJavaComponent.inject(CoroutineScope.class, DispatcherModule.defaultScopeQualifier);

	private BroadcastReceiver epgReceiver;
	private BroadcastReceiver timetickReceiver;
	/**
	 * Set to true by releasePlayer when the view is torn down into its loading state.
	 */
	protected boolean reloading = false;

	public static String mimeType = "video/mp4";

	/* Player views*/
	public LivePlayerView livePlayerView;
	/**
	 * Last mobile-connection dialog shown; it is reused to avoid stacking dialogs, and onPrepared
	 * reports whether it is still visible.
	 */
	private AlertDialog dialog;
	
	private LivePlaybackPresenter presenter;

	
	/**
	 * Argument keys must match the reads in onCreate, onCreateView and onResume, including the
	 * mixed-case "trackID". A timestamp of -1 means none was given.
	 */
	public static LivePlayerFragment newInstance(final long channelId, final String trackId, final String uxReference, final long timestamp, final boolean fromMiniplayer) {
		LivePlayerFragment fragment = new LivePlayerFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("channelId", channelId);
		arguments.putString("trackID", trackId);
		arguments.putString("uxReference", uxReference);
		arguments.putLong("timestamp", timestamp);
		arguments.putBoolean("fromMiniplayer", fromMiniplayer);
		fragment.setArguments(arguments);
		
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are assumed non-null here because instances come from newInstance.
		final String trackId = this.getArguments().getString("trackID");
		final String uxReference = this.getArguments().getString("uxReference");
		this.presenter = new LivePlaybackPresenter(sessionLazy.getValue(),getActivity(),this,trackId,uxReference,this.getArguments().getBoolean("fromMiniplayer"));
		this.epgReceiver = new LivePlayerEpgBroadcastReceiver();

		// Both EPG request actions are delivered to the same receiver instance, so the single
		// unregister call in onDestroy removes both.
		this.getActivity().registerReceiver(this.epgReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.channels"));
		this.getActivity().registerReceiver(this.epgReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.liveschedules"));
		
		this.timetickReceiver = new LivePlayerTimetickBroadcastReceiver();
		// The time-tick receiver is likewise paired with an unregister in onDestroy; registering
		// in onCreate keeps it alive across pause and resume.
		this.getActivity().registerReceiver(this.timetickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Base view inflation
		final View view = inflater.inflate(R.layout.fragment_player_live, container, false);
		this.livePlayerView = (LivePlayerView) view.findViewById(R.id.widget_player_view);
		this.getActivity();
		this.livePlayerView.setOnTouchListener(this.livePlayerView.new SwipeDetector());
		this.livePlayerView.setPlayerMode(PlayerMode.LIVE);

		// Channels load off the main flow; the callback hands them to the presenter, which can
		// later call setChannels.
		GVPClient.runTask(new LivePlaybackPresenter.PlayableChannelsLoader(presenter), new LivePlaybackPresenter.PlayableChannelsCallback(presenter));
		initPlayer(livePlayerView, container);

		// Any strategy left over from an earlier view is reset before the channel is initialised
		// again.
		if (this.presenter.strategy != null) {
			this.presenter.strategy.reset();
		}
		if (this.getArguments() != null) {
			final long timestamp = this.getArguments().getLong("timestamp", -1);
			// The second argument is true only when no timestamp was passed. For example,
			// newInstance(7, ..., -1, ...) opens channel 7 with true, while a timestamp of 1000
			// gives false.
			this.presenter.initChannel(this.getArguments().getLong("channelId", -1), timestamp == -1);
		}
		return view;
	}

	@SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
	public void showPlayerUserInterface(BufferingState state) {
		if (state == null) {
			return;
		}


		this.hideControls();
	}


	/**
	 * The source is first marked LOCAL so that updateControlsVisibility sees the new location;
	 * only after that is the session attached and the playing flag synced with the presenter.
	 */
	public final void switchToLocalPlayer(final LivePlayerSession session, final boolean switchAgain) {
		this.livePlayerView.setPlaybackSource(PlaybackLocation.LOCAL);
		if (switchAgain) {
			this.updateControlsVisibility();
		}

		this.livePlayerView.setPlaybackSource(session);
		this.setPlaying(presenter.isStrategyActive());
	}

	/**
	 * The cast view is filled from the session's schedule before the source becomes REMOTE, and
	 * local controls are hidden while casting.
	 */
	public final void switchToRemotePlayer(final LivePlayerSession session) {
		this.livePlayerView.setChromeCastView(session.schedule);

		this.livePlayerView.setPlaybackSource(PlaybackLocation.REMOTE);
		this.hideControls();

		this.livePlayerView.setPlaybackSource(session);
		this.setPlaying(presenter.isStrategyActive());
	}

	public final void releasePlayer(final boolean goingBackground) {

		// reloading is set before the UI is hidden so that later checks see the player as being
		// rebuilt; the loading indicator stays until playback resumes.
		this.reloading = true;
		this.hideSystemUi();
		this.hideControlsAndSchedule(goingBackground);

		this.livePlayerView.showLoading();
	}

	@Override
	public final void onPlayerStarted() {
		if (this.presenter.strategy != null) {
			this.presenter.strategy.toggleFullscreen();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		final long timestamp = this.getArguments().getLong("timestamp", -1);
		// firstLoad is copied before disableFirstLoad clears it, so updatePlayback still sees true
		// on the first resume.
		final boolean firstLoad = this.firstLoad;
		// The presenter and both strategies receive events only while the fragment is resumed; the
		// isRegistered checks make repeated resumes harmless.
		if (!EventBus.getDefault().isRegistered(this.presenter)) {
			EventBus.getDefault().register(this.presenter);
		}
		if (!EventBus.getDefault().isRegistered(this.presenter.pairedStrategy)) {
			EventBus.getDefault().register(this.presenter.pairedStrategy);
		}
		if (!EventBus.getDefault().isRegistered(this.presenter.castingStrategy)) {
			EventBus.getDefault().register(this.presenter.castingStrategy);
		}
		if (this.presenter.strategy != null) {
			this.presenter.strategy.updatePlayback(firstLoad, timestamp);
		}
		this.disableFirstLoad();
	}

	@Override
	public void onPause() {
		// These steps undo onResume: playback stops, the local ticker halts and every subscriber
		// is unregistered.
		super.onPause();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (this.presenter.strategy != null) {
			this.presenter.strategy.pause();
		}
		this.presenter.fragment.livePlayerView.stopPlayback();
		this.presenter.localStrategy.stopTicker();
		if (EventBus.getDefault().isRegistered(this.presenter)) {
			EventBus.getDefault().unregister(this.presenter);
		}
		if (EventBus.getDefault().isRegistered(this.presenter.pairedStrategy)) {
			EventBus.getDefault().unregister(this.presenter.pairedStrategy);
		}
		if (EventBus.getDefault().isRegistered(this.presenter.castingStrategy)) {
			EventBus.getDefault().unregister(this.presenter.castingStrategy);
		}
		// A PLAYER_STOP event is reported on each pause, and lastEventType is then cleared so the
		// next event is not compared with this stop.
		this.presenter.castController.reportEvent(PlayerEventType.PLAYER_STOP);
		this.presenter.castController.lastEventType = null;
	}

    @Override
    public final boolean shouldPlay() {
        // The player should play only while the presenter has an active strategy.
        return this.presenter.isStrategyActive();
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		if (this.presenter.strategy != null) {
			// The strategy is released before the receivers are unregistered, and the receiver
			// fields are nulled after removal.
			this.presenter.strategy.release();
		}
		this.getActivity().unregisterReceiver(epgReceiver);
		this.epgReceiver = null;
		this.getActivity().unregisterReceiver(timetickReceiver);
		this.timetickReceiver = null;
	}

	//Override defaults
	@Override
	public final boolean shouldShowControls() {
		// Controls appear only when the casting strategy is not swiping, the base class allows
		// them and initViews returns false; all three conditions must hold.
		return !this.presenter.castingStrategy.isSwiping() && super.shouldShowControls() && !this.livePlayerView.initViews();
	}


	@Override
	public final void onHeadsetStateChanged(final boolean connected) {
	}

	public final void showErrorDialog(@StringRes final int title, @StringRes final int message) {
		// Resources are read through the activity, so the method returns silently once the
		// fragment is detached.
		if ((this.getActivity() == null)
				|| !this.isAdded()) {
			return;
		}

		this.showError(this.getActivity().getResources().getString(title),
				this.getActivity().getResources().getString(message));
	}

	/**
	 * The message is formatted with the rating code, and the parental-pin image replaces the
	 * default error image after the error is shown.
	 */
	public final void showParentalPinError(final String parentalRatingCode) {
		if ((this.getActivity() == null)
				|| !this.isAdded()) {
			return;
		}

		this.showError(this.getActivity().getResources().getString(R.string.player_error_parental_pin_stb_title),
				StringUtils2.format(this.getActivity().getResources().getString(R.string.player_error_parental_pin_stb_message),
										parentalRatingCode));

		this.playerView.setErrorImage(R.drawable.ic_parental_pin_error);
	}

	/**
	 * Shows the mobile-connection dialog at most once at a time. Accepting it records and persists
	 * consent, then starts playback, while declining or cancelling it cancels playback.
	 */
	public final void showPinDialog(final LivePlayerController controller) {
		if (this.getActivity() == null) {
			return;
		}

		if ((this.dialog == null)
				|| !this.dialog.isShowing()) {
			this.dialog = AlertDialogHelper.showMobileConnectionDialog(this.getActivity(), new AlertDialogHelper.MobileConnectionListener() {
				@Override
				public final void onAccept() {
					controller.mobileConnectionAllowed = true;
					controller.updateConnectionPreference();
					controller.startPlayback();
				}

				@Override
				public final void onDecline() {
					controller.cancelPlayback();
				}

				@Override
				public final void onDialogCancel() {
					controller.cancelPlayback();
				}
			});

			// The controller's player, if one exists, is paused while the dialog waits for an
			// answer.
			if (controller.player != null) {
				controller.player.pause();
			}
		}
	}

	public final void setChannels(List<LiveChannel> channels) {
		this.livePlayerView.setChannelList(channels);
	}

	public final boolean onPrepared() {
		return this.dialog != null && this.dialog.isShowing();
    }

    public final void setGoToLiveEnabled(boolean enabled) {
		this.livePlayerView.setGoToLiveEnabled(enabled);
	}
}
