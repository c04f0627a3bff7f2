/*
 * Fills the cover of a live schedule on a detail screen. setSize stores the dimensions that the
 * image loads use. setCoverView sets the logo, title and start/end times, then routes by channel
 * mode to updateProgram, which picks a show method by airing state. Each show method begins with
 * resetCover, which hides the progress container, the upsell icon and the PVR shadow. Because of
 * that, any overlay setCoverView adds must be set after updateProgram returns. The two colors are
 * static and are overwritten by each new instance.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.CommercializationIconView;
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.common.widgets.progressbar.ProgramProgressBar;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;

/**
 * Custom layout for showing the cover of a Live program in its detail according to its state (on now, upcoming,
 *  no schedule, etc.)
 *
 */

public class LiveDetailCoverLayout extends FrameLayout {
	private static final String TAG = LiveCoverLayout.class.getSimpleName();
	
	// Progress bar layout
	private ProgramProgressBar progressBar;
	private View progressBarContainer;

	// Cover image area 
	private CoverImageView coverImage;
	private View pvrShadow;

	// Texts and icons
	private DecoratorTextView titleText;
	private DecoratorTextView startTimeText;
	private DecoratorTextView endTimeText;
	private CommercializationIconView commercializationIcon;
	/**
	 * Static, so shared by all instances; initView rewrites them from each new context.
	 */
	private static int unavailableColor;
	private static int detailCoverColor;

	// Channel related
	private ChannelImageView channelImage;
	
	private boolean coverAnimate = false;
	
	private int coverWidth = 0;
	private int coverHeight = 0;

	private View coverFrame;

	public LiveDetailCoverLayout(Context context) {
		super(context);
		initView(context);
	}

	public LiveDetailCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LiveDetailCoverLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Sets the layout view
	 * @param context
	 */
	private void initView(Context context) {
		// Colors are read from resources on every construction and stored in the statics above.
		unavailableColor = context.getResources().getColor(R.color.background_plain_unavailable_image_upcoming);
		detailCoverColor = context.getResources().getColor(R.color.background_detail_cover);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.widget_cover_live_detail, this, true);
		
		coverFrame = findViewById(R.id.framelayout_widget_cover_live);

		coverImage = (CoverImageView)findViewById(R.id.image_cover);
		commercializationIcon = (CommercializationIconView)findViewById(R.id.image_commercialization_icon);
		pvrShadow = findViewById(R.id.shadow_pvr);
		channelImage = (ChannelImageView)findViewById(R.id.image_channel_cover);
		
		// title text
		titleText = (DecoratorTextView)findViewById(R.id.text_title_cover);
		
		// adjust the text according to the screen
		if (DeviceUtils.isTablet(getContext())) {
			int titleSize = getContext().getResources().getDimensionPixelSize(R.dimen.textsize_xxlarge);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		}

		progressBarContainer = findViewById(R.id.progress_bar_container_cover);
		progressBar = (ProgramProgressBar)findViewById(R.id.progress_bar_cover);
		startTimeText = (DecoratorTextView)findViewById(R.id.text_start_time_cover);
		endTimeText = (DecoratorTextView)findViewById(R.id.text_end_time_cover);
	}

	/**
	 * Clears the image and hides every overlay. The background goes on the image itself, not on
	 * the frame.
	 */
	private void resetCover(int backgroundColor) {
		coverImage.setBackgroundColor(backgroundColor);
		coverImage.reset();
		progressBarContainer.setVisibility(View.GONE);
		commercializationIcon.setVisibility(View.GONE);
		pvrShadow.setVisibility(View.GONE);
	}

	public void setCoverAnimate(boolean coverAnimate) {
		this.coverAnimate = coverAnimate;
	}
	
	public void setCoverView(LiveSchedule schedule, LiveChannel channel) {
	  
        // channel logo
		channelImage.setChannelImage(channel, ImageView.ScaleType.FIT_END);
        
		// title text
		titleText.setTitleText(schedule);
		
		// time text
		startTimeText.setText(DeviceUtils.getStartTimeText(schedule));
		endTimeText.setText(DeviceUtils.getEndTimeText(schedule));

		// A null channel is treated as NONE and falls to the default case, which shows the program
		// with no overlay.
		LiveChannel.LiveChannelMode channelMode = (channel != null) ? channel.mode : LiveChannel.LiveChannelMode.NONE;

		// The channel's mode field can itself be null, and switching on null would throw, so that
		// case only shows the program.
		if (channelMode != null) {
			switch (channelMode) {
			case SUBSCRIBED_PLAYABLE:
				updateProgram(schedule);
				break;

			case SUBSCRIBED_NON_PLAYABLE:
				resetCover(detailCoverColor);
				updateProgram(schedule);
				// The shadow is made visible after updateProgram because the show method it calls
				// runs resetCover, which hides the shadow again.
				pvrShadow.setVisibility(View.VISIBLE);
				break;

			case NON_SUBSCRIBED:
				resetCover(detailCoverColor);
				updateProgram(schedule);
				// Set after updateProgram for the same reason: resetCover inside it hides the
				// commercialization icon.
				commercializationIcon.setUpsellingIcon();
				break;

			default:
				updateProgram(schedule);
				break;
			}	
		} else {
			updateProgram(schedule);
		}
	}

	private void updateProgram(LiveSchedule program) {
		
		// Dispatches by airing state; any state other than on now, upcoming or just aired gets the
		// error image.
		switch (LiveSchedule.getAiringState(program)) {
		case ON_NOW: {
			showOnNowProgram(program);
			break;
		}
		case UPCOMING: {
			showUpcomingProgram(program);
			break;
		}
		case JUST_AIRED: {
			showJustAiredProgram(program);
			break;
		}
		default: {
			setEmptyProgram();
			break;
		}
		}
	}

	/**
	 * Updates ProgramProgressBar for this program
	 * @param program the program to show the progress for
	 * @return the progress, or -1 if the program is not on now
	 */
	public final int getProgress(LiveSchedule program) {
		// Returns -1 unless the program is non-empty and on now. In that case it also makes the
		// progress container visible as a side effect.
		int progress = -1;
		if (!LiveSchedule.isEmpty(program) && LiveSchedule.isOnNowProgram(program)) {
			progress = progressBar.updateProgress(program);
			progressBarContainer.setVisibility(View.VISIBLE);
		}
		return progress;
	}

	/**
	 * Unlike the list cover, the caller supplies the height, and it is stored as is for image
	 * loads.
	 */
	public void setSize(int width, int height) {
		coverWidth = width;
		coverHeight = height;

		ViewGroup.LayoutParams lp = coverFrame.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
		}

		ConstraintLayout.LayoutParams linearParams = (ConstraintLayout.LayoutParams)channelImage.getLayoutParams();
		if (linearParams != null) {
			// The logo height is the constraint percentage of the given height; no margins are
			// adjusted here.
			int logoHeight = (int)(coverHeight * linearParams.matchConstraintPercentHeight);
			channelImage.setHeight( logoHeight );
		}
	}

	public void setEmptyProgram() {
		resetCover(detailCoverColor);
		coverImage.setImageDrawableError();
		progressBarContainer.setVisibility(View.GONE);
	}

	private void showJustAiredProgram(LiveSchedule program) {
		resetCover(detailCoverColor);
		// Just aired still loads the regular schedule image but shows no progress.
		coverImage.loadScheduleImage(program, coverWidth, coverHeight);
		progressBarContainer.setVisibility(View.GONE);
	}

	private void showOnNowProgram(LiveSchedule program) {
		resetCover(detailCoverColor);
		coverImage.loadScheduleImage(program, coverWidth, coverHeight);

		// Called for its side effect of updating and showing the progress bar; the returned value
		// is not used.
		getProgress(program);
	}

	private void showUpcomingProgram(LiveSchedule program) {
		// Upcoming uses the unavailable-image background rather than the detail cover color.
		resetCover(unavailableColor);
		coverImage.loadUpcomingScheduleImage(program, coverWidth, coverHeight);
		progressBarContainer.setVisibility(View.GONE);
	}
}
