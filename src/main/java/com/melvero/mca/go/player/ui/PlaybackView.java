/*
 * Base layout that inflates the video container and the subtitle text for playback. setPlayerMode
 * can only make the subtitle visible and never hides it.
 */
package com.melvero.mca.go.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.player.ui.model.PlayerMode;

/**
 * Base layout for the playback views
 */
public class PlaybackView extends LinearLayout {

	private static final String TAG = "PlaybackView";

	/**
	 * Package-visible so other views in this package can add the video surface to it.
	 */
	RelativeLayout videoView;
	private TextView subtitleText;

	@SuppressLint("NewApi")
	public PlaybackView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews();
	}

	/**
	 * Initializes the views
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_playbackview, this);

		videoView = (RelativeLayout) findViewById(R.id.video_view);
		subtitleText = (TextView) findViewById(R.id.text_subtitle_player);
	}

	public PlaybackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public PlaybackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PlaybackView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Sets the play mode
	 */
	public void setPlayerMode(PlayerMode playerMode){
		// Only VOD modes touch the subtitle, so for live modes it keeps its layout default or
		// whatever state it was last given.
		if (playerMode == PlayerMode.VOD || playerMode == PlayerMode.VOD_DTP) {
			subtitleText.setVisibility(View.VISIBLE);
		}
	}

}
