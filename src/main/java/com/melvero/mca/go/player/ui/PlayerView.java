/*
 * Inflates one player layout into itself and exposes a single set of calls that show, hide and
 * fill four child views: the playback surface, the loading indicator, the error panel and the
 * controls overlay (playerUiView). Every constructor runs initViews, so the four fields are set
 * before any other method can be called. The methods then reach straight into playerUiView's
 * fields, such as its bottom controls, center controls, miniguide and channel list. Error state
 * drives other calls: showControls reads isErrorShown to decide whether the center controls are
 * enabled, and showLoading clears the error before showing the loading view. Subclasses add
 * mode-specific behaviour and may override the non-final methods such as setUiVisible,
 * setPlayerMode and setControlsEnabled.
 */
package com.melvero.mca.go.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;
import com.melvero.mca.go.common.widgets.popup.menu.PopoverMenu;
import com.melvero.mca.go.player.ui.model.PlaybackLocation;
import com.melvero.mca.go.player.ui.model.PlayerMode;
import com.melvero.mca.gvpclient.model.interfaces.Video;

import java.util.List;

/**
 * UI class for the player
 *
 * Holds the playback, loading, error and controls views
 *
 */
public abstract class PlayerView extends FrameLayout {

	private static final String logTag = PlayerView.class.getSimpleName();

	/* UI components */
	protected PlaybackView 		playbackView; 	/* Content display */
	protected LoadingView 		loadingView; 	/* Loading animation/message */
	protected ErrorView 		errorView;		/* Error message */
	protected PlayerUIView 		playerUiView; 	/* Actual player view, which holds the UI controls available when the player is showing */

	@SuppressLint("NewApi")
	public PlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		// initViews runs after the super constructor so that getContext is available for inflation
		// and findViewById can see the inflated children.
		initViews();
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PlayerView(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * Delegates to errorView.hideError, the same call showLoading makes before showing the loading
	 * view.
	 */
	public final void clearError() {
		errorView.hideError(); 
	}
	
	/**
	 * Only turns retry off on errorView; showing or hiding the panel itself is left to
	 * showErrorWithDetail and clearError.
	 */
	public final void hideError() {
		errorView.setRetryEnabled(false);
	}
	
	public final void showError() {
		errorView.setRetryEnabled(true);
	}

	public final boolean isErrorShown() {
		return errorView.shown;
	}

	/**
	 * Retry state is read from the enabled flag of retryQuestionText, the same text view that
	 * showErrorWithDetail overwrites with the detail text.
	 */
	public final boolean isErrorRetryEnabled() {
		return errorView.retryQuestionText.isEnabled();
	}
	
	public void setErrorImage(int emoticonResId) {
		errorView.setErrorImage(emoticonResId);
	}

	public final void showErrorWithDetail(String errorMessage, @Nullable String errorDetail) {
		// Loading is hidden first so the loading animation does not remain on screen under the
		// error.
		loadingView.hide();	
		// With a null detail, the text set by errorView.showError is kept; otherwise
		// retryQuestionText is replaced, so ("Playback failed", "Code 42") shows the message with
		// "Code 42" in that text view.
		if (errorDetail == null) {
			errorView.showError(errorMessage);
		} else {
			errorView.showError(errorMessage);
			errorView.retryQuestionText.setText(errorDetail);
		}
	}
	
	public final void showControls() {
		
		// Check if we have an error visible
		boolean error = isErrorShown();
		
		playerUiView.setVisibility(View.VISIBLE);
		playerUiView.requestLayout();
		
		MiniguideView miniguideView = playerUiView.miniguideView;
		miniguideView.setVisibility(View.VISIBLE);
		miniguideView.requestLayout();
		
		// The channel list is shown only when playerUiView has one and is in live mode. Its size
		// comes from the layout-param heights, e.g. a 1080 px screen, a 200 px miniguide and an 80
		// px timeline give 800 px.
		if (playerUiView.channelList != null && playerUiView.isLiveMode()) {
			// The side list takes the height left by the miniguide and the timeline
			int listSize = DeviceUtils.getScreenHeight(playerUiView.getContext()) - playerUiView.miniguideView.getLayoutParams().height
					- ((LinearLayout) playerUiView.bottomControls.findViewById(R.id.player_controls_timeline)).getLayoutParams().height;
			playerUiView.channelList.setListSize(listSize);
			playerUiView.channelList.setVisibility(View.VISIBLE);
			playerUiView.channelList.requestLayout();
		}
		
		// With an error on screen, the center controls are hidden and both they and the seekbar
		// are disabled. Otherwise updateViews refreshes them before they and their inner
		// constraintLayout are made visible.
		if (error) {
			playerUiView.centerControls.hide();
			playerUiView.setCentralControlsAndSeekbarEnabled(false);
		} else {
			CenterPlaybackControlView centerControls = playerUiView.centerControls;
			centerControls.updateViews();
			centerControls.setVisibility(View.VISIBLE);
			centerControls.requestLayout();
			centerControls.constraintLayout.setVisibility(View.VISIBLE);
			centerControls.constraintLayout.requestLayout();
			playerUiView.setCentralControlsAndSeekbarEnabled(true);
		}
		
		// The bottom controls are shown in both branches.
		BottomPlaybackControlView bottomControls = playerUiView.bottomControls;
		bottomControls.setVisibility(View.VISIBLE);
		bottomControls.requestLayout();
		
	}
	
	/**
	 * Bottom controls go GONE and free their space, while the miniguide and channel list go
	 * INVISIBLE and keep theirs. An open quality popover is dismissed so it does not outlive the
	 * hidden controls.
	 */
	public final void hideControls() {
	
		playerUiView.centerControls.hide();
		
		BottomPlaybackControlView bottomControls = playerUiView.bottomControls;
		bottomControls.setVisibility(View.GONE);
		if (bottomControls.qualityMenu != null) {
			bottomControls.qualityMenu.dismiss();
		}
		
		playerUiView.miniguideView.setVisibility(View.INVISIBLE);
		playerUiView.hideControls();
		playerUiView.channelList.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Resets the cast state on the overlay and hides only the channel list; the other controls
	 * keep their current visibility.
	 */
	public final void hideSideList() {
		
		playerUiView.resetChromeCast();
		playerUiView.channelList.setVisibility(View.INVISIBLE);
		
	}
	
	public void setQualityText(String qualityText) {
		
		playerUiView.setQualityText(qualityText);
		
	}

	/**
	 * 	Sets the list of known qualities
	 */
	public final void populateQualityMenu(List<? extends Video> videoList, int defaultVideo) {
		
		playerUiView.bottomControls.updateQuality(videoList, defaultVideo);
		
	}

	/**
	 * Does nothing when qualityMenu is null. The menu is cleared first, so repeated calls do not
	 * pile up entries. The list is added in reverse, so [low, mid, high] shows high, mid, low. The
	 * second loop selects by id the entry whose index equals defaultVideo; defaultVideo 1 selects
	 * mid, and an out-of-range index selects nothing.
	 */
	public final void setVideoList(List<? extends Video> videoList, int defaultVideo) {

		BottomPlaybackControlView bottomControls = playerUiView.bottomControls;
		if (bottomControls.qualityMenu != null) {
			bottomControls.qualityMenu.clear();
			
			// Qualities are added in reverse order
			for (int i = videoList.size() - 1; i >= 0; i--) {
				bottomControls.qualityMenu.addAction(new PopoverAction(PopoverMenu.ItemType.TYPE_QUALITY, videoList.get(i).getId(),
						bottomControls.qualityLabel(videoList.get(i).getQuality())));
			}
			
			for (int i = 0; i < videoList.size(); i++) {
				if (i == defaultVideo) {
					bottomControls.qualityMenu.selectById(videoList.get(i).getId(), PopoverMenu.ItemType.TYPE_QUALITY);
				}
			}
		}

	}	
	
	/**
	 * 	Gets the underlying layout which normally holds the playback view
	 * @return The layout
	 */
	public final RelativeLayout getPlaybackLayout() {
		
		// Returns the videoView of playbackView, which is the RelativeLayout that callers attach
		// the playback surface to.
		return playbackView.videoView;
		
	}
	
	public final void setBottomControlsEnabled(boolean enabled) {
		
		playerUiView.bottomControls.setVolumeMuted(enabled);
		
	}
	
	public final boolean isTitleVisible() {

		// The title lives in bingeWatchingButton, whose text and visibility setTitle sets.
		return playerUiView.bingeWatchingButton.getVisibility() == View.VISIBLE;

	}
	
	public final void hideTitle() {

		playerUiView.bingeWatchingButton.setVisibility(View.GONE);

	}

	public void setPlayerMode(PlayerMode playerMode) {
		
		// The mode goes to both the overlay and the playback view so the two stay in step.
		playerUiView.setPlayerMode(playerMode);
		playbackView.setPlayerMode(playerMode);
		
	}
	
	public final void setPlaybackSource(PlaybackLocation playbackSource) {
		
		playerUiView.setPlaybackLocation(playbackSource);
		
		// Only LOCAL keeps the video surface visible. Any other location makes it INVISIBLE, which
		// still keeps its space in the layout.
		if (playbackSource == PlaybackLocation.LOCAL) {
			playbackView.setVisibility(View.VISIBLE);
		} else {
			playbackView.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void setControlsEnabled(boolean enabled) {
		
		playerUiView.setCentralControlsAndSeekbarEnabled(enabled);
		
	}

	public final boolean isLoadingVisible() {

		// Reports true only when the error view is GONE; an error view that is merely INVISIBLE
		// also makes this false.
		return errorView.getVisibility() == View.GONE && loadingView.getVisibility() == View.VISIBLE;

	}
	
	/**
	 * Both lists must be non-null. Audio and subtitle entries share one subtitleMenu, which is
	 * cleared first and then gets an audio section and a subtitle section, each with a header and
	 * only when it has items.
	 */
	public final void setAudioAndSubtitleTracks(String selectedAudioLang, List<PopoverAction> audioItems, String selectedSubtLang, List<PopoverAction> subtitleItems) {

		BottomPlaybackControlView bottomControls = playerUiView.bottomControls;
		bottomControls.subtitleMenu.clear();
		
		if (audioItems.size() > 0) {
			bottomControls.subtitleMenu.addHeader(bottomControls.getResources().getString(R.string.player_audio));
			for (PopoverAction audioItem : audioItems) {
				bottomControls.subtitleMenu.addAction(audioItem);
			}
			// A null or blank audio language falls back to selecting the first audio item by its
			// id, cast to int.
			if (selectedAudioLang != null && !selectedAudioLang.trim().isEmpty()) {
				bottomControls.subtitleMenu.selectByDescription(selectedAudioLang, PopoverMenu.ItemType.TYPE_AUDIO);
			} else {
				bottomControls.subtitleMenu.selectById((int) audioItems.get(0).id, PopoverMenu.ItemType.TYPE_AUDIO);
			}
		}
		
		boolean hasAudio = audioItems.size() > 0;
		
		if (subtitleItems.size() > 0) {
			bottomControls.subtitleMenu.addHeader(bottomControls.getResources().getString(R.string.player_subtitles));
			for (PopoverAction subtitleItem : subtitleItems) {
				bottomControls.subtitleMenu.addAction(subtitleItem);
			}
		}
		// Subtitle selection by description runs even when there are no subtitle items.
		bottomControls.subtitleMenu.selectByDescription(selectedSubtLang, PopoverMenu.ItemType.TYPE_SUBTITLE);
		
		boolean hasSubtitles = subtitleItems.size() > 0;
		
		// The button shows the subtitles icon when any subtitle exists and the audio icon
		// otherwise. It is made visible when either list has items; with both lists empty, its
		// visibility is left unchanged.
		if (hasSubtitles) {
			bottomControls.subtitlesButton.setImageDrawable(bottomControls.getResources().getDrawable(R.drawable.subtitles));
		} else {
			bottomControls.subtitlesButton.setImageDrawable(bottomControls.getResources().getDrawable(R.drawable.audio));
		}
		if (hasSubtitles || hasAudio) {
			bottomControls.subtitlesButton.setVisibility(View.VISIBLE);
		}

	}
	
	public final void setTitle(String title) {
		
		playerUiView.bingeWatchingButton.setText(title);
		playerUiView.bingeWatchingButton.setVisibility(View.VISIBLE);
		// Also makes the whole overlay visible, so setting a title can bring up the controls view.
		playerUiView.setVisibility(View.VISIBLE);
		
	}

	public final void hideLoading() {
		
		loadingView.hide();
		
	}
	
	public void setUiVisible(boolean visible) {
		
		// The base version only toggles the play button; VoDPlayerView overrides it to clear the
		// error first.
		playerUiView.togglePlayButton(visible);
				
	}
	
	/* Show loading */
	public final void showLoading() {
		
		// The error is cleared first so that isLoadingVisible can report true once the loading
		// view is shown.
		errorView.hideError();
		loadingView.setVisibility(View.VISIBLE);
		loadingView.postInvalidate();
		loadingView.requestLayout();
		
	}
	
	public final void setCurrentTime(int time) {
		
		// Moves only the seekbar progress; the start and end time labels are set by
		// VoDPlayerView.setPlaybackTimes.
		playerUiView.setSeekbarProgress(time);
		
	}
	
	public final void setMinSeekPosition(int minPositionTimeMillis) {
		
		playerUiView.bottomControls.setSeekbarMinPosition(minPositionTimeMillis);
		
	}
	
	public final boolean isSeeking() {
		
		// Reads the tracking flag of the bottom controls directly.
		return playerUiView.bottomControls.tracking;
		
	}
	
	private void initViews() {
		// Inflates widget_player with this view as root, so the children are attached here. The
		// casts below require the layout ids to map to these view types.
		LayoutInflater.from(getContext()).inflate(R.layout.widget_player, this);

		playbackView					= (PlaybackView) 		findViewById(R.id.widget_playback);
		loadingView 					= (LoadingView) 		findViewById(R.id.widget_player_loading);
		errorView 						= (ErrorView) 			findViewById(R.id.widget_player_error);
		playerUiView 					= (PlayerUIView) 		findViewById(R.id.player_user_interface);

	}

	public void setBingeWatchingCallback(OnClickListener cb) {
		// Forwards the listener to the overlay, which owns bingeWatchingButton.
		playerUiView.setBingeWatchingCallback(cb);
	}

}
