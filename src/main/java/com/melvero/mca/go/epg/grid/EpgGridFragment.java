/*
 * Shows a grid of live programme schedules for one genre on one day, where the day is given as an
 * offset from today. `newInstance` puts the genre index and the offset into the arguments, and
 * `onCreate` reads them back. `onCreateView` opens the database, builds the adapter and grid, and
 * starts `loadSchedules`. That method queries the guide through `GVPClient.runTask`, then shows
 * either the schedules or an empty-state message, and reports the count to the hosting activity,
 * which must implement `Callback`. While the fragment is resumed, recording-state callbacks and
 * the per-minute time-tick broadcast refresh the grid items. `onPause` undoes both registrations.
 */
package com.melvero.mca.go.epg.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.adapter.cover.LiveCoverAdapter;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.BaseFragment;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.recyclerViews.GridRecyclerView;
import com.melvero.mca.go.epg.types.EpgCategory;
import com.melvero.mca.go.utils.callback.Callback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.async.LoadCallback;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.database.ProgramTable;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.ProgramFilter;
import com.melvero.mca.gvpclient.model.config.Global;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.model.type.ProgramType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EpgGridFragment extends BaseFragment implements PvrRecordingManager.RecordingCallback {
    private static final String tag = "a";
    /**
     * This field is static, so every instance shares it, and each `onCreateView` overwrites it.
     * `showEmptyState` uses it to size the message text.
     */
    private static int screenWidth;
    private View filterView;
    protected GridRecyclerView gridView;
    LiveCoverAdapter adapter;
    private EpgDatabase database;
    /**
     * Days after today. 0 means today.
     */
    private int dayOffset;
    protected View errorPage;
    protected View loadingView;
    private BroadcastReceiver timeTickReceiver;
    private int subscriptionId;
    private EpgCategory genre;
    private Callback callback;

    public static EpgGridFragment newInstance(EpgCategory genre, int position) {
        EpgGridFragment fragment = new EpgGridFragment();
        Bundle args = new Bundle();
        args.putInt("genreValue", genre.index);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fails with ClassCastException if the activity does not implement `Callback`. The load
        // results use this reference, and the load has already been started by `onCreateView`.
        this.callback = (Callback) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dayOffset = getArguments().getInt("position");
        genre = EpgCategory.fromIndex(getArguments().getInt("genreValue"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id returned here is kept so that `onPause` can unregister the same subscription.
        subscriptionId = PvrRecordingManager.getInstance(getActivity()).registerCallback(this);

        // ACTION_TIME_TICK arrives once a minute. The null check registers the receiver only once
        // per resume, and `onPause` clears the field so the next resume registers it again.
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(final Context context, final Intent intent) {
                    adapter.updateVisibleTimeTicks(getFirstVisiblePosition(), getLastVisiblePosition());
                }
            };
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        // Refreshes the visible items right away, without waiting for the first tick. `adapter` is
        // already set because `onCreateView` runs before `onResume`.
        adapter.updateVisibleTimeTicks(getFirstVisiblePosition(), getLastVisiblePosition());
    }

    final int getFirstVisiblePosition() {
        // Returns -1 while the grid is missing or not visible, for example while the empty state
        // is shown. The layout manager is assumed to be a GridLayoutManager.
        return (this.gridView == null || this.gridView.getVisibility() != View.VISIBLE) ? -1 : ((GridLayoutManager) this.gridView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    final int getLastVisiblePosition() {
        return (this.gridView == null || this.gridView.getVisibility() != View.VISIBLE) ? -1 : ((GridLayoutManager) this.gridView.getLayoutManager()).findLastVisibleItemPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        filterView = inflater.inflate(R.layout.fragment_epg_filter, container, false);

        // This database instance is used by the load task to query schedules and by
        // `showEmptyState` to read the last end time.
        database = new EpgDatabase(getActivity(), (byte) 0);
        Breadcrumb.Builder breadcrumbBuilder = new Breadcrumb.Builder();
        breadcrumbBuilder.withGenreFilter(genre.name());
        breadcrumbBuilder.withContentType(ContentType.LIVE, true);
        // The breadcrumb records the genre name and the LIVE content type for this fragment's
        // adapter.
        adapter = new LiveCoverAdapter<>(getActivity(), breadcrumbBuilder.breadcrumb);
        gridView = (GridRecyclerView) filterView.findViewById(R.id.recyclerview_grid);
        gridView.setBackgroundColor(getResources().getColor(R.color.background_action_bar));
        gridView.setAdapter(adapter);
        errorPage = filterView.findViewById(R.id.linearlayout_error_page);
        loadingView = filterView.findViewById(R.id.loading_grid);
        screenWidth = DeviceUtils.getScreenWidth(getActivity());
        loadSchedules();
        return filterView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (gridView != null) {
            gridView.refreshSpanLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PvrRecordingManager.getInstance(getActivity()).unregisterCallback(subscriptionId);

        if (timeTickReceiver != null) {
            getActivity().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    /***************************************
     * Database
     **************************************/
    private void loadSchedules() {
        // All times here are in seconds. For today the range starts now. For any other day it
        // starts at 00:00. It always ends at 23:59 of that day. Example: dayOffset 2 at 15:30
        // gives 00:00 to 23:59 two days later, in the default time zone.
        long now = GvpConfiguration.getServerTimeSeconds();
        long start = now;
        if (dayOffset != 0) {
            start = toDayBoundary(now + dayOffset * 86400, 0, 0);
        }
        long end = toDayBoundary(now + dayOffset * 86400, 23, 59);

        // Final copies are needed so the anonymous loader and callback can capture the values.
        final long finalStart = start;
        final long finalEnd = end;

        GVPClient.runTask(new ValueLoader() {
            @Override
            public Object load() {
                EpgDatabase database = EpgGridFragment.this.database;
                ArrayList<ProgramFilter> filters = getProgramFilters(genre);
                long startTime = finalStart;
                long endTime = finalEnd;
                List<LiveSchedule> listOfSchedules = new ArrayList();

                String whereClause = ProgramTable.buildFilterSelection(filters);

                StringBuilder stringBuilder = new StringBuilder();

                // Genre filter clauses, when there are any, are joined after the fixed prefix with
                // AND. With no filters the prefix alone is used.
                if (!whereClause.isEmpty()) {
                    stringBuilder.append(" NOT IN () ");
                    stringBuilder.append(" AND ");
                    whereClause = stringBuilder.append(whereClause).toString();
                } else {
                    whereClause = " NOT IN () ";
                }

                // The start and end times go into the content URI path. The results are ordered by
                // start time, then by channel id.
                Uri uri = Uri.parse(EpgDatabase.programsOnlyEpgUri + "/" + startTime + "/" + endTime);
                Cursor cursor = database.query(uri, null, whereClause, null, "PROGRAM.program_start_time  ASC, PROGRAM.program_channel_id  ASC");
                if (cursor != null) {
                    // If the query returns no cursor, the list stays empty, which leads to the
                    // empty state.
                    listOfSchedules = EpgDatabase.readSchedules(cursor, true);
                    cursor.close();
                }
                // Each schedule gets its channel mode through a separate database lookup for each
                // row.
                for (LiveSchedule schedule : listOfSchedules) {
                    schedule.channelMode = database.getChannelModeById(schedule.channelId);
                }

                return (ArrayList<LiveSchedule>) listOfSchedules;
            }
        }, new LoadCallback() {
            @Override
            public void onSuccess(Object val) {
                ArrayList<LiveSchedule> listOfSchedules = (ArrayList<LiveSchedule>)val;
                int count = 0;

                // A null or empty result shows the empty state and reports a count of 0.
                if (listOfSchedules == null || listOfSchedules.size() == 0) {
                    showEmptyState(finalStart, genre);
                } else {
                    count = listOfSchedules.size();
                    showSchedules(listOfSchedules);
                }

                // Called on both outcomes, so the host always receives the count, the day offset
                // and the genre name for each load.
                callback.onResult(ContentType.LIVE, count, dayOffset, genre.name());
            }

            @Override
            public void onError() {
                // Failure is shown to the user the same way as an empty result.
                showEmptyState(finalStart, genre);
                callback.onResult(ContentType.LIVE, 0, dayOffset, genre.name());
            }
        });
    }

    /**
     * Takes seconds and returns seconds. Keeps the date of `time` in the default time zone and
     * sets the hour and minute given, with seconds and milliseconds set to zero. Example:
     * toDayBoundary(t, 23, 59) gives 23:59:00 on the same day as t.
     */
    private static long toDayBoundary(long time, int hour, int minute) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    protected static ArrayList<ProgramFilter> getProgramFilters(EpgCategory genre) {
        ArrayList programFilters = new ArrayList();
        // A genre with no case here returns an empty list, so no genre filter clause is built.
        switch (genre) {
            case FILMS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_MOVIE, null));
                break;
            case SPORTS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_SPORTS, null));
                break;
            case SERIES:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_SERIES, null));
                break;
            case TVSHOWS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_SPECIAL, null));
                break;
            case KIDS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_KIDS, null));
                Global global = GvpConfigManager.INSTANCE.getGlobal();
                // The extra children's movie and series filters are added only when the global
                // configuration exists and gives an id other than -1. Otherwise KIDS yields the
                // single MSEPG_KIDS filter.
                int genreChildrenId = global != null && global.general != null ? global.general.genreChildrenId : -1;
                if (genreChildrenId != -1) {
                    programFilters.add(new ProgramFilter(ProgramType.MSEPG_MOVIE.value(), genreChildrenId));
                    programFilters.add(new ProgramFilter(ProgramType.MSEPG_SERIES.value(), genreChildrenId));
                    break;
                }
                break;
            case OTHERS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_SHORTFILM, null));
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_NEWS, null));
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_MINISERIES, null));
                break;
        }

        return programFilters;
    }

    protected final void showEmptyState(long datetime, EpgCategory genre) {
        String name;
        View errorLayout = filterView.findViewById(R.id.linearlayout_error_page);
        errorLayout.setBackgroundColor(getResources().getColor(R.color.background_action_bar));
        TextView textErrorPage = (TextView) filterView.findViewById(R.id.text_error_page);
        textErrorPage.setTextColor(getResources().getColor(R.color.textcolor_title_tabs_epg_filter));

        // `isTablet` is inherited. On tablets the message is half the screen width, otherwise 90
        // percent.
        if (isTablet) {
            textErrorPage.getLayoutParams().width = (int) (screenWidth * 0.5);
        } else {
            textErrorPage.getLayoutParams().width = (int) (screenWidth * 0.9);
        }

        filterView.findViewById(R.id.image_error_page).setVisibility(View.GONE);
        filterView.findViewById(R.id.retryTextView).setVisibility(View.GONE);

        // `datetime` is the start of the requested range in seconds, compared here with the last
        // end time in the database. A start after all guide data shows the no-guide message.
        // Otherwise the message names the genre that had no content.
        if (datetime > database.getMaxEndTime()) {
            textErrorPage.setText(R.string.epg_results_page_no_epg_text);
        } else {
            switch (genre) {
                case FILMS:
                    name = getString(R.string.movies);
                    break;
                case SERIES:
                    name = getString(R.string.series);
                    break;
                case SPORTS:
                    name = getString(R.string.sport);
                    break;
                case TVSHOWS:
                    name = getString(R.string.tvshow);
                    break;
                case KIDS:
                    name = getString(R.string.children);
                    break;
                case OTHERS:
                    name = getString(R.string.other);
                    break;
                default:
                    name = "";
                    break;
            }
            textErrorPage.setText(getString(R.string.epg_results_page_no_content_text) + ": " + name);
        }

        // The error page becomes the only visible view, and the grid is hidden. This also makes
        // the visible positions read -1.
        errorPage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    protected final void showSchedules(List<LiveSchedule> listOfSchedules) {
        // The old items are cleared before the new list is set, and the grid scrolls back to the
        // top for each new day or genre.
        adapter.clearItems();
        adapter.setItems(listOfSchedules, false);
        gridView.setVisibility(View.VISIBLE);
        gridView.scrollToPosition(0);

        loadingView.setVisibility(View.GONE);
        errorPage.setVisibility(View.GONE);
    }

    /**
     * Both fields are replaced before reloading because `loadSchedules` reads `dayOffset` and
     * `genre` directly.
     */
    public final void selectDay(EpgCategory category, int dayOffset) {
        this.dayOffset = dayOffset;
        genre = category;
        loadSchedules();
    }

    @Override
    public final void onRecentlyUpdated() {
        // Recording updates rebind every item so any recording state they show is refreshed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onFetchFailed() {
    }

    @Override
    public final void onStateChanged(PVRRecordingStateType stateType) {
        // Same full rebind as `onRecentlyUpdated`, triggered here by a change in recording state.
        adapter.notifyDataSetChanged();
    }
}
