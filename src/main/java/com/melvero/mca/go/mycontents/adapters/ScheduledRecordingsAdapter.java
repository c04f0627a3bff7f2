/*
 * Shows scheduled recordings as RecyclerView rows and reports taps on a row's title or options
 * button to a ScheduleListener. Card size and the tablet flag are static, so every instance shares
 * them and the static view holder reads them; each constructor call overwrites the card size for
 * all adapters. setSchedules replaces the backing list and refreshes the view. onBindViewHolder
 * looks up each schedule's channel in the EPG database. setProtectedFlag edits a schedule in
 * place. initTabletFlag should run before rows are created, because both the holder and the bind
 * step choose phone or tablet handling from it.
 */
package com.melvero.mca.go.mycontents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.images.PVRImageView;
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduledRecordingsAdapter extends RecyclerView.Adapter {
	

////////////////////////////////////////////////////
//--											--//
//-- 				   ATTRIBUTES				--//
//--											--//
////////////////////////////////////////////////////

	private static final String TAG = "e";

	/**
	 * Static, and false until initTabletFlag is called; while it is false, every row is built and
	 * bound with the phone handling, including the duration text.
	 */
	protected static boolean isTablet;
	
	/** Interface called when a Scheduled Recording is clicked */
	ScheduleListener listener = null;

	/**
	 * Backing list for getItemCount and onBindViewHolder; setSchedules clears and refills this
	 * same list rather than keeping the caller's list.
	 */
	private ArrayList<PVRRecordingSchedule> schedules = new ArrayList<PVRRecordingSchedule>();

	/** Database instance */
	private EpgDatabase database;

    /** Layout inflater. */
    private final LayoutInflater inflater;
    
    // size for the cards
    private static int cardWidth;
    /**
     * Static, so the latest constructor call sets it; ScheduledRecordingViewHolder reads it when
     * it sizes the card container and the channel image.
     */
    private static int cardHeight;
	
	
////////////////////////////////////////////////////
//--                                                                               --//
//--                  CONSTRUCTOR  	 	                                   --//
//--                                                                               --//
////////////////////////////////////////////////////

	public ScheduledRecordingsAdapter(Context context, int cardWidth, int cardHeight) {
		// One database object is created per adapter and queried on every bind to resolve a
		// schedule's channel.
		database = new EpgDatabase(context, (byte) 0);
		ScheduledRecordingsAdapter.cardWidth = cardWidth;
		ScheduledRecordingsAdapter.cardHeight = cardHeight;
		inflater = LayoutInflater.from(context);
	}
	
	public static void initTabletFlag(Context context) {
		isTablet = DeviceUtils.isTablet(context);
	}

	/**
	 * The listener field is read when a click happens, not when a row is bound, so a listener set
	 * after binding still receives clicks; while it is null, clicks do nothing.
	 */
	public final void setListener(ScheduleListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View convertView = inflater.inflate(R.layout.item_mytv_future_recordings, parent, false);
		// The holder gets the tablet flag at creation, so the duration view is only looked up for
		// phone rows.
		return new ScheduledRecordingViewHolder(convertView, isTablet);
	}	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder genericHolder,	int position) {
		
		final ScheduledRecordingViewHolder holder = (ScheduledRecordingViewHolder) genericHolder;
		final PVRRecordingSchedule schedule = schedules.get(position);
		// The channel is looked up by channelId on every bind, including rebinds of the same
		// position.
		final LiveChannel channel = database.getChannelById(schedule.channelId);

		// title text view
		holder.titleView.setTitleText(schedule);	
		// A new listener is attached on each bind and captures this position's schedule, so a
		// recycled view always reports the schedule it currently shows.
		holder.titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(schedule);
				}
			}


		});

		// time view
		holder.timeView.setScheduledTimeText(schedule, false);

		// channel logo view
		holder.channelImage.setChannelImage(channel, ImageView.ScaleType.FIT_CENTER);
		
		// check if eventPVR is currently protected or not
		holder.recordingImage.setRecordingImage(schedule);
		
		holder.conflictImage.setConflictedImage(schedule);

		// duration view
		if (!isTablet) {
			// On tablets durationView stays null, because the holder only looks it up when the
			// tablet flag was false.
			if (holder.durationView != null) {
				holder.durationView.setDurationText(schedule);
			}
		}
	
		// options button
		holder.optionsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onOptionsClick(schedule);
				}
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return schedules.size();
	}

	
	/**
	 * Replace the list of Schedules.
	 */
	public final void setSchedules(final List<PVRRecordingSchedule> list) {

		// A null or empty list returns at once, so the adapter keeps showing the previous
		// schedules.
		if ((list != null) && !list.isEmpty()) {
			
			if (this.schedules == null) {
				schedules = new ArrayList<PVRRecordingSchedule>();
			}

			// Delete old data
			if (!schedules.isEmpty()) {
				// The list is cleared and refilled in place; addAll copies the caller's elements
				// into it rather than keeping the caller's list.
				schedules.clear();
			}

			// Add current data
			schedules.addAll(list);

			// Force refresh with the new data
			notifyDataSetChanged();

		}

	}

	
	/**
	 * Set protected flag to a Schedule.
	 */
	public final void setProtectedFlag(PVRRecordingSchedule event, boolean protectedFlag) {
		
		// Schedules are matched by the string form of their id, and the break means only the first
		// match changes. No notify call is made, so a visible row shows the new flag only when it
		// is next bound.
		String eventId = event.id.toString();
		
		for (PVRRecordingSchedule pvrEvent: schedules) {
			
			String pvrEventId = pvrEvent.id.toString();
			
			// If the Schedule is already on the list...
			if (eventId.equals(pvrEventId)) {
				// change the protected flag and break
				pvrEvent.isProtected = protectedFlag;
				break;
			}
		}
		
	}


////////////////////////////////////////////////////
//--                                                                               --//
//--                  INNER CLASSES  	 	                                   --//
//--                                                                               --//
////////////////////////////////////////////////////

	/**
	 * View holder for a PVR.
	 */
    public static final class ScheduledRecordingViewHolder extends RecyclerView.ViewHolder {

    	public View container;
		public ChannelImageView channelImage;
		public DecoratorTextView titleView;
		public DecoratorTextView subtitleView;
		public DecoratorTextView durationView;
		public DecoratorTextView timeView;
		public PVRImageView recordingImage;
		public PVRImageView conflictImage;
		public View optionsButton;

		public ScheduledRecordingViewHolder(View view, boolean isTablet) {
			super(view);
			
			container = view.findViewById(R.id.container_channel_portrait_cover);
			// The card takes the static size; when the inflated view has no layout params, new
			// ones with that size are set.
			if(container.getLayoutParams()!=null ){
				container.getLayoutParams().width = cardWidth;
				container.getLayoutParams().height = cardHeight;
			}else {
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(cardWidth, cardHeight);
				container.setLayoutParams(lp);
			}
			
			channelImage = (ChannelImageView) view.findViewById(R.id.image_channel_portrait_cover);
			// The channel logo is 90% of the card width, truncated to an int; a card 200 wide
			// gives a logo 180 wide.
			channelImage.setWidth((int)(cardWidth*0.9));
			recordingImage = (PVRImageView) view.findViewById(R.id.image_recording);
			optionsButton = view.findViewById(R.id.options_button);
			
			titleView = (DecoratorTextView) view.findViewById(R.id.text_title_mytv_future_recordings);
			subtitleView = (DecoratorTextView) view.findViewById(R.id.text_subtitle_mytv_future_recordings);
			timeView = (DecoratorTextView) view.findViewById(R.id.text_time_mytv_future_recordings);
			
			conflictImage = (PVRImageView) view.findViewById(R.id.image_recording_mytv_future_recordings);
			if (!isTablet) {
				durationView = (DecoratorTextView) view.findViewById(R.id.text_duration_mytv_future_recordings);
			}
		}
    }

	/**
	 * Interface for a listener to the Scheduled Recording objects.
	 */
	public interface ScheduleListener {
		/**
		 * Called with the row's schedule when its title is tapped.
		 */
		public void onItemClick(PVRRecordingSchedule fePVR);
		
		/**
		 * Called with the row's schedule when its options button is tapped.
		 */
		public void onOptionsClick(PVRRecordingSchedule view);
	}
	
}
