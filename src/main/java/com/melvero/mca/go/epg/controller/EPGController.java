/*
 * Loads EPG channels and their programs from the local EpgDatabase on background tasks through
 * GVPClient.runTask. It pushes the results into the EPGRecyclerView and keeps the time the guide
 * is showing in currentTimestamp. The constructor registers the controller with the filter bar and
 * the recycler view, then starts loadChannels, whose success path calls updatePrograms for the
 * preload channel ids. The loading flag keeps updatePrograms and updateVisibleChannels from
 * starting while a load runs, and destroyed stops new work. maxStartTime and minEndTime bound the
 * loaded window, and selectTimestamp checks them to choose between scrolling and querying again.
 */
package com.melvero.mca.go.epg.controller;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.images.LoadingView;
import com.melvero.mca.go.epg.adapter.EpgChannelAdapter;
import com.melvero.mca.go.epg.adapter.EpgChannelAdapter2;
import com.melvero.mca.go.epg.widgets.EPGRecyclerView;
import com.melvero.mca.go.epg.widgets.EPGViewPager;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.async.LoadCallback;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Controlador del EPG. Se encarga de actualizar los horarios de la actividad.
 */
public class EPGController {
    /**
     * The handler is static, so one message queue serves every controller. The
     * removeCallbacksAndMessages(null) in selectTimestamp clears that whole queue.
     */
    private static final Handler uiHandler = new Handler();
    static final String TAG = EPGController.class
            .getSimpleName();
    public final Activity activity;

    private final LoadingView loadingView;
    private final EpgFilterBar guideFragment;
    public final EPGRecyclerView recyclerView;

    private final EpgDatabase dbHelper;
    public EpgChannelAdapter2 adapter;
    /**
     * All three values are seconds; -1 in maxStartTime or minEndTime means no bound has been
     * recorded yet.
     */
    public long maxStartTime = -1, minEndTime = -1, currentTimestamp = -1;
    /**
     * True while a load is running; updatePrograms and updateVisibleChannels do nothing while it
     * is set.
     */
    private volatile boolean loading = false;
    public volatile boolean destroyed = false;
    public List<Long> channelIds = new ArrayList<>();

    public EPGController(Activity activity, EpgFilterBar guideFragment, LoadingView loadingView, EPGRecyclerView recyclerView) {
        this.activity = activity;
        this.dbHelper = new EpgDatabase(this.activity.getApplicationContext(), (byte) 0);
        this.currentTimestamp = GvpConfiguration.getServerTimeSeconds();

        this.loadingView = loadingView;
        this.guideFragment = guideFragment;
        this.guideFragment.listener = this;
        this.recyclerView = recyclerView;
        this.recyclerView.setEPGController(this);
        // The load starts at the end of the constructor, after recyclerView and loadingView are
        // assigned, because its callback uses them.
        this.loadChannels(false);
    }

    public final void loadChannels(boolean forSync) {

        if(destroyed) return;

        loading = true;
        GVPClient.runTask(new ValueLoader<ArrayList<LiveChannel>>() {
            @Override
            public ArrayList<LiveChannel> load() {
                // forSync and the channel-map filter setting both go to the database query; the
                // query itself runs on the background task.
                return (ArrayList<LiveChannel>) dbHelper.queryChannelStruct(forSync, GvpConfigManager.INSTANCE.isChannelMapsFilterEnabled());
            }
        }, new LoadCallback<ArrayList<LiveChannel>>() {
            @Override
            public void onSuccess(ArrayList<LiveChannel> result) {
                if (result != null) {
                    recyclerView.setChannels(result);

                    loadingView.setVisibility(View.GONE);
                    recyclerView.refresh();
                }

                // loading must be cleared first, because updatePrograms refuses to start while it
                // is true.
                loading = false;
                updatePrograms(recyclerView.getPreloadChannelIds());
            }

            @Override
            public void onError() {
                // After an error no program update follows, but the flag is cleared so later loads
                // can run.
                loading = false;
            }
        });
    }

    public final void updatePrograms(final List<Long> channels) {
        // An empty list is rejected here.
        if (!destroyed && !loading && channels.size() > 0) {
            loading = true;
            // currentTimestamp only moves forward. For example, with the server at 1500, a value
            // of 1000 becomes 1500, while 2000 stays 2000.
            if (currentTimestamp < GvpConfiguration.getServerTimeSeconds())
                currentTimestamp = GvpConfiguration.getServerTimeSeconds();
            // Issue the request
            GVPClient.runTask(createUpdateProgramsRequest(currentTimestamp, channels, false), new LoadCallback<ArrayList<LiveChannel>>() {
                @Override
                public void onSuccess(ArrayList<LiveChannel> result) {
                    // An empty or null result leaves the channels unchanged, but the loading view
                    // is still hidden and the list refreshed.
                    if (result != null && result.size() > 0) {
                        recyclerView.updateChannels(result, false);
                    }

                    loadingView.setVisibility(View.GONE);
                    recyclerView.refresh();
                    loading = false;
                }

                @Override
                public void onError() {
                    loading = false;
                }
            });
        }

    }

    /**
     * Runs in load() on the background task and returns null when clampStartTime yields -1 or
     * channels is empty. Otherwise it returns one day of programs for the channels. It also widens
     * maxStartTime and minEndTime, or first clears them when resetTimeLimits is set.
     */
    private ValueLoader<ArrayList<LiveChannel>> createUpdateProgramsRequest(final long timestamp, final List<Long> channels, final boolean resetTimeLimits) {
        return new ValueLoader<ArrayList<LiveChannel>>() {
            @Override
            public ArrayList<LiveChannel> load() {
                long maxOnDB = dbHelper.getMaxEndTime();
                long newStartTime = DeviceUtils.clampStartTime(timestamp, maxOnDB);
                ArrayList<LiveChannel> result = null;
                if (newStartTime != -1 && channels.size() > 0) {
                    // 86400 seconds, so each query covers one day after the clamped start.
                    long endTime = newStartTime + 86400L;

                    // The start and end go into the URI path, and inClause limits the rows to the
                    // given channel ids.
                    Cursor cursor = dbHelper.query(Uri.parse(EpgDatabase.programsOnlyEpgUri + "/" + newStartTime + "/" + endTime), null, EpgDatabase.inClause(channels), null, null);
                    List<LiveChannel> channels_list = new ArrayList<>();
                    // A null cursor yields an empty list, so the loops below have nothing to do.
                    if (cursor != null) {
                        channels_list = EpgDatabase.buildChannelsWithPrograms(cursor, dbHelper, newStartTime, endTime);
                        cursor.close();
                    }
                    result = (ArrayList<LiveChannel>) channels_list;
                    if (resetTimeLimits) {
                        maxStartTime = minEndTime = -1;
                    }
                    // For each channel, only the first and the last program whose id is not -1 are
                    // examined, and break stops each loop there.
                    for (LiveChannel lc : result) {
                        for (LiveSchedule p : lc.programs) {
                            if (p.id == -1)
                                continue;

                            // maxStartTime becomes the earliest first-program start that is not
                            // before newStartTime, except that the first value is taken unchecked.
                            // For example, with newStartTime 1000 and first starts of 1200, 1100
                            // and 900, it goes 1200, then 1100, and stays at 1100.
                            if (p.startTime != 0 && (maxStartTime == -1 || (p.startTime < maxStartTime && p.startTime >= newStartTime))) {
                                maxStartTime = p.startTime;
                            }
                            break;
                        }

                        for (int i = lc.programs.size() - 1; i >= 0; --i) {
                            LiveSchedule p = lc.programs.get(i);
                            if (p.id == -1)
                                continue;

                            // In the same way, minEndTime becomes the latest last-program end that
                            // is not after endTime, except that the first value is taken
                            // unchecked.
                            if (p.endTime != 0 && (minEndTime == -1 || (p.endTime > minEndTime && p.endTime <= endTime))) {
                                minEndTime = p.endTime;
                            }
                            break;
                        }
                    }

                }

                return result;
            }
        };
    }


    public final void selectTimestamp(final long timestamp, final boolean immediate) {
        // Immediate requests run at once, and others after 200 ms.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                long maxOnDB = dbHelper.getMaxEndTime();
                final long currentTimestamp = GvpConfiguration.getServerTimeSeconds();
                // -1 asks for the present, so the current server time is taken.
                if (timestamp == -1) {
                    EPGController.this.currentTimestamp = currentTimestamp;
                } else {
                    // A time in the past asked for immediately, or one beyond the data in the
                    // database, is refused. The filter bar is set back to the previous
                    // currentTimestamp and a warning is shown; the return happens before the
                    // handler queue is cleared.
                    if (timestamp < currentTimestamp && immediate) {
                        guideFragment.selectTimestamp(EPGController.this.currentTimestamp);
                        AlertDialogHelper.showResourceMessage(activity, R.string.epg_warning,
                                R.string.epg_selected_time_not_available);
                        return;
                    } else if (timestamp > maxOnDB) {
                        guideFragment.selectTimestamp(EPGController.this.currentTimestamp);

                        AlertDialogHelper.showResourceMessage(activity, R.string.epg_warning,
                                R.string.epg_selected_time_not_available);
                        return;
                    } else if (timestamp < GvpConfiguration.getServerTimeSeconds() && !immediate) {
                        EPGController.this.currentTimestamp = GvpConfiguration.getServerTimeSeconds();
                    } else {
                        EPGController.this.currentTimestamp = timestamp; // Corrijo el startTime que pidio
                    }
                }

                // Once a posted run gets here, every other pending post on the shared handler is
                // dropped.
                uiHandler.removeCallbacksAndMessages(null);

                if(destroyed) return;

                boolean visible = false;
                // visible becomes true when some pager cannot find the timestamp, or finds it at
                // its first or last page. A pager holding a single entry with id -1 does not
                // count.
                if (immediate || adapter == null) {
                    if(recyclerView != null && recyclerView.getEpgAdapter() != null) {
                        EpgChannelAdapter channelAdapter = recyclerView.getEpgAdapter();
                        int count = channelAdapter.pagerAdapters.size();
                        for (int m = 0; m < count && !visible; ++m) {
                            EpgChannelAdapter2 pagerAdapter = channelAdapter.pagerAdapters.valueAt(m);
                            int idx = pagerAdapter.findScheduleIndex(EPGController.this.currentTimestamp);
                            if (idx == -1 || ((idx == 0 || idx == pagerAdapter.getCount() - 1) && (pagerAdapter.getCount() != 1 || pagerAdapter.schedules.get(0).id != -1))) {
                                //Si está en los extremos, verificamos si se puede ir los siguientes días al server...
                                visible = true;
                            }
                        }
                    }
                } else {
                    int count = adapter.getCount();
                    LiveSchedule firstSchedule = adapter.getSchedule(0);
                    LiveSchedule lastSchedule = adapter.getSchedule(count - 1);
                    // With a pager adapter set, only a match with the start of its first or last
                    // schedule sets visible.
                    visible = firstSchedule.startTime == EPGController.this.currentTimestamp || lastSchedule.startTime == EPGController.this.currentTimestamp;
                }
                // If the schedules are not available between the limits, request them.
                if (!visible && (EPGController.this.currentTimestamp == -1 || (EPGController.this.currentTimestamp >= EPGController.this.maxStartTime && EPGController.this.currentTimestamp <= EPGController.this.minEndTime)))
                    applySelectedTime(EPGController.this.currentTimestamp, immediate, true);
                else {
                    // Captured in a final local, because currentTimestamp may change before the
                    // callback runs.
                    final long selectedTimestamp = EPGController.this.currentTimestamp;
                    GVPClient.runTask(createUpdateProgramsRequest(selectedTimestamp, recyclerView.getPreloadChannelIds(), true), new LoadCallback<ArrayList<LiveChannel>>() {
                        @Override
                        public void onSuccess(ArrayList<LiveChannel> result) {
                            // A null result leaves the guide and the selected time unchanged, and
                            // errors are ignored.
                            if (result != null) {
                                recyclerView.updateChannels(result, true);
                                applySelectedTime(selectedTimestamp, immediate, false);
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }
        }, immediate ? 0 : 200);

    }

    private void applySelectedTime(long timestamp, boolean immediate, boolean scroll) {
        recyclerView.setTimestamp(timestamp, scroll);
        // The filter bar is updated only for delayed selections.
        if (!immediate) {
            guideFragment.selectTimestamp(timestamp);
        }

        // The timestamp is in seconds and is scaled by 1000 to compare with ChannelIdParser.now(),
        // which updateVisibleChannels also treats as milliseconds.
        PlayerEventType eventType = DeviceUtils.isCurrentTime(timestamp*1000L, ChannelIdParser.now())? PlayerEventType.BROWSE_EPG_NOW_LIVE : PlayerEventType.BROWSE_EPG_UPCOMING;
        AnalyticsTracker.trackSimpleEvent(activity.getApplicationContext(), eventType);
    }

    public final void reloadVisibleChannels() {
        // Subject to the same checks as updatePrograms, so nothing is reloaded while loading or
        // when no channel is visible.
        updatePrograms(recyclerView.getVisibleChannelIds());
    }

    public final void updateVisibleChannels() {
        if (!destroyed && !loading) {
            long now = ChannelIdParser.now();
            // A selected time that has fallen into the past is moved to now, converted to seconds
            // for the filter bar.
            if (guideFragment.selectedTime <= now) {
                guideFragment.selectTimestamp(now / 1000L);
            }
            // Create a list that has the channel elements that are visible
            List<Long> channels = new ArrayList<>();
            int first = recyclerView.getFirstVisiblePosition();
            int last = recyclerView.getLastVisiblePosition();

            // Updating the timeline of the NOW! tab in each of the viewPagers
            for (int i = first; i <= last; ++i) {
                // Child views are indexed from the first visible position, so i - first maps the
                // adapter position to the child. Missing children or children without a pager are
                // skipped.
                View v = recyclerView.getChildAt(i - first);
                if (v != null) {
                    EPGViewPager vp = (EPGViewPager) v.findViewById(R.id.viewpager_epg_list);
                    if (vp!=null){
                        EpgChannelAdapter2 epgViewPagerAdapter = (EpgChannelAdapter2) vp.getAdapter();
                        // updateTimeTick returns the page to show for the current item, and the
                        // pager jumps there.
                        int pos = epgViewPagerAdapter.updateTimeTick(vp.getCurrentItem());
                        vp.setCurrentItem(pos);
                        // Con pocos horarios cargados se recarga la grilla de EPG del canal
                        if (epgViewPagerAdapter.getCount() <= 5 ) {
                            channels.add(recyclerView.getEpgAdapter().getItemId(i));
                        }
                    }
                }
            }

            if (channels.size() > 0) {
                updatePrograms(channels);
            }
        }
    }

    /**
     * initDimensions recomputes sizes from the adapter's context. Setting the same adapter again
     * makes the recycler view lay out its rows with the new sizes.
     */
    public final void resetAdapter() {
        EpgChannelAdapter channelAdapter = recyclerView.getEpgAdapter();
        EpgChannelAdapter2.initDimensions(channelAdapter.context);
        channelAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(channelAdapter);
    }
}
