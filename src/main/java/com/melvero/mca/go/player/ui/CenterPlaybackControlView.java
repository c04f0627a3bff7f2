/*
 * Centre overlay of the player: a play/pause/stop button with left and right buttons beside it,
 * whose icons, visibility and enabled state depend on the PlayerMode and the PlaybackLocation.
 * setPlayerMode only stores the mode. The layout is refreshed when setPlaybackLocation calls
 * updateViews, so the mode should be set first. Clicks become static PlayerEvents calls chosen by
 * the same mode and location.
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

import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.go.player.ui.model.PlaybackLocation;
import com.melvero.mca.go.player.ui.model.PlayerMode;

public class CenterPlaybackControlView extends LinearLayout {

	private static final String TAG = CenterPlaybackControlView.class.getSimpleName();

	/**
	 * When true, non-LIVE modes show the pause icon instead of play; the flag is package-visible
	 * and starts false.
	 */
	boolean           playing;
	PlayerMode        playerMode;
	private ImageButton leftButton;
	private ImageButton rightButton;
	ImageButton       centerButton;
	View constraintLayout;

	private boolean enabled = true;
	private PlaybackLocation playbackLocation;

	public CenterPlaybackControlView(Context context) {
		super(context);
		initViews();
	}

	public CenterPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@SuppressLint("NewApi")
	public CenterPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	public CenterPlaybackControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

    private void initViews()
	{
        inflateLayout();
		constraintLayout = findViewById(R.id.player_controls_constraintlayout);
        centerButton = findViewById(R.id.player_controls_center_button);
		updatePlayPauseIcon();

        leftButton = findViewById(R.id.player_controls_left_button);
        rightButton = findViewById(R.id.player_controls_right_button);
		
		setClickListeners();
	}

    private void inflateLayout() 
	{
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.widget_player_controls, this);
    }
    
	public void setPlayerMode(PlayerMode playerMode)
	{
		this.playerMode = playerMode;							
	}
	
	public final void setPlaybackLocation(PlaybackLocation playbackLocation)
	{
		this.playbackLocation = playbackLocation;								
		
		updateViews();
	}
	
	final void updateViews()
	{
		// Without a mode nothing is changed, and the layout stays as it was inflated.
		if (playerMode == null)
			return;
		
		switch (playerMode)
		{
			// Advanced TV: the left button becomes restart and the right becomes return-to-live,
			// with all three shown and enabled.
			case LIVE_ADVANCED_TV:
				centerButton.setVisibility(VISIBLE);
				setButtonEnabled(true, leftButton);
				leftButton.setImageResource(R.drawable.ic_restart);
				leftButton.setVisibility(VISIBLE);
				setButtonEnabled(true, leftButton);
				rightButton.setImageResource(R.drawable.ic_return_to_live);
				rightButton.setVisibility(VISIBLE);
				setButtonEnabled(true, rightButton);
				break;
			case LIVE:
				// LIVE on the local device hides every button. Otherwise only the centre button
				// stays; the side buttons are INVISIBLE, so they keep their space, and disabled.
				if (playbackLocation == PlaybackLocation.LOCAL)
				{
					centerButton.setVisibility(GONE);
					leftButton.setVisibility(GONE);
					rightButton.setVisibility(GONE);
				}
				else
				{					
					centerButton	 .setVisibility(VISIBLE);
					setButtonEnabled(true, centerButton);
					rightButton.setVisibility(INVISIBLE);
					setButtonEnabled(false, rightButton);
					
					leftButton 		     .setVisibility(INVISIBLE);
					setButtonEnabled(false, leftButton);
				}
				break;
				
			case VOD:
			case VOD_DTP:
				// VOD: locally only the centre button remains. Remotely the left button shows
				// stop, and the right is hidden but keeps its space.
				centerButton.setVisibility(VISIBLE);
				setButtonEnabled(true, leftButton);
				
				if (playbackLocation == PlaybackLocation.LOCAL)
				{
					leftButton.setVisibility(GONE);
					rightButton.setVisibility(GONE);
				}
				else
				{
					leftButton.setImageResource(R.drawable.ic_stop);
					leftButton.setVisibility(VISIBLE);
					setButtonEnabled(true, leftButton);

					rightButton.setVisibility(INVISIBLE);
					setButtonEnabled(false, rightButton);
				}
				break;
			default:
				break;
		}

		// This runs for every mode, so the centre icon always matches the mode just applied.
		updatePlayPauseIcon();
	}
	
	public final void hide()
	{
		setVisibility(INVISIBLE);
		constraintLayout.setVisibility(INVISIBLE);
	}
	
	// ########## EVENTS ##########
	
    private void setClickListeners() 
    {
    	centerButton.setOnClickListener(this::onCenterButtonClick);
    	leftButton.setOnClickListener(this::onLeftButtonClick);
    	rightButton.setOnClickListener(this::onRightButtonClick);
    }

    private void onCenterButtonClick(View v)
	{
		// A switch on a null playerMode throws NullPointerException, so clicks must not arrive
		// before setPlayerMode. LIVE sends onPlayerBuffering only when remote; the other three
		// listed modes send onPlayerCompleted.
		switch (playerMode)
		{
			case LIVE:
				if (playbackLocation == PlaybackLocation.REMOTE)
					PlayerEvents.onPlayerBuffering();
				break;
			case LIVE_ADVANCED_TV:
			case VOD: 
			case VOD_DTP:
				PlayerEvents.onPlayerCompleted();
				break;
			default:
				break;
		}
	}
	
	private void onLeftButtonClick(View v)
	{
		switch (playerMode) {
			case LIVE_ADVANCED_TV:
				PlayerEvents.onSeekRequested(0);
				break;
			// The VOD modes post onPlayerBuffering only when remote, then fall through to the
			// empty default.
			case VOD: 
			case VOD_DTP:
				if (playbackLocation == PlaybackLocation.REMOTE)
					PlayerEvents.onPlayerBuffering();
			default:
				break;
		}
	}

	private void onRightButtonClick(View v)
	{
		// Only advanced TV reacts to this button, with onPlayerRestart.
		if (playerMode == PlayerMode.LIVE_ADVANCED_TV)
		{
			PlayerEvents.onPlayerRestart();
		}
	}

	public void setRightButtonEnabled(boolean enabled)
	{
		if (rightButton != null)
		{
			setButtonEnabled(enabled, rightButton);
		}
	}

	/**
	 * Disabled buttons are dimmed to 20% opacity; enabled ones go back to full opacity.
	 */
	private static void setButtonEnabled(boolean enabled, ImageButton imageButton)
	{
		imageButton.setEnabled(enabled);
		if (enabled)
		{
			imageButton.setAlpha(1f);
		} else {
			imageButton.setAlpha(0.2f);
		}
	}

    // ########## UI ##########
    
	private void updatePlayPauseIcon() {
		// LIVE always shows the stop icon, whatever the playing flag says.
		if (playerMode == PlayerMode.LIVE) {
			centerButton.setImageResource(R.drawable.ic_stop);
		} else {
			if (playing) {
				centerButton.setImageResource(R.drawable.ic_pause);
			} else {
				centerButton.setImageResource(R.drawable.ic_play);
			}
		}
	}
}
