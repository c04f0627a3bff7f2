package com.melvero.mca.go.home.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.widgets.layouts.LiveCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.LiveScheduleDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.utils.adapters.LiveFooterText;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

/**
 * A cover adapter for live
 */
public class LiveCoverAdapter extends CoverAdapter<LiveSchedule> {
    /**
     * Either the listener passed by the caller or, when none is given, one that opens the
     * schedule.
     */
    private LiveScheduleDetailListener liveListener;
    private ItaasChannel channel;

    private final static String TAG = "h";
    private EpgDatabase database = null;

    /**
     * Cover layouts keyed by adapter position, matching the lookups in getTimeTickDelay. Each bind
     * overwrites the entry for its position.
     */
    private SparseArray<LiveCoverLayout> liveLayouts = new SparseArray<>();

    // ======  CONSTRUCTORS  ======================================================================

    /**
     * The live cover adapter constructor
     */
    public LiveCoverAdapter(Context context, int itemWidth, Breadcrumb tracker) {
        super(context, itemWidth, tracker);

        // Initialize the adapter
        setup(context, null);
    }

    /**
     * The live cover adapter constructor with a custom listener
     */
    public LiveCoverAdapter(Context context, int itemWidth, LiveScheduleDetailListener listener, Breadcrumb tracker) {
        super(context, itemWidth, tracker);

        setup(context, listener);
    }

    // =====  OTHER  ===========================================================================

    /**
     * Initializes this adapter
     */
    private void setup(Context context, LiveScheduleDetailListener listener) {
        // Create the epg database
        database = new EpgDatabase(context);

        // Configure the listener
        if (listener != null) {
            liveListener = listener;
        } else {
            // Captures the constructor's context, which is later used to build the section name.
            liveListener = (item, position, contentType) -> openSchedule(context, item, position, contentType);
        }
    }

    private void openSchedule(Context context, LiveSchedule item, int position, ContentType contentType) {
        // Footer text is built from the channel field and becomes the event's section name.
        String channelStr = LiveFooterText.buildLiveFooter(context, channel);
        Breadcrumb event = createTrackEvent(item.getTrackID(), position, contentType);
        event.withSectionName(channelStr);

        ContentActions.showLiveSchedule(item, event);
    }

    // =====  BUSINESS  ========================================================================

    /**
     * Gets the max time tick delay out of all the visible live cells
     *
     * @return The max time tick delay
     */
    public final int getTimeTickDelay() {
        // Starts at -1, which is also the result when nothing is visible or no visible cell needs
        // a tick.
        int timeTickRange = -1;

        // Get the first and last visible positions
        int firstVisiblePosition = getFirstVisiblePosition();
        int visibleItemsRange = getVisibleItemCount() - 1;
        int lastVisiblePosition = getFirstVisiblePosition() + visibleItemsRange;

        // Range is first to first + count - 1, clipped to the list end. For example, first 0, the
        // phone default count 2 and 5 items check positions 0 and 1.
        if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
            // Config the last position
            if (lastVisiblePosition >= getItemCount()) {
                lastVisiblePosition = getItemCount() - 1;
            }

            // Perform the current position time tick if needed
            int tickDelay;
            LiveCoverLayout liveLayout;
            LiveSchedule schedule;

            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                // Initialize the live layout tick
                tickDelay = -1;
                if (i <= getItemCount() - 1) {
                    // Null when no layout has been bound at this position.
                    liveLayout = liveLayouts.get(i);

                    // Get the schedule for the current position
                    schedule = getItem(i);

                    if (schedule != null && !LiveSchedule.isEmpty(schedule)) {
                        if (LiveSchedule.isOnNowProgram(schedule)) {
                            // Nothing to be performed if the live layout is not found
                            if (liveLayout != null) {
                                // A schedule that is on now takes the delay reported by its
                                // layout's progress bar.
                                tickDelay = liveLayout.progressBar.getProgressPercent(schedule);
                            }
                        } else {
                            // If the schedule has ended allow for a live layout refresh
                            if (schedule.endTime <= GvpConfiguration.getServerTimeSeconds()) {
                                // An ended schedule counts as a delay of 101. Future schedules and
                                // empty ones add nothing.
                                tickDelay = 101;
                            }
                        }
                    }
                }

                // The time tick range is the max out of all the visible positions
                if (tickDelay > timeTickRange) {
                    // The result is the largest delay seen. For example, delays 30, -1 and 101
                    // give 101.
                    timeTickRange = tickDelay;
                }
            }
        }

        return timeTickRange;
    }

    // ======  VIEW HOLDER CREATION AND BINDING  ==================================================

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LiveSchedule schedule = getItem(position);

        LiveChannelViewHolder viewHolder = (LiveChannelViewHolder) holder;

        // Reset the content
        viewHolder.coverLayout.clearCover(LiveCoverLayout.coverBackgroundColor);

        // Set the layout contents according to the provided data
        LiveChannel.LiveChannelMode mode = schedule != null ? schedule.channelMode : LiveChannel.LiveChannelMode.NONE;
        // A null schedule is still bound, with mode NONE.
        viewHolder.coverLayout.setView(schedule, mode, database, liveListener, position, ContentType.UNKNOWN);

        // Save the live layout in order to be able to perform time-ticks
        liveLayouts.put(position, viewHolder.coverLayout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create the view holder
        final View view = inflateItem(R.layout.item_cover_live, parent);
        // Width is fixed per adapter, so it is applied once when the holder is created rather than
        // on every bind.
        return new LiveChannelViewHolder(view, itemWidth);
    }

    // =====  VIEW HOLDERS  ====================================================================

    /**
     * A live channel view holder
     */
    final class LiveChannelViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public LiveCoverLayout coverLayout;

        public LiveChannelViewHolder(View itemView, int itemWidth) {
            super(itemView);

            coverLayout = (LiveCoverLayout) itemView.findViewById(R.id.widget_cover_live);
            coverLayout.setSize(itemWidth);

            container = (LinearLayout) itemView.findViewById(R.id.layout_container_cover);
            // Children of the container are aligned to the right.
            container.setGravity(Gravity.RIGHT);
        }
    }
}
