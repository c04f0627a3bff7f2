/*
 * Hosts the programme guide list and a genre filter form that opens in an animation. onCreateView
 * builds the filter bar, the list with its adapter, the EpgPresenter and the genre grid. The later
 * lifecycle methods use the presenter without a null check, so the view must exist first. onResume
 * registers the network listener, one broadcast receiver for five EPG request actions and the
 * minute ticks, then either forces a reload or refreshes only if the data is stale. Reloads are
 * throttled: forceEpgUpdate records when it ran, and a change event that arrives within 3 s sets
 * pendingUpdate, which refreshIfStale acts on later. Submitting the filter opens EPGFilterActivity
 * with the current genre and the presenter's selected timestamp.
 */
package com.melvero.mca.go.epg.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracking.AnalyticsTracker;
import com.melvero.mca.go.common.animations.transitions.AnimationFactory;
import com.melvero.mca.go.common.animations.transitions.ViewAnimation;
import com.melvero.mca.go.common.fragments.BaseFragment;
import com.melvero.mca.go.common.utils.GenreUtils;
import com.melvero.mca.go.common.utils.LayoutUtils;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.decorations.DividerItemDecoration;
import com.melvero.mca.go.common.widgets.images.LoadingView;
import com.melvero.mca.go.epg.activities.EPGFilterActivity;
import com.melvero.mca.go.epg.adapters.EpgAdapter;
import com.melvero.mca.go.epg.controllers.EpgFilterController;
import com.melvero.mca.go.epg.controllers.EpgPresenter;
import com.melvero.mca.go.epg.models.EpgGenre;
import com.melvero.mca.go.epg.widgets.EPGRecyclerView;
import com.melvero.mca.go.thematic.adapters.ThematicAdapter;
import com.melvero.mca.go.thematic.models.ThematicModel;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.managers.NetworkManager;
import com.melvero.mca.gvpclient.managers.PVRChangeListener;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.ArrayList;

public class TVGuideFragment extends BaseFragment implements PVRChangeListener {

    /**
     * Created in onCreateView. refreshIfStale, forceEpgUpdate, updateIfNeeded and
     * filterEpgPrograms use it without a null check.
     */
    EpgPresenter epgPresenter;
    /**
     * pendingGenre is cleared each time the selection is reset. currentGenre, FILMS by default, is
     * the genre highlighted in the form and sent to the filter results.
     */
    protected EpgGenre pendingGenre;
    protected EpgGenre currentGenre = EpgGenre.FILMS;
    protected FloatingActionButton filterButton;
    ImageView filterBack;
    /**
     * Reset to false every time the form starts to show.
     */
    protected boolean filterExpanded;
    private ThematicAdapter genreAdapter;
    protected Toolbar footerToolbar;
    View filterTriggerView;

    private BroadcastReceiver scheduleReceiver;
    private BroadcastReceiver timeTickReceiver;

    private View submitButton;
    private View cancelButton;
    private View filterOverlay;
    private CardView filterForm;
    /**
     * Listener handle from onResume, released in onPause.
     */
    private int requestId;

    /**
     * Time of the last forced load in milliseconds. The starting value of 0 makes any first
     * staleness check pass the 3 s test.
     */
    private long lastEpgUpdate = 0;
    /**
     * Set when a change event overlapping the loaded window arrives within 3 s of the last load.
     * Cleared by forceEpgUpdate.
     */
    private boolean pendingUpdate = false;
    /**
     * -1 means no pending scroll target.
     */
    private long pendingTimestamp = -1;

    private static final String TAG = "TVGuideFragment";

    // FRAGMENT LIFECYCLE

    @Override
    public void onResume() {
        // Read before super.onResume(), so any change the base class makes during resume does not
        // affect which refresh path runs.
        final boolean justShown = wasUserVisible;
        super.onResume();
        requestId = NetworkManager.getInstance(getActivity()).registerListener(this);

        // One receiver serves five actions. The single unregisterReceiver in onPause removes all
        // five registrations.
        scheduleReceiver = new ScheduleReceiver(this);
        getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.liveschedules"));
        getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.schedules"));
        getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.channels"));
        getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.streams"));
        getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.personalchannels"));

        // Also runs refreshIfStale, so a refresh that was deferred while paused can run here.
        startTimeTicks();

        // A page that was already visible reloads unconditionally. Otherwise it reloads only when
        // an update is pending and the last load is more than 3 s old.
        if (justShown) {
            this.forceEpgUpdate();
        } else {
            this.refreshIfStale();
        }

        if (pendingTimestamp != -1) {
            long timestamp = pendingTimestamp;
            if (epgPresenter != null) {
                epgPresenter.scrollToTime(timestamp, false);
            } else {
                pendingTimestamp = timestamp;
            }
            pendingTimestamp = -1;
        }

        // Re-lays the guide after resume, for example if the screen was rotated while paused.
        if (epgPresenter != null) {
            epgPresenter.refreshLayout();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Minute ticks run only while the page is visible to the user. A page shown before its view
        // exists or while paused gets them from onResume.
        if (!isVisibleToUser) {
            stopTimeTicks();
        } else if (isResumed()) {
            startTimeTicks();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_tv_guide, container, false);

        final LinearLayout filterBar = (LinearLayout) rootView.findViewById(R.id.wrapper_epg_filter);
        // The filter controller gets the bar's CoordinatorLayout params and the tablet flag, and
        // its view is added to the bar.
        EpgFilterController filter = new EpgFilterController(getActivity(),
                (CoordinatorLayout.LayoutParams) filterBar.getLayoutParams(), isTablet);
        filterBar.addView(filter.filterView);

        final LoadingView loadingView = (LoadingView) rootView.findViewById(R.id.loading_epg);

        final EPGRecyclerView epgRecycler = (EPGRecyclerView) rootView.findViewById(R.id.listview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        epgRecycler.setLayoutManager(layoutManager);
        epgRecycler.setHasFixedSize(true);

        final Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.line_divider_epg);
        epgRecycler.addItemDecoration(new DividerItemDecoration(divider));

        RecyclerView.ItemAnimator animator = epgRecycler.getItemAnimator();
        animator.setAddDuration(200);
        animator.setChangeDuration(200);
        animator.setMoveDuration(200);
        animator.setRemoveDuration(200);

        EpgAdapter epgAdapter = new EpgAdapter(getActivity().getApplicationContext());
        epgRecycler.setAdapter(epgAdapter);

        // The presenter ties together the filter, the loading view and the list; the adapter is
        // already attached to the list.
        epgPresenter = new EpgPresenter(getActivity(), filter, loadingView, epgRecycler);

        FrameLayout filterFormContainer = (FrameLayout) rootView.findViewById(R.id.filter_form);
        View filterFormView = getActivity().getLayoutInflater().inflate(R.layout.widget_epg_filter_form, filterFormContainer, false);
        filterFormContainer.addView(filterFormView);

        filterButton = (FloatingActionButton) rootView.findViewById(R.id.button_filter);
        footerToolbar = (Toolbar) rootView.findViewById(R.id.footbar);
        filterOverlay = rootView.findViewById(R.id.filter_overlay);
        filterForm = (CardView) rootView.findViewById(R.id.filter_form);
        filterBack = (ImageView) rootView.findViewById(R.id.filter_back);
        submitButton = rootView.findViewById(R.id.filter_button_submit);
        cancelButton = rootView.findViewById(R.id.filter_button_cancel);

        // Initial invisible state
        filterForm.setVisibility(View.INVISIBLE);
        // The form's visibility acts as its open/closed flag in showFilterForm and hideFilterForm,
        // so it has to start out not visible.
        filterButton.setVisibility(View.INVISIBLE);
        footerToolbar.setVisibility(View.VISIBLE);

        int marginFooterItem;
        // On phones the form is 60% of the screen height (1920 px gives 1152 px). On tablets it
        // keeps its layout height. Both take their width from LayoutUtils.
        if (ScreenUtils.isTablet(getActivity())) {
            marginFooterItem = getResources().getDimensionPixelSize(R.dimen.padding_fab_tablet);
        } else {
            marginFooterItem = getResources().getDimensionPixelSize(R.dimen.padding_fab_mobile);
            filterForm.getLayoutParams().height = (int) (ScreenUtils.getScreenHeight((Context) getActivity()) * 0.6);
        }
        filterForm.getLayoutParams().width = LayoutUtils.getLayoutWidth(getActivity());
        ViewGroup.MarginLayoutParams rrbl = (ViewGroup.MarginLayoutParams) footerToolbar.findViewById(R.id.footbar_button).getLayoutParams();
        // The footer button gets half the padding on the left and right and the full padding on
        // top and bottom. Example: 32 px gives 16/32/16/32.
        rrbl.setMargins(marginFooterItem / 2, marginFooterItem, marginFooterItem / 2, marginFooterItem);

        // Each listener receives this fragment and calls back into it.
        filterButton.setOnClickListener(new FilterButtonClickListener(this));
        footerToolbar.setOnClickListener(new FooterClickListener(this));
        filterOverlay.setOnClickListener(new OverlayClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        RecyclerView filterGridView = (RecyclerView) filterForm.findViewById(R.id.filter_genres_epg);
        ArrayList<ThematicModel> genres = GenreUtils.loadGenres(GenreUtils.GENRES, getActivity());
        // The genre grid starts with currentGenre selected.
        genreAdapter = new ThematicAdapter(genres, currentGenre.value, new GenreSelectListener(this));
        GenreUtils.setupGenreList(filterGridView, genreAdapter, getActivity());

        // Besides re-highlighting currentGenre, this clears pendingGenre for the new view.
        resetGenreSelection();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can arrive before onCreateView has created the presenter, hence
        // the null check.
        if (epgPresenter != null) {
            epgPresenter.refreshLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases everything onResume registered: the listener, the request receiver and the
        // minute ticks.
        NetworkManager.getInstance(getActivity()).unregisterListener(requestId);
        if (scheduleReceiver != null) {
            getActivity().unregisterReceiver(scheduleReceiver);
            scheduleReceiver = null;
        }
        stopTimeTicks();
    }

    /**
     * Returns true only when it starts showing the form. Resetting the selection first makes the
     * form open on the committed genre rather than an earlier unsubmitted pick. The trigger view
     * is saved so that hide animates back toward it.
     */
    public final boolean showFilterForm(View filterButton) {
        if (filterForm.getVisibility() != View.VISIBLE) {
            resetGenreSelection();

            final ViewAnimation animation = AnimationFactory.forView(filterButton);
            animation.overlay = filterOverlay;
            animation.listener = new FilterShowListener(this);
            animation.show(filterForm);

            filterTriggerView = filterButton;
            filterExpanded = false;
            return true;
        }
        return false;
    }

    /**
     * Relies on showFilterForm having stored filterTriggerView. Returns false when the form is
     * already hidden.
     */
    public final boolean hideFilterForm() {
        if (filterForm.getVisibility() == View.VISIBLE) {
            final ViewAnimation animation = AnimationFactory.forView(filterTriggerView);
            animation.overlay = filterOverlay;
            animation.listener = new FilterHideListener(this);
            animation.hide(filterForm);

            return true;
        }
        return false;
    }

    /**
     * genreAdapter is null until onCreateView creates it; pendingGenre is cleared either way.
     */
    private void resetGenreSelection() {
        if (genreAdapter != null) {
            genreAdapter.updateSelection(currentGenre.value, true);
        }
        pendingGenre = null;
    }

    /**
     * Can be called repeatedly, for example from both onPause and setUserVisibleHint.
     */
    private void stopTimeTicks() {
        if (timeTickReceiver != null) {
            getActivity().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    /**
     * Registration is guarded so the receiver is added at most once. Every call still checks for a
     * deferred update.
     */
    private void startTimeTicks() {
        if (timeTickReceiver == null) {
            timeTickReceiver = new EpgTimeTickReceiver(this);
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        refreshIfStale();
    }

    /**
     * Reloads only when an event was deferred and more than 3000 ms have passed. Example: load at
     * t, an event at t+1000 is deferred, and a tick at t+60000 runs the reload.
     */
    final void refreshIfStale() {
        epgPresenter.pauseUpdates();
        if (pendingUpdate && System.currentTimeMillis() - lastEpgUpdate > 3000L) {
            this.forceEpgUpdate();
        }
    }

    /**
     * The time is stored before loadEpg and the pending flag is cleared, so any earlier deferred
     * event counts as handled by this load.
     */
    private void forceEpgUpdate() {
        lastEpgUpdate = System.currentTimeMillis();
        epgPresenter.loadEpg();
        pendingUpdate = false;
    }

    @Override
    public final void onChannelListChanged() {
        // With fromEvent false and bounds of -1, this always reloads at once.
        this.updateIfNeeded(false, -1, -1);
    }

    @Override
    public final void onSchedulesChanged() {
    }

    @Override
    public final void onRecordingStateChanged(PVRRecordingStateType stateType) {
        this.updateIfNeeded(false, -1, -1);
    }

    /**
     * Reloads when no window is loaded yet, when either bound is -1, or when the event range
     * overlaps the loaded window. Example: with a window of 1000–5000, an event for 4000–6000
     * reloads, while 6000–7000 is ignored.
     */
    final void updateIfNeeded(final boolean fromEvent, final long start, final long end) {
        long windowStart = epgPresenter.windowStart;
        long windowEnd = epgPresenter.windowEnd;
        if (windowStart == -1 || windowEnd == -1 || (start < windowEnd && end > windowStart) || (start == -1 || end == -1)) {
            // Non-event calls reload at once. Event calls within 3 s of the last load are deferred
            // to refreshIfStale.
            if (!fromEvent || System.currentTimeMillis() - lastEpgUpdate > 3000L) {
                this.forceEpgUpdate();
            } else {
                pendingUpdate = true;
                new StringBuilder().append("[onReceived.epg.event.end] currentTimeMillis[").append(System.currentTimeMillis()).append("] mLastEPGUpdate[").append(lastEpgUpdate).append("]");
            }
        }
    }

    /**
     * Open the filter results for the current genre and the selected day.
     */
    final void filterEpgPrograms() {
        Bundle arguments = new Bundle();
        int genreValue = currentGenre.value;
        long selectedTimestamp = epgPresenter.selectedTimestamp;
        new StringBuilder().append("[filterEPGPrograms]: ").append(genreValue).append(" ").append(currentGenre.name());
        EpgGenre genre = currentGenre;
        // The division truncates toward zero. Example: a timestamp 1.5 days (129600 s) ahead gives
        // an offset of 1, and one less than a day ahead gives 0.
        int dayOffset = (int) ((selectedTimestamp - AppConfig.getServerTime()) / 86400L);
        AnalyticsTracker.trackEpgFilter(getActivity().getApplicationContext(), dayOffset, String.valueOf(genre));
        arguments.putInt("genreValue", genreValue);
        // The genre goes in as its int value and the day as the presenter's selected timestamp in
        // seconds.
        arguments.putLong("selected_timestamp", selectedTimestamp);
        Intent intent = new Intent(getActivity(), EPGFilterActivity.class);
        intent.putExtras(arguments);
        intent.addFlags(604045312);
        startActivity(intent);
    }
}
