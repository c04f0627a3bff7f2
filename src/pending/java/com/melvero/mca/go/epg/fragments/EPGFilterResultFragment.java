/*
 * Shows a grid of live schedules for one genre on one day. The day is a position counted from
 * today on the server clock. newInstance stores the genre value and position in the arguments, and
 * onCreate reads them back. onCreateView builds the adapter, grid and spacing, and it has to run
 * before onStart and onResume because both use the adapter. onStart calls loadSchedules, which
 * works out a window in seconds and sends the request with callbacks. The response ends in either
 * showSchedules or showEmptyState, and each of those decides which of the grid, the error page and
 * the loading view is visible. While the fragment is resumed it listens for network/PVR changes
 * and minute ticks, and it re-binds the grid when channels or recordings change.
 */
package com.melvero.mca.go.epg.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracking.AnalyticsTracker;
import com.melvero.mca.go.analytics.types.AnalyticsEventType;
import com.melvero.mca.go.analytics.types.TrackingSource;
import com.melvero.mca.go.common.adapters.grid.GridAdapter;
import com.melvero.mca.go.common.app.AppHelper;
import com.melvero.mca.go.common.fragments.BaseFragment;
import com.melvero.mca.go.common.fragments.GridBaseFragment;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.decorations.GridSpacingDecoration;
import com.melvero.mca.go.epg.models.EpgGenre;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.managers.NetworkManager;
import com.melvero.mca.gvpclient.managers.PVRChangeListener;
import com.melvero.mca.gvpclient.database.ChannelDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.ProgramFilter;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.model.type.ProgramType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EPGFilterResultFragment extends BaseFragment implements PVRChangeListener {

    /**
     * After a response only one of these three views stays visible: showSchedules shows the grid
     * and showEmptyState shows the error layout, and both hide the loading view.
     */
    protected View loadingView;
    protected LinearLayout errorLayout;
    protected RecyclerView recyclerView;
    
    EpgGenre genre;
    GridAdapter<LiveSchedule> adapter;
    ChannelDatabase epgDatabase;

    private View rootView;
    /**
     * Day offset from today. 0 means the rest of today and n means the whole day n days ahead. It
     * is read from the arguments in onCreate and replaced by selectGenre.
     */
    private int position;
    /**
     * This is non-null only while the receiver is registered. onResume registers it only when it
     * is null, and onPause unregisters it and sets it back to null, so it is never registered
     * twice.
     */
    private BroadcastReceiver timeTickReceiver;
    private RecyclerView.ItemDecoration gridItemDecoration;
    /**
     * This field is static, so every instance shares it. Each onCreateView overwrites it, and
     * showEmptyState reads it to size the error text.
     */
    private static int screenWidth;

    private static final String TAG = "EPGFilterResultFragment";
    /**
     * Handle returned by registerListener in onResume; onPause passes it back to
     * unregisterListener.
     */
    private int subscriptionId;

    /**
     * The genre is stored as its int value and turned back into an enum by EpgGenre.fromValue in
     * onCreate, so the genre passed in must not be null.
     */
    public static EPGFilterResultFragment newInstance(EpgGenre genre, int position) {
        EPGFilterResultFragment fragment = new EPGFilterResultFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("genreValue", genre.value);
        arguments.putInt("position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment is built through newInstance; without them
        // getArguments() returns null and this line throws.
        position = getArguments().getInt("position");
        genre = EpgGenre.fromValue(getArguments().getInt("genreValue"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the PVRChangeListener, so channel-list and recording-state
        // changes re-bind the grid until onPause.
        subscriptionId = NetworkManager.getInstance(getActivity()).registerListener(this);

        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver(this);
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        // While the grid is hidden (loading or empty state), both helpers return NO_POSITION, and
        // that value is what the adapter receives.
        adapter.updateVisibleRange(getFirstVisiblePosition(), getLastVisiblePosition());
    }

    /**
     * The cast holds because onCreateView installs a GridLayoutManager. The visibility check makes
     * a hidden or not-yet-created grid report NO_POSITION.
     */
    final int getFirstVisiblePosition() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            return ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    final int getLastVisiblePosition() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            return ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        // showEmptyState reads the last EPG update time from this database to choose its message.
        epgDatabase = new ChannelDatabase(getActivity());

        // Create grid adapter
        adapter = new GridAdapter<>(getActivity(), AnalyticsTracker.DEFAULT_TRACKER,
                AnalyticsEventType.UNKNOWN, TrackingSource.UNKNOWN);
        // The value returned by computeColumns is used as a column width: it goes to the adapter
        // and into computeSpanCount.
        int columnWidth = GridBaseFragment.computeColumns(getActivity());
        adapter.setColumns(columnWidth);

        // Get grid view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_grid);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.background_action_bar));
        GridLayoutManager slm = new GridLayoutManager(getActivity(), GridBaseFragment.
                computeSpanCount(columnWidth, getActivity()));
        recyclerView.setLayoutManager(slm);
        recyclerView.setAdapter(adapter);
        // This has to come after setLayoutManager, because updateSpanCount casts the recycler's
        // layout manager and adds the spacing decoration to it.
        updateSpanCount(columnWidth);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // All four item animations use the same 500 ms, so inserts, changes, moves and removals
        // keep the same pace when a new result replaces the old one.
        animator.setAddDuration(500);
        animator.setChangeDuration(500);
        animator.setMoveDuration(500);
        animator.setRemoveDuration(500);

        errorLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_error_page);
        loadingView = rootView.findViewById(R.id.loading_grid);

        // The width is cached in the static field here so that showEmptyState does not have to
        // measure the screen again.
        screenWidth = ScreenUtils.getScreenWidth(getActivity());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Schedules load on every onStart, so coming back to this screen always requests the
        // window again.
        loadSchedules();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On rotation the layout manager and adapter are kept. Only the width, span count, spacing
        // decoration and adapter columns are recomputed.
        super.onConfigurationChanged(newConfig);

        // Get grid properties
        int columnWidth = GridBaseFragment.computeColumns(getActivity());

        // Update RecyclerView
        updateSpanCount(columnWidth);

        // Update adapter
        adapter.updateColumns(columnWidth);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both registrations made in onResume. The receiver is set to null so the next
        // onResume registers a fresh one.
        NetworkManager.getInstance(getActivity()).unregisterListener(subscriptionId);
        if (timeTickReceiver != null) {
            getActivity().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    // PRIVATE METHODS

    /**
     * Request the schedules of the selected day.
     */
    private void loadSchedules() {
        long start;
        long end;
        // Server time is in seconds, which is why alignToTime multiplies by 1000 and divides back.
        final long currentTime = AppConfig.getServerTime();
        // Example for position 0: if the server time is 14:30:15, start is exactly 14:30:15 and
        // end is today at 23:59:00.
        switch (position) {
            case 0:
                // Today's schedules since NOW.
                start = currentTime;
                end = alignToTime(currentTime, 23, 59);

                break;
            default:
                // Next days schedules (starting at 00:00 and ending at 23:59).
                start = alignToTime(currentTime + (position * 86400), 0, 0);
                end = alignToTime(currentTime + (position * 86400), 23, 59);
                break;
        }

        new StringBuilder().append("[selectSchedules][").append(position).append("]: (").append(start).append(" - ").append(end).append(")");

        // Both callbacks get a reference to this fragment. The success callback gets the whole
        // window, while the error callback gets only its start.
        GvpApi.requestSchedules(
                new SchedulesCallback(this, start, end),
                new SchedulesErrorCallback(this, start));

    }

    /**
     * Keeps the calendar date of a seconds timestamp in the device's default time zone and
     * replaces the time of day. Example: 14:30:15 with (23, 59) becomes 23:59:00 on the same date,
     * returned in seconds.
     */
    private static long alignToTime(long homogenizedTimestamp, int hourOfDay, int minute) {
        final Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(homogenizedTimestamp * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Maps a genre to program-type filters: one filter for FILMS, SERIES, SPORTS and TVSHOWS, one
     * to three for KIDS, and three for OTHERS. A genre with no case here gets an empty list.
     */
    protected static ArrayList<ProgramFilter> getProgramFilters(EpgGenre genre) {
        ArrayList<ProgramFilter> programFilters = new ArrayList<>();
        switch (genre) {
            case FILMS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_MOVIE, null));
                break;
            case SERIES:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_SERIES, null));
                break;
            case SPORTS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_SPORTS, null));
                break;
            case TVSHOWS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_SPECIAL, null));
                break;
            case KIDS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_KIDS, null));
                // A session subscription id of -1 means there is none, so KIDS keeps only its kids
                // filter. Otherwise it also adds movie and series filters limited to that
                // subscription.
                int ottSubscriptionId = AppHelper.getSession().subscriptionId;
                if (ottSubscriptionId!=-1){
                    programFilters.add(new ProgramFilter(ProgramType.MSEPG_MOVIE.value(), ottSubscriptionId));
                    programFilters.add(new ProgramFilter(ProgramType.MSEPG_SERIES.value(), ottSubscriptionId));
                }
                break;
            case OTHERS:
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_SHORTFILM, null));
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_NEWS, null));
                programFilters.add(new ProgramFilter(ProgramType.MSEPG_MINISERIES, null));
                break;
        }

        new StringBuilder().append("[getProgramFilters]: ").append(genre.name()).append(" ").append(programFilters.toString());

        return programFilters;
    }

    /**
     * Show the empty state.
     * @param responseTimestamp If later than the last EPG update, the "no EPG" message is shown.
     *                          Otherwise the "no content" message for the genre is shown.
     */
    protected final void showEmptyState(long responseTimestamp, EpgGenre genre) {
        // Colours and width are reapplied on every call, so whichever message is set below always
        // uses the filter-page styling.
        rootView.findViewById(R.id.linearlayout_error_page).setBackgroundColor(getResources().getColor(R.color.background_action_bar));
        TextView errorText = (TextView) rootView.findViewById(R.id.text_error_page);
        errorText.setTextColor(getResources().getColor(R.color.textcolor_title_tabs_epg_filter));
        // The error text spans 50% of the screen width on tablets and 90% on phones. Example: a
        // 1080 px phone gives 972 px.
        if (isTablet) {
            int width = (int) (0.5 * screenWidth);
            errorText.getLayoutParams().width = width;
        } else {
            int width = (int) (0.9 * screenWidth);
            errorText.getLayoutParams().width = width;
        }
        rootView.findViewById(R.id.image_error_page).setVisibility(View.GONE);
        rootView.findViewById(R.id.link_error_page).setVisibility(View.GONE);

        // A response timestamp later than the database's last EPG update means the guide has no
        // data for that time yet, so the no-EPG text is shown. Otherwise the no-content text is
        // shown with the genre's name.
        if (responseTimestamp > epgDatabase.getLastUpdateTime()) {
            errorText.setText(R.string.epg_results_page_no_epg_text);
        } else {
            // A genre with no case below keeps the empty label, so the message then ends in ": ".
            String selGenre = "";
            switch (genre) {
                case FILMS:
                    selGenre = getString(R.string.movies);
                    break;
                case SERIES:
                    selGenre = getString(R.string.series);
                    break;
                case SPORTS:
                    selGenre = getString(R.string.sport);
                    break;
                case TVSHOWS:
                    selGenre = getString(R.string.tvshow);
                    break;
                case KIDS:
                    selGenre = getString(R.string.children);
                    break;
                case OTHERS:
                    selGenre = getString(R.string.other);
                    break;
            }
            errorText.setText(getString(R.string.epg_results_page_no_content_text) + ": " + selGenre);
        }

        // Switches the view to the error page and hides both the loading view and the grid.
        errorLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }
    /**
     * Show search results.
     */
    protected final void showSchedules(List<LiveSchedule> results) {
        // Clearing before setItems replaces the previous day's results rather than adding to them.
        // Scrolling to position 0 makes the new list start at its first item.
        adapter.clear();
        adapter.setItems(results,false);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.scrollToPosition(0);

        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Update the span count for the given column width.
     */
    private void updateSpanCount(int columnWidth) {
        // The span count is derived from the column width, and the spacing decoration is rebuilt
        // to match it.
        int spanCount = GridBaseFragment.computeSpanCount(columnWidth, getActivity());
        ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(spanCount);
        updateItemDecoration(spanCount, columnWidth);
    }

    /**
     * Update the space distribution between items (depending on the orientation)
     */
    private void updateItemDecoration(int spanCount, int columnWidth) {
        // Calculate free space between columns
        double screenWidth = ScreenUtils.isLandscape(getActivity()) ? ScreenUtils.getScreenWidth(getActivity()) : ScreenUtils.getScreenHeight((Context) getActivity());
        double totalColumnsWidth = spanCount * columnWidth;
        // Example: a 1080 px dimension with 3 columns of 300 px leaves 180 px, which is split into
        // 4 gaps of 45 px (one on each side plus one between each pair of columns).
        int availableSpace = (int)(screenWidth - totalColumnsWidth);

        int spacing = availableSpace / (spanCount + 1);

        // The previous decoration is removed first; otherwise every configuration change would add
        // one more spacing pass on top of the last.
        if (gridItemDecoration != null) {
            recyclerView.removeItemDecoration(gridItemDecoration);
        }

        gridItemDecoration = new GridSpacingDecoration(spanCount, spacing);
        recyclerView.addItemDecoration(gridItemDecoration);
    }

    /**
     * Stores the new genre and day position on this fragment and immediately requests that day's
     * window again.
     */
    public final void selectGenre(EpgGenre epgGenre, int selectedGenre) {
        position = selectedGenre;
        genre = epgGenre;

        loadSchedules();
    }

    @Override
    public final void onChannelListChanged() {
        // Re-binds the items already loaded; no new request is made.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSchedulesChanged() {
    }

    @Override
    public final void onRecordingStateChanged(PVRRecordingStateType stateType) {
        adapter.notifyDataSetChanged();
    }
}
