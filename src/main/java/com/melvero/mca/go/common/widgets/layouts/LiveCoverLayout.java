/*
 * Renders one live-TV schedule as a landscape cover card. The choice of background, image and
 * overlays depends on the channel's subscription mode and the schedule's airing state. coverWidth
 * and coverHeight stay 0 until setSize runs, and setView passes them to its network image loads,
 * so setSize is expected to run before setView. When the caller passes NONE, setView resolves the
 * channel mode through getChannelMode against the EpgDatabase. Every rendering path in setView
 * starts with clearCover, which blanks all overlays so a reused view keeps nothing from the
 * schedule it showed before.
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.widgets.CommercializationIconView;
import com.melvero.mca.go.common.widgets.image.PlaceholderFactory;
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.common.widgets.layouts.detail.LiveScheduleDetailListener;
import com.melvero.mca.go.common.widgets.progressbar.ProgramProgressBar;
import com.melvero.mca.go.common.widgets.style.BadgeStyle;
import com.melvero.mca.go.common.widgets.text.ShadedTextDrawable;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;

import java.util.List;

/**
 * Custom layout for showing Live programs according to their state (on now, upcoming,
 *  no schedule, etc.)
 *
 */
public class LiveCoverLayout extends FrameLayout {
	static final String TAG = "LiveCoverLayout";
	
	// Progress bar layout
	public ProgramProgressBar progressBar;
	
	// Cover image area 
	private CoverImageView coverImage;
	private View shadowView;

	// Texts and icons
	private DecoratorTextView titleText;
	private DecoratorTextView timeText;
	private ImageView recordingIcon;
	
	// Channel related
	private ChannelImageView channelImage;
	
	private CommercializationIconView commercializationIcon;
	
	private boolean pending = false;
	
	/**
	 * Pixel size of the cover as computed by setSize; both are 0 until it runs.
	 */
	private int coverWidth = 0;
	private int coverHeight = 0;
	
	private View miniguideWidget;
	private View coverFrame;
	private View pvrLayout;

	/**
	 * Static, so every instance shares these values, and each construction overwrites them from
	 * its own context.
	 */
	private static int upcomingBackgroundColor;
	public static int coverBackgroundColor;

	public LiveCoverLayout(Context context) {
		super(context);
		initView(context);
	}

	public LiveCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LiveCoverLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Sets the layout view
	 * @param context
	 */
	private void initView(Context context) {
		upcomingBackgroundColor = ContextCompat.getColor(context, R.color.background_plain_unavailable_image_upcoming);
		coverBackgroundColor = ContextCompat.getColor(context, R.color.background_plain_cover_image_epg);

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.widget_cover_live, this, true);
		
		coverImage = (CoverImageView)findViewById(R.id.image_cover_live);
		// Searched from getRootView() instead of this layout's own children; while the view is not
		// yet attached, that root is the layout itself.
		shadowView = getRootView().findViewById(R.id.shadow_cover_live);

		progressBar = (ProgramProgressBar)findViewById(R.id.progress_bar_cover_live);
		
		titleText = (DecoratorTextView)findViewById(R.id.text_title_miniguide_cover_live);
		timeText = (DecoratorTextView)findViewById(R.id.text_time_miniguide_cover_live);

		recordingIcon = (ImageView)findViewById(R.id.image_recording_search);
		
		channelImage = (ChannelImageView)findViewById(R.id.image_channel_cover_live);

		miniguideWidget = findViewById(R.id.widget_miniguide_cover_live);
		coverFrame = findViewById(R.id.framelayout_widget_cover_live);

		pvrLayout = findViewById(R.id.pvr_linearLayout);
		
		commercializationIcon = (CommercializationIconView)findViewById(R.id.image_commercialization_icon_cover_live); 
	}
	
    /**
     * Binds the card to a schedule. The cover frame's click listener is replaced on each call, so
     * a reused card only ever opens the schedule it was bound to last.
     */
    public void setView(final LiveSchedule schedule, final LiveChannel.LiveChannelMode channelMode, final EpgDatabase epgDatabase, 
			final LiveScheduleDetailListener listener, final int position, final ContentType contentType) {
		
		// A null schedule or database returns before any view is touched, so the card keeps
		// whatever it showed before.
		if (schedule == null)
			return;

		// check for null pointers
		if (epgDatabase == null) {
			return;
		}

		// localization
		LiveChannel.LiveChannelMode resolvedMode = channelMode;
		// NONE means the caller does not know the mode, so it is looked up from the channel and
		// the subscription list.
		if (resolvedMode == LiveChannel.LiveChannelMode.NONE) {
			resolvedMode = getChannelMode(schedule.channelId, epgDatabase);
		}
		
		// Editorial-image branch: subscribed, playable, upcoming, with a non-empty editorial URL.
		// It skips the title, time, logo, shadow and recording icon, so these stay as clearCover
		// left them: empty or hidden, with the progress bar invisible.
		if (resolvedMode == LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE &&
				LiveSchedule.getAiringState(schedule) == LiveSchedule.LiveProgramAiringState.UPCOMING &&
				schedule.getEditorialImageUrl() != null && !schedule.getEditorialImageUrl().isEmpty()) {
			clearCover(upcomingBackgroundColor);
			coverImage.loadEditorialImage(schedule, coverWidth, coverHeight);
		} else {

			switch (LiveSchedule.getAiringState(schedule)) {
				case ON_NOW: {
					// On now: plain cover background, live progress and the schedule image; the
					// PVR tint is added only for subscribed non-playable channels.
					clearCover(coverBackgroundColor);
					updateProgress(schedule);
					coverImage.loadScheduleImage(schedule, coverWidth, coverHeight);
					if (resolvedMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
						showPvrShadow(schedule);
					}
					break;
				}
				case UPCOMING: {
					// Upcoming without an editorial image uses the upcoming background and no
					// progress bar.
					clearCover(upcomingBackgroundColor);
					hideProgressBar();
					coverImage.loadUpcomingScheduleImage(schedule, coverWidth, coverHeight);
					if (resolvedMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
						showPvrShadow(schedule);
					}
					break;
				}
				case JUST_AIRED:
					clearCover(coverBackgroundColor);
					hideProgressBar();
					// Just aired shows a locally built placeholder drawable instead of loading a
					// network image.
					ShadedTextDrawable placeholder = PlaceholderFactory.createPlaceholder(BadgeStyle.JUST_AIR_LANDSCAPE, getContext(), null);
					coverImage.setImageDrawable(placeholder);
					if (resolvedMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
						showPvrShadow(schedule);
					}
					break;
				default:
					// Any other airing state shows the error image. Progress is still updated for
					// both subscribed modes and hidden for the rest.
					clearCover(coverBackgroundColor);
					coverImage.setImageDrawableError(coverWidth, coverHeight);
					if (resolvedMode == LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE || 
							resolvedMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
						updateProgress(schedule);
					} else {
						hideProgressBar();
					}
					if (resolvedMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
						showPvrShadow(schedule);
					}
					break;
			}

			// set the shadow
			shadowView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shadow_landscape_cover));
			shadowView.setVisibility(View.VISIBLE);

			// title text
			titleText.setTitleText(schedule);
			
			// Miniguide time text
			timeText.setEPGTimeText(schedule, true);

			// channel logo
			LiveChannel channel = epgDatabase.getChannelById(schedule.channelId);
			channelImage.setChannelImage(channel, ImageView.ScaleType.FIT_END);

			// recording icons
			PVRRecordingSchedule pvrSchedule = epgDatabase.getPvrSchedule(schedule);
			// The conflict warning takes precedence over the recording type; series recordings and
			// single recordings get different icons.
			if (PVRRecordingSchedule.isStateDefined(pvrSchedule)) {
				if (pvrSchedule.conflicted) {
					recordingIcon.setImageResource(R.drawable.ic_warning);
				} else {
					if (pvrSchedule.isRecordingScheduleSerieType()) {
						recordingIcon.setImageResource(R.drawable.ic_series_recording);
					} else {
						recordingIcon.setImageResource(R.drawable.ic_recording);
					}
				}
				recordingIcon.setVisibility(View.VISIBLE);
			} else {
				recordingIcon.setVisibility(View.GONE);
			}
		}
		
		// Applies to both branches; it is set last because clearCover hid the commercialization
		// icon.
		if (resolvedMode == LiveChannel.LiveChannelMode.NON_SUBSCRIBED) {
			commercializationIcon.setUpsellingIcon();
		}
				
		// click listener
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.showDetail(schedule, position, contentType);
				}
			}
		};
		
		coverFrame.setOnClickListener(clickListener);
		coverFrame.setClickable(true);
	}

	/**
	 * Returns the applicable {@link LiveChannel.LiveChannelMode} for the specified channel id
	 */
	public static LiveChannel.LiveChannelMode getChannelMode(long channelId, @NonNull EpgDatabase epgDatabase) {

		// Example: channel 7 is missing from the database and the subscribed ids are [5, 7], so
		// the result is SUBSCRIBED_PLAYABLE; for id 9 it would be NON_SUBSCRIBED. An empty list
		// leaves the result at NONE.
		LiveChannel channel = epgDatabase.getChannelById(channelId);
		// A channel that is found but whose mode is NONE falls through to the same subscription
		// check.
		LiveChannel.LiveChannelMode channelMode = (channel != null) ? channel.mode : LiveChannel.LiveChannelMode.NONE;

		// try to localize the channel within the subscribed ones
		if (channelMode == LiveChannel.LiveChannelMode.NONE) {
			List<Long> subscribedChannelIds = epgDatabase.getSubscribedChannelIds();
			if (!subscribedChannelIds.isEmpty()) {
				channelMode = (subscribedChannelIds.contains(channelId)) 
						? LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE 
								: LiveChannel.LiveChannelMode.NON_SUBSCRIBED;
			}
		}

		return channelMode;
	}
	
	/**
	 * Returns every part of the card to a blank state with the given frame background. setView
	 * relies on this so that each path can then show only its own overlays.
	 */
	public final void clearCover(int backgroundColor) {
		coverFrame.setBackgroundColor(backgroundColor);
		coverImage.reset();
		shadowView.setVisibility(View.GONE);
		progressBar.setVisibility(View.INVISIBLE);
		titleText.setText("");
		timeText.setText("");
		
		recordingIcon.setBackground(null);
		recordingIcon.setVisibility(View.GONE);

		channelImage.reset();
		pvrLayout.setVisibility(View.GONE);
		commercializationIcon.setVisibility(View.GONE);
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Updates ProgramProgressBar for this program
	 */
	private void updateProgress(LiveSchedule program) {
		progressBar.updateProgress(program);
	}

	/**
	 * Shows the PVR overlay, tinted by airing state: upcoming schedules get their own shadow
	 * color.
	 */
	private void showPvrShadow(LiveSchedule schedule) {
		
		// select the color according to the program state
		int colorId = (LiveSchedule.getAiringState(schedule) == LiveSchedule.LiveProgramAiringState.UPCOMING) 
				? R.color.shadow_pvr_upcoming
				: R.color.shadow_pvr;
		pvrLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
		pvrLayout.setVisibility(View.VISIBLE);
	}

	public void setSize(int width) {
		coverWidth = width;
		// The height follows a 1.78 width-to-height ratio. Example: a width of 1000 gives 561.79,
		// which truncates to 561.
		coverHeight = (int)(coverWidth/1.78);

		ViewGroup.LayoutParams lp = coverFrame.getLayoutParams();
		// If the frame has no layout params yet, only the stored size changes, and image loads
		// still use it.
		if (lp != null) {
			lp.width = coverWidth;
			lp.height = coverHeight;
		}

		ConstraintLayout.LayoutParams linearParams = (ConstraintLayout.LayoutParams)channelImage.getLayoutParams();
		if (linearParams != null) {
			// The logo height is the constraint percentage of the cover height, and the logo gets
			// top and right margins of 20% of that height.
			int logoHeight = (int)(coverHeight * linearParams.matchConstraintPercentHeight);
			channelImage.setHeight( logoHeight );

			int margin = (int)(logoHeight * 0.2);
			linearParams.setMargins(0, margin, margin, 0);
		}

		// Example: a height of 561 gives a padding of 39, and half of that, 19, becomes the bottom
		// padding of the miniguide.
		int padding = (int)(coverHeight * 0.07);
		miniguideWidget.setPadding(0, 0, 0, padding/2);
		
		// Text sizes in pixels scale with the width. Example: a width of 1000 gives a title of 60
		// and a time of 45.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(coverWidth*0.06));
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(coverWidth*0.045));
	}
}
