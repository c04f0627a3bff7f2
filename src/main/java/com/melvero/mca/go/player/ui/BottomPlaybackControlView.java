/*
 * Bottom strip of the player controls: start and end time labels, a seek bar with a floating time
 * bubble, a volume button, and quality and subtitle popover menus. Each constructor inflates the
 * layout and wires the listeners. User actions go out as static PlayerEvents calls, and the owner
 * pushes state in through setters and updateProgress. startTime and endTime are shared:
 * updateProgress fills them from a live schedule, and the drag bubble uses them to turn a percent
 * into a clock time.
 */
package com.melvero.mca.go.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;
import com.melvero.mca.go.common.widgets.popup.menu.PopoverMenu;
import com.melvero.mca.go.common.widgets.progressbar.DecoratorSeekBar;
import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.go.player.ui.model.PlayerMode;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.interfaces.Video;
import com.melvero.mca.gvpclient.model.type.QualityType;

import java.util.List;

@SuppressWarnings("unused")
public class BottomPlaybackControlView extends FrameLayout
{
	private static final String TAG = BottomPlaybackControlView.class.getSimpleName();
	
	protected TextView            startTimeText;
	protected TextView            endTimeText;
	protected TextView            bubbleTimeText;
	protected LinearLayout        bubbleLayout;
	protected ImageButton         volumeButton;
	protected TextView            qualityText;
	DecoratorSeekBar seekBar;
	ImageButton                   subtitlesButton;
	PopoverMenu            qualityMenu;
	PopoverMenu            subtitleMenu;
	
	/**
	 * These are set by the setStartTime/setEndTime setters and by updateProgress. A nonzero
	 * startTime switches the drag bubble into percent-of-schedule mode.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * True from the start of a user drag on the seek bar until the bar is released.
	 */
	boolean tracking = false;
	
	public BottomPlaybackControlView(Context context)
	{
		super(context);
		initViews();
	}

	public BottomPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@SuppressLint("NewApi")
	public BottomPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	public BottomPlaybackControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	private void initViews()
	{
		inflateLayout();
		
		// 7 * 0.5 truncates to 3, so both time labels get exactly 3 ems as their width, minimum
		// and maximum.
		int lateralTextMaxlength = (int) (7 * 0.5);
		
		startTimeText = (TextView) findViewById(R.id.player_controls_start_time_text);
		startTimeText.setEms(lateralTextMaxlength);
		startTimeText.setMinEms(lateralTextMaxlength);
		startTimeText.setMaxEms(lateralTextMaxlength);
		
		endTimeText   = (TextView) findViewById(R.id.player_controls_end_time_text);
		endTimeText.setEms(lateralTextMaxlength);
		endTimeText.setMinEms(lateralTextMaxlength);
		endTimeText.setMaxEms(lateralTextMaxlength);

		bubbleLayout = findViewById(R.id.player_controls_bubble_layout);
		bubbleTimeText = findViewById(R.id.player_controls_bubble_time_text);
		
		volumeButton  = (ImageButton) findViewById(R.id.player_controls_volume_button);

		qualityText 	= (TextView) findViewById(R.id.player_controls_quality_text);
		qualityMenu	= new PopoverMenu(getContext());
		qualityMenu.setForceAbove();

		
		seekBar       = (DecoratorSeekBar) findViewById(R.id.player_controls_seek_bar);
		// Half the thumb's minimum height, reused below to lift the bubble above the thumb.
		int thumbOffset = seekBar.getThumb().getMinimumHeight() / 2;
		seekBar.setThumbOffset(thumbOffset);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubbleLayout.getLayoutParams();
		int seekHeight = getContext().getResources().getDimensionPixelSize(R.dimen.height_timeline);
		// Bottom margin is half the thumb plus half the timeline height plus 5 px. For example, a
		// thumb of 40 and a timeline of 8 give 20 + 4 + 5 = 29 px.
		params.setMargins(0,0,0,thumbOffset + seekHeight / 2 + 5);
		bubbleLayout.setLayoutParams(params);
		
		// Vertical padding is a quarter of the controls height on each side; for example, a height
		// of 48 px gives 12 px above and below.
		int padding = getResources().getDimensionPixelSize(R.dimen.height_player_controls) / 4;
		seekBar.setPadding(0, padding, 0, padding);
		
		subtitlesButton = (ImageButton) findViewById(R.id.player_controls_subtitles_button);
		subtitleMenu 	= new PopoverMenu(getContext()); 
		subtitleMenu.setForceAbove();
		
		// Placeholders shown until the owner supplies real times.
		setStartTimeText("0:00:00");
		setEndTimeText("0:00:00");
		
		setListeners();
	}
	
	private void inflateLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.widget_player_controls_bottom, this);
	}

	// ############## TIME TEXT ##############
	
	public void setStartTimeText(String time)
	{
		if (startTimeText != null)
			startTimeText.setText(time);
	}
	
	public void setStartTime(int startInMillis)
	{
		// Storing the value in startTime means a nonzero start also puts the drag bubble into
		// schedule-percent mode.
		startTime = startInMillis;
		setStartTimeText(DeviceUtils.formatDuration(startInMillis, false));
	}
	
	public void setEndTime(int endInMillis)
	{
		endTime = endInMillis;
		setEndTimeText(DeviceUtils.formatDuration(endInMillis, false));
	}
	
	public void setEndTimeText(String time)
	{
		if (endTimeText != null)
			endTimeText.setText(time);
	}

	// ############## EVENTS, LISTENERS ##############
	
	private void setListeners()
	{
		// QUALITY 
		
		qualityText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty menu is never shown, so tapping the label does nothing until items are
				// added.
				if (qualityMenu != null && qualityMenu.getItemCount() > 0)
				{
					qualityMenu.showAtAnchor(v);
				}
			}
		});
		
		qualityMenu.listener = new PopoverMenu.OnItemClickListener()
		{
			@Override
			public void onItemClick(PopoverMenu popover, PopoverAction action)
			{
				String message = "[ComponentListener.onItemClick] QUALITY: " + action.title + " selected" + action.id;
				// The chosen PopoverAction is passed unchanged to PlayerEvents.onQualitySelected;
				// this view does not change qualityText itself.
				PlayerEvents.onQualitySelected(action);
			}
		};
		
		// Volume
		volumeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the volume button only posts onPlayerIdle; the button's icon changes
				// only through setVolumeMuted.
				PlayerEvents.onPlayerIdle();
			}
		});	
		
		// SUBTITLES AND AUDIO
		
		subtitlesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (subtitleMenu != null && subtitleMenu.getItemCount() > 0)
				{
					subtitleMenu.showAtAnchor(v);
				}
			}
		});		
		
		// Selections from this menu are reported through onSubtitleTrackSelected, with the action
		// passed unchanged.
		subtitleMenu.listener = new PopoverMenu.OnItemClickListener()
		{
			@Override
			public void onItemClick(PopoverMenu popover, PopoverAction action)
			{
				String message = "[setListener.onItemClick] AUDIO-SUBTITLE: " + action.title + " selected" + action.id;
				PlayerEvents.onSubtitleTrackSelected(action);
			}
		};
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the drag hides the bubble and requests a seek to the bar's current
				// progress, which has already been clamped.
				tracking = false;
				bubbleLayout.setVisibility(INVISIBLE);
				PlayerEvents.onSeekRequested(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = true;
				bubbleLayout.setVisibility(VISIBLE);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The drag is clamped between minPosition and the secondary (loaded) progress; a
				// bound of zero or less is ignored. For example, with min 10 and loaded 60,
				// dragging to 5 gives 10, to 80 gives 60, and 30 stays 30. Writing the clamped
				// value back keeps the thumb inside that range.
				int minPosition = BottomPlaybackControlView.this.seekBar.minPosition;
				int loadedPosition = BottomPlaybackControlView.this.seekBar.getSecondaryProgress();
				
				// User attempted to go below the min position
				if (minPosition > 0 && progress <= minPosition)
				{
					progress = minPosition;
				}
				
				// User attempted to go further than the loaded position
				else if (loadedPosition > 0 && progress > loadedPosition)
				{
					progress = loadedPosition;
				}
				
				seekBar.setProgress(progress);
				updateTimeBubbleOnSeekBar(seekBar, progress);
			}

		});
	}

	// Shows the time for the given progress in the bubble and moves the bubble over the thumb
	private void updateTimeBubbleOnSeekBar(SeekBar bar, int progress)
	{
		String timeText;
		// With a schedule start, progress is a percent of the start-to-end span in seconds. For
		// example, start 1000, end 4600 and progress 50 give 1000 + 50 * 3600 / 100 = 2800 s,
		// formatted from 2800000 ms. Without a start, progress itself is formatted as a duration.
		if (startTime != 0)
		{
			long time = startTime + progress * (endTime - startTime) / 100L;
			timeText = DeviceUtils.formatTimestamp(time * 1000L, "0:00:00");
		}
		else
		{
			timeText = DeviceUtils.formatDuration(progress, false);
		}
		bubbleTimeText.setText(timeText);
		
		// Thumb offset in pixels: progress 25 of max 100 on an 800 px bar gives 200. Subtracting
		// half the bubble width centres the bubble there. getMax must be nonzero, or the integer
		// division throws.
		int offset = progress * bar.getWidth() / bar.getMax();
		int bubbleWidth = bubbleLayout.getWidth();
		bubbleLayout.setX(bar.getX() + offset - bubbleWidth / 2);
	}
	
	public final void setVolumeMuted(boolean volumeMuted)
	{
		volumeButton.setImageDrawable(getResources().getDrawable(volumeMuted ? R.drawable.volume_control_mute : R.drawable.volume_control));
	}
	
	// ########## Visibility ########## 
	
	public final void showVolumeButton()
	{
		volumeButton.setVisibility(VISIBLE);
	}
	
	public final void hideVolumeButton()
	{
		volumeButton.setVisibility(GONE);
	}

	public final void showQualityText()
	{
		qualityText.setVisibility(VISIBLE);
	}
	
	public final void hideQualityText()
	{
		qualityText.setVisibility(GONE);
	}
	
	// ########## SEEKBAR TIME ##########
	
	public void setSeekbarActive(boolean active)
	{
		seekBar.setEnabled(active);
	}
	
	public void setSeekbarMaxDuration(int time)
	{
		seekBar.setMax(time);
	}
	
	public void setSeekbarProgress(int time_progress)
	{
		seekBar.setProgress(time_progress);
	}
	
	public final void updateProgress(LiveSchedule currentSchedule, long currentTime)
	{
		// Used both for the bar and as a flag: -1 means there is no valid schedule, and the time
		// labels are then hidden below.
		int serverProgress;
		
		// A missing schedule, a zero id, a zero start or end, or a zero-length span hides the bar
		// instead of dividing by zero.
		if (currentSchedule == null || currentSchedule.id == 0 || currentSchedule.startTime == 0 || currentSchedule.endTime == 0 || (currentSchedule.endTime - currentSchedule.startTime == 0))
		{
			seekBar.setVisibility(GONE);
			serverProgress = -1;
		}
		else
		{
			long diff = currentSchedule.endTime - currentSchedule.startTime;
			// These give the percent of the schedule elapsed by server time and by playback time.
			// The division is long arithmetic, so the value is already truncated before
			// Double.valueOf. For example, start 1000, end 2000, server 1500 and current 1300 give
			// 50 and 30.
			serverProgress 	        = (((Double.valueOf(100 * (GvpConfiguration.getServerTimeSeconds() - currentSchedule.startTime) / diff)).intValue()));
			int playbackTimeProgress= (((Double.valueOf(100 * (currentTime - currentSchedule.startTime) / diff)).intValue()));
			// The smaller of the two percents is shown, so the thumb never runs ahead of the
			// server position, which becomes the secondary progress.
			int progress = playbackTimeProgress - serverProgress >= 0 ? serverProgress : playbackTimeProgress;
			
			// Before the schedule starts, a negative value skips the animation but the bar is
			// still made visible.
			if (progress >= 0 && serverProgress >= 0)
			{
				seekBar.animateProperty("progress", progress);
				seekBar.animateProperty("secondaryProgress", serverProgress);
			}
			
			if (seekBar.getVisibility() != VISIBLE)
				seekBar.setVisibility(VISIBLE);
		}
		
		// Update texts
		
		if (serverProgress != -1)
		{
			// The schedule's bounds are kept for the drag bubble. currentSchedule cannot be null
			// here, because a null schedule always sets serverProgress to -1.
			startTime = (currentSchedule == null) ? startTime : currentSchedule.startTime;
			setStartTimeText(DeviceUtils.getStartTimeText(currentSchedule));
			
			endTime = (currentSchedule == null) ? endTime : currentSchedule.endTime;
			setEndTimeText(DeviceUtils.getEndTimeText(currentSchedule));

			if (startTimeText.getVisibility() != VISIBLE || endTimeText.getVisibility() != VISIBLE)
			{
				startTimeText.setVisibility(VISIBLE);
				endTimeText.setVisibility(VISIBLE);
			}
		}
		else
		{
			// The labels are hidden only while this view itself is not GONE; otherwise they keep
			// their current visibility.
			if (getVisibility() != GONE)
			{
				startTimeText.setVisibility(GONE);
				endTimeText.setVisibility(GONE);
			}
		}
	}
	
	public void setPlayerMode(PlayerMode playerMode)
	{
		seekBar.setPlayerMode(playerMode);
	}
	
	public void setSeekbarMinPosition(int secporPorig)
	{
		seekBar.setMinPosition(secporPorig);
	}
	
	// ############## QUALITY ##############


	final String qualityLabel(QualityType quality)
	{
		// A quality whose value is above UNKNOWN's shows its own name; UNKNOWN and anything below
		// show the localized unknown label.
		return quality.value() > QualityType.UNKNOWN.value() ? quality.toString() : getResources().getString(R.string.player_quality_unknown);
	}
	
	public final void updateQuality(List<? extends Video> videos, int videoIndex)
	{
		// A negative index, a null list or an index past the end leaves the current label
		// untouched.
		if (null != qualityText && videoIndex >= 0)
		{
			if(videos != null && videos.size() > videoIndex)
			{
				Video currentVideo    = videos.get(videoIndex);
				String selectedTrack  = qualityLabel(currentVideo.getQuality());
				
				qualityText.setText(selectedTrack);
			}
		}
	}
	
	public void setQualityText(String text)
	{
		qualityText.setText(text);
	}
}
