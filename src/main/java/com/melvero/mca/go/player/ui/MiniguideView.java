/*
 * Miniguide strip for the player with a channel logo, a title, a description and a close button.
 * LivePlayerView.setPlaybackSource writes directly into its package-visible child views to fill
 * them in. setPlayerMode shows or hides the logo depending on whether playback is VOD or live, and
 * parseChannelId turns a channel id string into the numeric id that the click listener and the
 * catalog lookups use.
 */
package com.melvero.mca.go.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.go.player.ui.model.PlayerMode;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

/**
 * Miniguide view for the player
 */
public class MiniguideView extends LinearLayout {

	/**
	 * Package-visible so LivePlayerView can set the title, image, description and click listener
	 * without going through setters.
	 */
	ChannelImageView channelImage;
	DecoratorTextView titleText;
	DecoratorTextView descriptionText;
	View containerLayout;
	
	@SuppressLint("NewApi")
	public MiniguideView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews();
	}

	/**
	 * Initialize the views and the button layouts
	 */
	private void initViews() {
		LayoutInflater.from(getContext())
						.inflate(R.layout.widget_miniguide, this);

		channelImage = (ChannelImageView) findViewById(R.id.image_channel_miniguide);
		titleText = (DecoratorTextView) findViewById(R.id.text_title_miniguide);
		LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
		// Clears all title margins, whatever the layout sets.
		titleParams.setMargins(0, 0, 0, 0);
		titleText.setLayoutParams(titleParams);
		descriptionText = (DecoratorTextView) findViewById(R.id.text_description_miniguide);
		containerLayout = findViewById(R.id.linear_layout_miniguide);
		ImageButton closeButton = (ImageButton) findViewById(R.id.close_button_miniguide);

		// Touches on the miniguide go through the same listener the VoD player view uses.
		setOnTouchListener(new VoDPlayerView.PlaybackTouchListener());
		
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button reports a retry to the player and does not hide this view
				// itself.
				PlayerEvents.onPlayerRetry();
			}
		});
	}

	public MiniguideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public MiniguideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MiniguideView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Parses the passed String channelId.
	 * @return long channel id, or -1 when the string is null or empty.
	 */
	static long parseChannelId(String channelIdString) {
		// Null and "" both give -1, which callers treat as no id; any other string is passed to
		// ChannelIdParser as it is.
		return (channelIdString != null && !channelIdString.isEmpty()) ? ChannelIdParser.parseId(channelIdString) : -1L;
	}

	/**
	 * Sets the mode it is playing in
	 */
	public void setPlayerMode(PlayerMode playerMode) {
		// Only the logo's visibility changes: VOD modes hide it, live modes show it, and any other
		// mode leaves it as it was.
		switch (playerMode) {
			case VOD:
			case VOD_DTP:
				channelImage.setVisibility(View.GONE);
				break;
			case LIVE:
			case LIVE_ADVANCED_TV:
				channelImage.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

}
