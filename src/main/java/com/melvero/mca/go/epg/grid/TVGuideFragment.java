/*
 * Shows the TV programme guide as a vertical list of channel rows driven by an EPGController, with
 * a genre filter form that opens from a floating button or a footbar. onCreateView builds the
 * list, adapter and controller, then inflates the filter widgets into the hosting activity's
 * coordinator layout. onResume and onPause pair up the EventBus subscription, the
 * recording-manager callback, the EPG broadcast receiver and a per-minute time-tick receiver.
 * Broadcasts, recording callbacks and ticks all lead into refreshForSchedule, refreshEpg and
 * fetchEpg, which share lastEpgUpdate and updateDeferred to hold back deferred reloads that arrive
 * within three seconds of the last one. Genre picks stay pending until submit commits them and
 * launches EPGFilterActivity with the genre and selected timestamp.
 */
package com.melvero.mca.go.epg.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.analytics.epg.EpgAnalytics;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.common.animations.reveal.AnimationHelper;
import com.melvero.mca.go.common.dialog.BaseFragment;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.util.FontUtils;
import com.melvero.mca.go.common.util.ThematicListHelper;
import com.melvero.mca.go.common.widgets.decoration.DividerItemDecoration;
import com.melvero.mca.go.common.widgets.images.LoadingView;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.epg.activities.EPGFilterActivity;
import com.melvero.mca.go.epg.activities.TVGuideActivity;
import com.melvero.mca.go.epg.adapter.EpgChannelAdapter;
import com.melvero.mca.go.epg.controller.EPGController;
import com.melvero.mca.go.epg.controller.EpgFilterBar;
import com.melvero.mca.go.epg.types.EpgCategory;
import com.melvero.mca.go.epg.widgets.EPGRecyclerView;
import com.melvero.mca.go.player.cast.events.CastBufferingEvent;
import com.melvero.mca.go.player.cast.events.CastPausedEvent;
import com.melvero.mca.go.player.cast.events.CastPlayingEvent;
import com.melvero.mca.go.player.cast.events.CastReadyEvent;
import com.melvero.mca.go.player.cast.events.OnCastDisconnectEvent;
import com.melvero.mca.go.player.cast.events.OnCastIdleEvent;
import com.melvero.mca.go.send2tv.Send2TVExtensionsKt;
import com.melvero.mca.go.send2tv.view.miniplayer.Send2TVMiniPlayerLayout;
import com.melvero.mca.go.thematic.adapters.ThematicFilterAdapter;
import com.melvero.mca.go.utils.ViewUtils;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.ArrayList;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragmento de la guia de programacion
 */
@SuppressWarnings("unused")
public class TVGuideFragment extends BaseFragment implements PvrRecordingManager.RecordingCallback
{
    private static final String TAG = "b";

    /**
     * Genre filter state has two phases: onGenreSelected stores a pick in pendingGenre and sets
     * pendingGenreChange, and only onSubmitClicked copies it into selectedGenre; opening the
     * filter or resetGenreSelection discards an uncommitted pick.
     */
    protected boolean pendingGenreChange;
    protected EpgCategory pendingGenre;
    /**
     * Committed genre, starting as FILMS; it drives the adapter's Breadcrumb, the initially
     * checked genre item and the genreValue sent to EPGFilterActivity.
     */
    protected EpgCategory selectedGenre = EpgCategory.FILMS;

    protected Toolbar footbar;
    protected FloatingActionButton filterButton;
    private View filterTrigger;
    private View filterOverlay;
    private CardView filterForm;
    private ImageView filterBack;
    private Send2TVMiniPlayerLayout miniPlayer;

    private View submitButton;
    private View cancelButton;
    private EPGRecyclerView epgList;
    private EpgChannelAdapter programAdapter;
    private ThematicFilterAdapter genreAdapter;

    /**
     * Handle returned by PvrRecordingManager.registerCallback in onResume; onPause passes it back
     * to unregisterCallback.
     */
    private int listenerId;
    private BroadcastReceiver scheduleReceiver;

    /**
     * Wall-clock millis of the last fetchEpg; starting at 0 means the first throttle check always
     * sees more than three seconds elapsed.
     */
    private long lastEpgUpdate = 0;
    /**
     * Set when a reload was skipped because one happened less than three seconds earlier; the next
     * refreshEpg after that window performs it.
     */
    private boolean updateDeferred = false;

    /**
     * Non-null exactly while registered; registerTimeTick and unregisterTimeTick test it so the
     * receiver is neither registered nor unregistered twice.
     */
    private BroadcastReceiver timeTickReceiver;

    // Timestamp pendiente de seleccionar en el guiado al reanudar
    private long pendingTimestamp = -1;

    /**
     * Stays null when the host is not an AppCompatActivity, which is why onResume, refreshEpg and
     * fetchEpg test it before use.
     */
    EPGController epgPresenter;

    @Override
    public void onResume()
    {
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // repeated resumes from failing; onPause does the matching unregister.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        // Read before super.onResume(), so the choice below between a full fetch and a light
        // refresh does not depend on what the base class does with the flag during resume.
        boolean wasFirstResume = firstResume;

        super.onResume();

        // Registramos al administrador para recibir actualizaciones de las grabaciones
        listenerId = PvrRecordingManager.getInstance(getActivity()).registerCallback(this);

        // Registramos el receptor
        scheduleReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A fresh receiver is built on every resume and dropped in onPause; only
                // broadcasts whose EPGEvent extra equals END act, and any other event value is
                // ignored.
                String action = intent.getAction();
                if (action != null && intent.getExtras() != null)
                {
                    EpgManager.EpgEventType event = (EpgManager.EpgEventType) intent.getExtras().get("EPGEvent");

                    if (event != null && event.equals(EpgManager.EpgEventType.END))
                    {
                        // Channel, live-schedule, stream and personal-channel completions reload
                        // the channel list; only the schedules action goes through the time-range
                        // check in refreshForSchedule.
                        if (!action.equals("com.melvero.mca.gvpclient.request.epg.schedules"))
                        {
                            epgPresenter.loadChannels(true);
                        }
                        else
                        {
                            // With a start time, the reload is limited to schedules overlapping
                            // the loaded window; without one, -1 bounds make refreshForSchedule
                            // reload regardless of range. Both paths allow deferring.
                            if (intent.getExtras().containsKey("epg.schedule.start_time"))
                            {
                                long startTime = intent.getExtras().getLong("epg.schedule.start_time");
                                long endTime = intent.getExtras().getLong("epg.schedule.end_time");

                                refreshForSchedule(true, startTime, endTime);
                            }
                            else
                            {
                                refreshForSchedule(true, -1, -1);
                            }
                        }
                    }
                }
            }
        };

        if (getActivity() != null)
        {
            // One receiver object is registered under five filters; the single unregisterReceiver
            // call in onPause removes all of them.
            getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.liveschedules"));
            getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.schedules"));
            getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.channels"));
            getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.streams"));
            getActivity().registerReceiver(scheduleReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.personalchannels"));

            // Besides registering the tick receiver, this also triggers an immediate refreshEpg.
            registerTimeTick();
        }

        // The first resume reloads the visible channels outright; later resumes only update them,
        // reloading only if a deferred update is due.
        if (wasFirstResume)
            fetchEpg();
        else
            refreshEpg();

        // -1 means no timestamp is waiting; a waiting value is consumed once and cleared even when
        // the controller is missing.
        if (pendingTimestamp != -1)
        {
            if (epgPresenter != null)
            {
                epgPresenter.selectTimestamp(pendingTimestamp, false);
            }
            pendingTimestamp = -1;
        }

        if (epgPresenter != null)
        {
            epgPresenter.resetAdapter();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // The per-minute time tick is kept only while the fragment is visible to the user;
        // becoming visible also refreshes at once through registerTimeTick.
        if(!isVisibleToUser)
        {
            unregisterTimeTick();
        }
        else
        {
            registerTimeTick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tv_guide, container, false);

        // Filter bar
        LinearLayout wrapperFilterBar = (LinearLayout) view.findViewById(R.id.wrapper_epg_filter);
        // Everything below, including the filter overlay, needs an AppCompatActivity host;
        // otherwise the view is returned with no adapter or controller, and epgPresenter stays
        // null.
        if (this.getActivity() != null && this.getActivity() instanceof AppCompatActivity)
        {
            EpgFilterBar filterBar = new EpgFilterBar((AppCompatActivity) this.getActivity(), (CoordinatorLayout.LayoutParams) wrapperFilterBar.getLayoutParams(), isTablet);
            wrapperFilterBar.addView(filterBar.layout);

            // Loading
            LoadingView loadingView = (LoadingView) view.findViewById(R.id.loading_epg);

            // Recylcer
            epgList = (EPGRecyclerView) view.findViewById(R.id.listview);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            epgList.setLayoutManager(layoutManager);
            // Adapter updates never change the list's own size, so RecyclerView can skip a full
            // relayout when items change.
            epgList.setHasFixedSize(true);

            Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.line_divider_epg);
            epgList.addItemDecoration(new DividerItemDecoration(divider));

            RecyclerView.ItemAnimator itemAnimator = epgList.getItemAnimator();

            // All item add, change, move and remove animations run for 200 ms.
            itemAnimator.setAddDuration(200);
            itemAnimator.setChangeDuration(200);
            itemAnimator.setMoveDuration(200);
            itemAnimator.setRemoveDuration(200);

            // The adapter starts with a Breadcrumb built from the committed genre; onSubmitClicked
            // replaces it after each filter change.
            programAdapter = new EpgChannelAdapter(getActivity().getApplicationContext(), createEpgFilter());

            epgList.setAdapter(programAdapter);

            // Presenter
            this.epgPresenter = new EPGController(getActivity(), filterBar, loadingView, epgList);

            TVGuideActivity activity = (TVGuideActivity) getActivity();

            if (activity != null)
            {
                // elementos padre necesarios para (des)activar el modo de filtrado
                CoordinatorLayout coordinator = (CoordinatorLayout) activity.findViewById(R.id.coordinator_layout);
                // The filter overlay, form, button and footbar are inflated into the activity's
                // coordinator layout rather than the fragment view, so every lookup that follows
                // uses activity.findViewById.
                activity.getLayoutInflater().inflate(R.layout.widget_filter, coordinator, true);

                FrameLayout form = (FrameLayout) activity.findViewById(R.id.filter_form);

                form.addView(activity.getLayoutInflater().inflate(R.layout.widget_epg_filter_form, form, false));

                // The activity keeps its own references to the same button and footbar.
                activity.fab = (FloatingActionButton) activity.findViewById(R.id.button_filter);
                activity.footBar = (Toolbar) activity.findViewById(R.id.footbar);

                // elementos que necesitaremos
                filterButton = (FloatingActionButton) activity.findViewById(R.id.button_filter);
                footbar = (Toolbar) activity.findViewById(R.id.footbar);
                filterOverlay = activity.findViewById(R.id.filter_overlay);
                filterForm = (CardView) activity.findViewById(R.id.filter_form);
                filterBack = (ImageView) activity.findViewById(R.id.filter_back);
                miniPlayer = (Send2TVMiniPlayerLayout) activity.findViewById(R.id.s2tv_miniplayer);
                submitButton = activity.findViewById(R.id.filter_button_submit);
                cancelButton = activity.findViewById(R.id.filter_button_cancel);

                // formulario y boton ocultos a la espera de la animacion
                filterForm.setVisibility(View.INVISIBLE);
                filterButton.setVisibility(View.INVISIBLE);
                footbar.setVisibility(View.VISIBLE);

                // Whenever the mini player's visibility changes, adjustListPadding resizes the
                // list's bottom padding.
                Send2TVExtensionsKt.initMiniplayerWithFilterListener(activity, this::adjustListPadding);

                // margenes y tamaño del formulario segun el tipo de dispositivo
                int padding;

                // Tablets use the tablet FAB padding and keep the form's layout height; phones cap
                // the form at 60% of screen height, so a 1920 px screen gives 1152 px.
                if (DeviceUtils.isTablet(this.getActivity()))
                {
                    padding = this.getResources().getDimensionPixelSize(R.dimen.padding_fab_tablet);
                }
                else
                {
                    padding = this.getResources().getDimensionPixelSize(R.dimen.padding_fab_mobile);
                    filterForm.getLayoutParams().height = (int) (DeviceUtils.getScreenHeight(getActivity()) * 0.6);
                }

                filterForm.getLayoutParams().width = FontUtils.getFloatingWidth(getActivity());

                ViewGroup.MarginLayoutParams footbarButtonParams = (ViewGroup.MarginLayoutParams) footbar.findViewById(R.id.footbar_button).getLayoutParams();
                // Half the padding goes left and right and the full padding goes top and bottom;
                // with 32 px padding the margins are 16, 32, 16, 32.
                footbarButtonParams.setMargins(padding / 2, padding, padding / 2, padding);

                // coordinacion de listeners
                filterButton.setOnClickListener(this::onFilterButtonClicked);
                footbar.setOnClickListener(this::onFootbarClicked);
                filterOverlay.setOnClickListener(this::onOverlayClicked);
                submitButton.setOnClickListener(this::onSubmitClicked);
                cancelButton.setOnClickListener(this::onCancelClicked);

                RecyclerView thematicList = (RecyclerView) filterForm.findViewById(R.id.filter_genres_epg);

                ArrayList thematicItems = ThematicListHelper.buildEpgItems(ThematicListHelper.CATEGORIES, this.getActivity());

                // The genre list opens with the committed genre checked and reports picks to
                // onGenreSelected.
                genreAdapter = new ThematicFilterAdapter(thematicItems, selectedGenre.index, this::onGenreSelected);

                ThematicListHelper.setupFilterList(thematicList, genreAdapter, this.getActivity());

                // Syncs the list's checked item with selectedGenre and clears pendingGenre.
                resetGenreSelection();
            }
        }

        // Screen tracking runs even when the filter setup above was skipped.
        trackEpgScreen();
        return view;
    }

    /**
     * Builds the adapter's filter from the committed genre's enum name and the LIVE content type,
     * passing pendingGenreChange as the content-type flag. onSubmitClicked calls it after a pick
     * without resetting that flag, so a submit after a pick passes true.
     */
    private Breadcrumb createEpgFilter()
    {
        return new Breadcrumb.Builder()
                .withGenreFilter(selectedGenre.name())
                .withContentType(ContentType.LIVE, pendingGenreChange)
                .breadcrumb;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (epgPresenter != null)
        {
            // Configuration changes such as rotation reset the controller's adapter, as onResume
            // does.
            epgPresenter.resetAdapter();
        }
    }

    @Override
    public void onPause()
    {
        // Mirrors onResume by releasing the EventBus subscription, recording callback, EPG
        // receiver and time tick, so none of them fire while paused.
        super.onPause();

        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        PvrRecordingManager.getInstance(getActivity()).unregisterCallback(listenerId);

        // Nulling the field prevents a second unregister of the same receiver.
        if (scheduleReceiver != null && getActivity() != null)
        {
            getActivity().unregisterReceiver(scheduleReceiver);
            scheduleReceiver = null;
        }

        unregisterTimeTick();
    }

    private Unit adjustListPadding(Boolean miniplayerVisible)
    {
        // Bottom padding follows the mini player's current visibility and measured height: a
        // visible 180 px player gives 180 px of padding, and a hidden one gives 0.
        ViewUtils.setPaddingBottom(epgList, miniPlayer.getVisibility() == View.VISIBLE ? miniPlayer.getMeasuredHeight() : 0);

        return null;
    }

    private void onFilterButtonClicked(View view)
    {
        openFilter(filterButton);
    }

    private void onFootbarClicked(View view)
    {
        openFilter(footbar);
    }

    private void onOverlayClicked(View view)
    {
        closeFilter();
    }

    private void onSubmitClicked(View view)
    {
        closeFilter();

        // Only a pick made since the form last opened is committed; otherwise selectedGenre stays
        // as it was.
        if(pendingGenreChange)
        {   // aplicamos el genero pendiente
            selectedGenre = pendingGenre;
            pendingGenre = null;
        }

        Bundle bundle = new Bundle();
        // A null genre falls back to the OTHERS index for the extra.
        int genreValue = (selectedGenre != null ? selectedGenre.index : EpgCategory.OTHERS.index);
        long selectedTimestamp = epgPresenter.currentTimestamp;

        programAdapter.favoriteManager = createEpgFilter();

        EpgCategory genre = selectedGenre;

        // Day offset of the selected time from server time, truncated toward zero by int division
        // over 86400 seconds: 129600 s (1.5 days) ahead gives 1, and half a day behind gives 0.
        int dayDiff = (int) ((selectedTimestamp - GvpConfiguration.getServerTimeSeconds()) / 86400);

        EpgAnalytics.trackFilter(Analytics.getEventManager(), dayDiff, "" + genre);

        // EPGFilterActivity receives the genre index under genreValue and the controller's current
        // timestamp under selected_timestamp.
        bundle.putInt("genreValue", genreValue);
        bundle.putLong("selected_timestamp", selectedTimestamp);

        Intent intent = new Intent(getActivity(), EPGFilterActivity.class);
        intent.putExtras(bundle);
        // CLEAR_TOP with SINGLE_TOP reuses an existing EPGFilterActivity on the back stack,
        // finishing anything above it and delivering this intent to it; NO_ANIMATION suppresses
        // the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    private void onCancelClicked(View view)
    {
        closeFilter();
    }

    private void onGenreSelected(long id, boolean checked)
    {
        // The checked flag is not consulted: every callback becomes the pending genre until submit
        // or the next open.
        pendingGenre = EpgCategory.fromIndex(id);
        pendingGenreChange = true;
    }

    private void openFilter(View trigger)
    {
        // The open event is tracked on every call, even when the form is already showing and
        // nothing animates.
        Analytics.getTracker().track(new AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.FILTER_OPEN)
                .build());

        if (filterForm.getVisibility() != View.VISIBLE)
        {
            // Each opening discards an uncommitted pick and re-checks the committed genre.
            resetGenreSelection();

            AnimationHelper.Builder builder = AnimationHelper.of(trigger);
            builder.overlay = filterOverlay;
            builder.listener = new AnimationHelper.Listener()
            {
                @Override
                public void onStart()
                {
                    // AnimationDrawable.start does nothing while the animation is already running,
                    // so stopping first makes the back arrow replay from its first frame.
                    AnimationDrawable backAnimation = (AnimationDrawable) filterBack.getDrawable();
                    backAnimation.stop();
                    backAnimation.start();
                }

                @Override
                public void onEnd() { }
            };
            builder.open(filterForm);
            // Remembered so closeFilter animates back into whichever view opened the form.
            filterTrigger = trigger;
            pendingGenreChange = false;
        }
    }

    /**
     * Returns true only when the form was visible and its close animation was started; otherwise
     * nothing happens and false is returned.
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean closeFilter()
    {
        if (filterForm.getVisibility() == View.VISIBLE)
        {
            AnimationHelper.Builder builder = AnimationHelper.of(filterTrigger);
            builder.overlay = filterOverlay;
            builder.listener = new AnimationHelper.Listener()
            {
                // The FAB is itself an ImageView; when the footbar opened the form, its
                // image_filter icon gets the close animation instead.
                ImageView icon = (ImageView)  (filterTrigger instanceof FloatingActionButton ? filterButton : footbar.findViewById(R.id.image_filter));

                @Override
                public void onStart()
                {
                    // getResources and getTheme need the fragment attached, so the icon swap is
                    // skipped once it has no activity.
                    if (getActivity() != null)
                    {
                        Drawable drawableClose = ResourcesCompat
                                .getDrawable(
                                        getResources(),
                                        R.drawable.icon_filter_close_animation,
                                        getActivity().getTheme());

                        icon.setImageDrawable(drawableClose);
                    }
                }

                @Override
                public void onEnd()
                {
                    // Stopping and then starting replays the close animation from its first frame,
                    // as in openFilter.
                    AnimationDrawable closeAnimation = (AnimationDrawable) icon.getDrawable();
                    closeAnimation.stop();
                    closeAnimation.start();
                }
            };
            builder.close(filterForm);

            return true;
        }

        return false;
    }

    private void resetGenreSelection()
    {
        // genreAdapter is null until onCreateView finishes the filter setup; pendingGenre is
        // cleared either way.
        if (genreAdapter != null)
        {
            this.genreAdapter.selectItem(selectedGenre.index, true);
        }

        pendingGenre = null;
    }

    private void unregisterTimeTick()
    {
        if (timeTickReceiver != null && getActivity() != null)
        {
            getActivity().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    private void registerTimeTick()
    {
        // Guarded on both the field and the activity, so a visibility change and onResume do not
        // register twice; the refresh at the end runs in every case.
        if (timeTickReceiver == null && getActivity() != null)
        {
            timeTickReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Called on each system minute tick.
                    refreshEpg();
                }
            };

            if (getActivity() != null)
            {
                getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            }
        }

        refreshEpg();
    }

    private void refreshEpg()
    {
        if (epgPresenter == null)
        {
            return;
        }

        // Every refresh updates the visible channels; a full reload follows only if one was
        // deferred and more than 3000 ms have passed since the last. A deferral made 2 s after a
        // fetch waits, and the next minute tick then runs it.
        epgPresenter.updateVisibleChannels();

        if (updateDeferred && (System.currentTimeMillis() - lastEpgUpdate) > 3 * 1000)
        {
            fetchEpg();
        }
    }

    private void fetchEpg()
    {
        if (epgPresenter == null)
        {
            return;
        }

        // The timestamp and flag change together, so this reload satisfies any deferred request.
        lastEpgUpdate = System.currentTimeMillis();
        epgPresenter.reloadVisibleChannels();
        updateDeferred = false;
    }

    @Override
    public final void onFetchFailed()
    {
        //do nothing
    }

    @Override
    public final void onRecentlyUpdated()
    {
        // Recording updates reload without deferral, and the -1 bounds bypass the overlap test.
        refreshForSchedule(false, -1, -1);
    }

    @Override
    public final void onStateChanged(PVRRecordingStateType recordingState)
    {
        refreshForSchedule(false, -1, -1);
    }

    /**
     * Reloads when the presenter has no window yet (-1 bounds), when no range was given, or when
     * startTime..endTime overlaps maxStartTime..minEndTime. With bounds 1000 and 5000, a range of
     * 4000 to 6000 overlaps (4000 < 5000 and 6000 > 1000) and reloads, while 6000 to 7000 is
     * ignored. If defer is true and the last fetch was under 3 s ago, the reload is only flagged
     * for refreshEpg.
     */
    final void refreshForSchedule(boolean defer, long startTime, long endTime)
    {
        long maxStartTime = epgPresenter.maxStartTime;
        long minEndTime = epgPresenter.minEndTime;

        if (maxStartTime == -1 || minEndTime == -1
                || (startTime < minEndTime && endTime > maxStartTime)
                || startTime == -1 || endTime == -1)
        {
            if (!defer || (System.currentTimeMillis() - lastEpgUpdate) > 3 * 1000)
            {
                fetchEpg();
            }
            else
            {
                updateDeferred = true;
            }
        }
    }

    private void refreshProgramList()
    {
        // Reads the adapter from the controller's list rather than from the programAdapter field;
        // null means there is nothing to redraw.
        EpgChannelAdapter programAdapter = epgPresenter.recyclerView.getEpgAdapter();
        if (programAdapter != null)
        {
            programAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every cast state change redraws all rows on the main thread, where adapter notifications
     * must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastReadyEvent(CastReadyEvent event)
    {
        refreshProgramList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPlaying(CastPlayingEvent event)
    {
        refreshProgramList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastBuffering(CastBufferingEvent event)
    {
        refreshProgramList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPaused(CastPausedEvent event)
    {
        refreshProgramList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastIdle(OnCastIdleEvent event)
    {
        refreshProgramList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastDisconnect(OnCastDisconnectEvent event)
    {
        refreshProgramList();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Tracked on both hide and show transitions.
        super.onHiddenChanged(hidden);

        trackEpgScreen();
    }

    /**
     * Shared by onCreateView and onHiddenChanged; sends an EPG event with the host activity
     * attached.
     */
    private void trackEpgScreen()
    {
        Analytics.getTracker().track(new AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.EPG)
                .setActivity(getActivity())
                .build());
    }
}
