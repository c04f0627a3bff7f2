/*
 * Specialises the player view for on-demand content. It sets the programme title in the miniguide
 * and the seekbar range and start/end times, and it clears any error whenever the UI is made
 * visible. A nested touch listener consumes every touch on its view and reports each ACTION_DOWN
 * through PlayerEvents.onPlayerReady.
 */
package com.melvero.mca.go.player.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.player.events.PlayerEvents;

public class VoDPlayerView extends PlayerView {

	private static final String logTag = VoDPlayerView.class.getSimpleName();

	public VoDPlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public VoDPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VoDPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoDPlayerView(Context context) {
		super(context);
	}

	@Override
	public final void setUiVisible(boolean visible) {

		// Making the UI visible first clears any shown error.
		if (visible) {
			clearError();
		}

		playerUiView.togglePlayButton(visible);
	}

	/**
	 * Unlike the PlaybackLocation overload, this only sets the miniguide title and leaves playback
	 * view visibility alone.
	 */
	public final void setPlaybackSource(ContentItem program) {

		playerUiView.miniguideView.titleText.setTitleText(program);
		
	}
	
	public final void setPlaybackTimes(int endTime, int startTime) {

		// A non-positive endTime leaves the existing maximum and end label untouched, while the
		// start is still applied. For example, (0, 5000) moves the progress to 5000 within the old
		// range.
		if (endTime > 0) {
			playerUiView.bottomControls.setSeekbarMaxDuration(endTime);
			playerUiView.setEndTime(endTime);
		}
		playerUiView.setSeekbarProgress(startTime);
		playerUiView.setStartTime(startTime);
		
	}

	public final void closeMenus() {
		
		playerUiView.hideControls();
		playerUiView.bottomControls.qualityMenu.dismiss();
		
	}

	/**
	 * Disallowing intercept keeps scrolling parents from taking the gesture, and returning true
	 * keeps the remaining events on this view.
	 */
	public static final class PlaybackTouchListener implements View.OnTouchListener {
		@Override
		public final boolean onTouch(View view, MotionEvent motionEvent) {
			// Keep the parents from intercepting the touch events
			view.getParent().requestDisallowInterceptTouchEvent(true);
			
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				PlayerEvents.onPlayerReady();
			}
			
			// We always consume the event
			return true;
		}
	}		
	
	public void setChromeCastView(ContentItem program, Uri instanceUri) {
		playerUiView.setChromeCastView(program, instanceUri);
	}

}
