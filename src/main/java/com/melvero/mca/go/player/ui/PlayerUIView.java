/*
 * Player control surface that inflates the channel list, bottom and center controls, miniguide,
 * binge-watching button and cast view, then sends calls on to them. setPlayerMode must run first:
 * it stores the mode that isLiveMode and setStartTime switch on, and it passes that mode to the
 * miniguide and both control bars. The other methods update the child views for casting, the
 * playback location, progress and the play state.
 */
package com.melvero.mca.go.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.common.widgets.progressbar.DecoratorSeekBar;
import com.melvero.mca.go.player.ui.model.PlaybackLocation;
import com.melvero.mca.go.player.ui.model.PlayerMode;
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;
import com.melvero.mca.gvpclient.model.LiveSchedule;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Provides the controls of the player.
 */
public class PlayerUIView extends LinearLayout {

	private static final String TAG = "PlayerUIView";
	/**
	 * Resolved through Koin only when setPlayerMode first reads it in live mode.
	 */
	private Lazy<Send2TVPairing> send2TVPairing = KoinJavaComponent.inject(Send2TVPairing.class);

	protected ChromeCastView chromeCastView;
	LiveChannelRecyclerView channelList;
	BottomPlaybackControlView bottomControls;
	CenterPlaybackControlView centerControls;
	MiniguideView miniguideView;
	ButtonLayout bingeWatchingButton;

	/**
	 * Null until setPlayerMode is called, and a switch on a null enum throws, so isLiveMode and
	 * setStartTime need that call first.
	 */
	private PlayerMode playerMode;

	public PlayerUIView(Context context) {
		super(context);
		initViews();
	}

	public PlayerUIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PlayerUIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	@SuppressLint("NewApi")
	public PlayerUIView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews();
	}

	/**
	 * Initializes the views
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_player_ui, this);
		channelList = (LiveChannelRecyclerView) findViewById(R.id.list_channel);
		bottomControls = (BottomPlaybackControlView) findViewById(R.id.widget_player_controls);
		centerControls = (CenterPlaybackControlView) findViewById(R.id.widget_player_center_controls);
		miniguideView = (MiniguideView) findViewById(R.id.widget_miniguide);
		bingeWatchingButton = (ButtonLayout) findViewById(R.id.binge_watching_button);
		chromeCastView = (ChromeCastView) findViewById(R.id.widget_chromecast);
	}

	/**
	 * Sets the player page mode
	 */
	public void setPlayerMode(PlayerMode playerMode) {
		this.playerMode = playerMode;
		if (isLiveMode()) {
			channelList.setVisibility(View.VISIBLE);
			// The channel list is told whether a Send2TV pairing is currently connected.
			channelList.setPlayerLocation(send2TVPairing.getValue().isConnected());
		} else {
			channelList.setVisibility(View.GONE);
		}
		miniguideView.setPlayerMode(this.playerMode);
		bottomControls.setPlayerMode(this.playerMode);
		centerControls.setPlayerMode(this.playerMode);
	}

	final boolean isLiveMode() {
		switch (playerMode) {
			case LIVE:
			case LIVE_ADVANCED_TV:
				return true;
			default:
				return false;
		}
	}

	public final void hideControls() {
		// Only dismisses the subtitle menu; the other controls stay as they are.
		bottomControls.subtitleMenu.dismiss();
	}

	/**
	 * Set the quality indicator
	 *
	 * @param qualityText
	 */
	public void setQualityText(String qualityText) {
		bottomControls.setQualityText(qualityText);
	}

	/**
	 * Sets the end time
	 */
	public void setEndTime(int endTime) {
		bottomControls.setEndTime(endTime);
	}

	/**
	 * Set the seekbar progress
	 *
	 * @param progress the progress
	 */
	public final void setSeekbarProgress(int progress) {
		bottomControls.setSeekbarProgress(progress);
	}

	/**
	 * Sets the Start time label
	 */
	public void setStartTime(int currentSecs) {
		boolean isVod;
		switch (playerMode) {
			case VOD:
			case VOD_DTP:
				isVod = true;
				break;
			default:
				isVod = false;
				break;
		}
		// Live modes pass the raw seconds to setStartTime, while VOD modes pass text already
		// formatted by DeviceUtils.formatTime.
		if (!isVod) {
			bottomControls.setStartTime(currentSecs);
		} else {
			String timeText = DeviceUtils.formatTime(currentSecs, false);
			bottomControls.setStartTimeText(timeText);
		}
	}

	/**
	 * Toggles the play button state
	 *
	 * @param playing (boolean)
	 */
	public final void togglePlayButton(boolean playing) {
		CenterPlaybackControlView controls = centerControls;
		// The playing flag is stored for every mode, but the icon changes only when the center
		// controls are not in LIVE mode, so LIVE_ADVANCED_TV still switches between play and
		// pause.
		controls.playing = playing;
		if (controls.playerMode != PlayerMode.LIVE) {
			if (playing) {
				controls.centerButton.setImageResource(R.drawable.ic_pause);
			} else {
				controls.centerButton.setImageResource(R.drawable.ic_play);
			}
		}
	}

	/**
	 * Sets the visibility of Go to Live
	 *
	 * @param goToLive (boolean)
	 */
	public void setGoToLiveEnabled(boolean goToLive) {
		centerControls.setRightButtonEnabled(goToLive);
	}

	/**
	 * Enables or disables the central controls and the seekbar
	 */
	public void setCentralControlsAndSeekbarEnabled(boolean enable) {
		centerControls.setEnabled(enable);
		bottomControls.setSeekbarActive(enable);
	}

	/**
	 * Set the Chromecast image
	 */
	public void setChromeCastView(ContentItem program, Uri uri) {
		if (program != null && (program.getCoverImageUrl() != null || program.getLandscapeCoverImageUrl() != null)) {
			if (program != null) {
				String coverImageUrl = program.getCoverImageUrl();
				// A non-empty portrait cover is loaded at a height of the screen width times
				// ChromeCastView.aspectRatio and a width of 68% of that height, e.g. a height of
				// 500 gives a width of 340; otherwise the landscape cover is loaded at screen
				// width.
				if (coverImageUrl != null && !coverImageUrl.isEmpty()) {
					int height = (int) (DeviceUtils.getScreenWidth(chromeCastView.getContext()) * ChromeCastView.aspectRatio);
					chromeCastView.coverImage.loadCoverImage(program, (int) (height * 0.68), height);
				} else {
					int screenWidth = DeviceUtils.getScreenWidth(chromeCastView.getContext());
					chromeCastView.coverImage.loadLandscapeCoverImage(program, screenWidth);
				}
			}
		} else if (uri != null) {
			String url = uri.toString();
			int height = (int) (DeviceUtils.getScreenWidth(chromeCastView.getContext()) * ChromeCastView.aspectRatio);
			int width = (int) (height * 0.68);
			String resizedUrl = ImageUrlBuilder.buildResizedUrl(url, width, height);
			chromeCastView.coverImage.loadImageUrl(resizedUrl, width, height);
		}
		// The casting text is refreshed even when no image was loaded.
		chromeCastView.updateCastingText();
	}

	public void setChromeCastView(LiveSchedule liveSchedule) {
		int screenWidth = DeviceUtils.getScreenWidth(chromeCastView.getContext());
		// The height is the screen width divided by 1.78, e.g. 1080 gives 606 after truncation.
		chromeCastView.coverImage.loadScheduleImage(liveSchedule, screenWidth, (int) (screenWidth / 1.78));
		chromeCastView.updateCastingText();
	}

	public void setViewCCEmpty() {
		chromeCastView.setViewEmpty();
	}

	public final void setPlaybackLocation(PlaybackLocation playbackLocation) {
		// Local playback shows the volume button only if the device calls for it, shows the
		// quality text and hides the casting frame. Remote playback always shows the volume
		// button, hides the quality text and shows the now-casting frame.
		if (playbackLocation == PlaybackLocation.LOCAL) {
			if (DeviceUtils.shouldShowVolumeButton(getContext())) {
				bottomControls.showVolumeButton();
			} else {
				bottomControls.hideVolumeButton();
			}
			bottomControls.showQualityText();
			chromeCastView.hideCastingFrame();

			centerControls.setPlaybackLocation(PlaybackLocation.LOCAL);

		} else {
			bottomControls.showVolumeButton();
			bottomControls.hideQualityText();
			chromeCastView.nowCastingFrame.setVisibility(View.VISIBLE);

			centerControls.setPlaybackLocation(PlaybackLocation.REMOTE);
		}

		// The subtitles button is shown for both local and remote playback.
		bottomControls.subtitlesButton.setVisibility(View.VISIBLE);
		DecoratorSeekBar seekBar = bottomControls.seekBar;
		// Uses the seek bar's own mode: only LIVE hides the thumb and blocks touches, while every
		// other mode, LIVE_ADVANCED_TV included, restores the thumb and clears the touch listener.
		switch (seekBar.playerMode) {
			case LIVE:
				seekBar.setThumbVisible(false);
				seekBar.setOnTouchListener(new DecoratorSeekBar.BlockingTouchListener(seekBar));
				break;
			default:
				seekBar.setThumbVisible(true);
				seekBar.setOnTouchListener(null);
				break;
		}
	}

	public void setBingeWatchingCallback(OnClickListener onClickListener){
		bingeWatchingButton.setOnClickListener(onClickListener);
	}

	public final void resetChromeCast() {
		// Only the casting frame is hidden; the cover image and the casting text stay as they
		// were.
		chromeCastView.hideCastingFrame();
	}

}
