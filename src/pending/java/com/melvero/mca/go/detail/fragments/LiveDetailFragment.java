/*
 * Shows the detail screen for one live TV programme: it resolves the programme and its channel,
 * decides whether the user may watch it, and drives the play, replay, info and recording buttons.
 * Loading runs in stages, each falling back to the next: the programme from the arguments, then
 * the local database, then the network; the channel from the database, then the network. Once both
 * are known, updateChannelView either shows the live state directly or first loads user rights,
 * and setViewState redraws the cover, labels, buttons and playback info. Recording requests move
 * recordingState through pending values so that repeated presses are ignored until a callback
 * answers. Event bus, network listener and the per-minute time tick receiver are registered only
 * between onVisible and onHidden.
 */
package com.melvero.mca.go.detail.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracker.AnalyticsTracker;
import com.melvero.mca.go.analytics.types.AnalyticsEventType;
import com.melvero.mca.go.analytics.types.TrackingSource;
import com.melvero.mca.go.playback.actions.DialogHelper;
import com.melvero.mca.go.playback.actions.PlaybackLauncher;
import com.melvero.mca.go.playback.events.PlaybackEvent;
import com.melvero.mca.go.cast.CastManager;
import com.melvero.mca.go.common.config.AppHelper;
import com.melvero.mca.go.common.dialogs.ErrorDialog;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.decorations.SpacingItemDecoration;
import com.melvero.mca.go.common.widgets.popover.items.PopoverItem;
import com.melvero.mca.go.common.widgets.popover.views.PopoverView;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.common.widgets.layouts.LabelDetailLayout;
import com.melvero.mca.go.common.widgets.layouts.LiveDetailCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.PlaybackInfoLayout;
import com.melvero.mca.go.common.widgets.recyclerViews.ButtonsRecyclerView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.detail.adapters.ButtonsAdapter;
import com.melvero.mca.go.detail.adapters.SubscriptionsAdapter;
import com.melvero.mca.go.detail.adapters.listeners.DetailActionListener;
import com.melvero.mca.go.detail.adapters.listeners.RelatedContentListener;
import com.melvero.mca.go.detail.model.RecordingState;
import com.melvero.mca.go.detail.helpers.loaders.ScheduleLoader;
import com.melvero.mca.go.detail.helpers.loaders.listeners.ChromecastStateListener;
import com.melvero.mca.go.navigation.DetailNavigator;
import com.melvero.mca.go.home.adapters.catalog.GenericItemAdapter;
import com.melvero.mca.go.home.builder.HomeNavigator;
import com.melvero.mca.go.home.builder.HomeSection;
import com.melvero.mca.go.player.cast.remote.events.CastBufferingEvent;
import com.melvero.mca.go.player.cast.remote.events.CastDisconnectEvent;
import com.melvero.mca.go.player.cast.remote.events.CastIdleEvent;
import com.melvero.mca.go.player.cast.remote.events.CastPausedEvent;
import com.melvero.mca.go.player.cast.remote.events.CastPlayingEvent;
import com.melvero.mca.go.player.cast.remote.events.CastReadyEvent;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.ErrorHandlingActivity;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.manager.EpgRepository;
import com.melvero.mca.gvpclient.manager.NetworkManager;
import com.melvero.mca.gvpclient.manager.PVRChangeListener;
import com.melvero.mca.gvpclient.manager.SubscriptionLoader;
import com.melvero.mca.gvpclient.manager.rights.UserRightsListener;
import com.melvero.mca.gvpclient.database.ChannelDatabase;
import com.melvero.mca.gvpclient.requests.user.subscriptions.UserSubscriptionsRequest;
import com.melvero.mca.gvpclient.utils.RightsChecker;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.type.EventType;
import com.melvero.mca.gvpclient.model.type.PVRRecordingScheduleType;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.throwables.api.ApiError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for a live programme, acting as the listener for its own buttons, related content, cast
 * state, recording changes and user rights; the helper callback classes it creates all receive
 * this instance.
 */
public class LiveDetailFragment extends BaseDetailFragment implements DetailActionListener,
        RelatedContentListener, ChromecastStateListener, PVRChangeListener, UserRightsListener {

    static final String TAG = "LiveDetailFragment";

    /**
     * Loaded channel; null until loadChannel finds a usable one, and most actions do nothing or
     * return early while it is null.
     */
    LiveChannel channel;
    
    /**
     * Programme being shown; set only by setSchedule, so it stays null when loading fails and the
     * error page is shown.
     */
    private LiveSchedule liveSchedule;
    
    private String trackId;
    private String uxReference;

    /**
     * Handle returned by NetworkManager.addListener in onVisible and passed back to removeListener
     * in onHidden.
     */
    private int listenerId;

    boolean isTablet;

    private int screenWidth;
    /**
     * Cover height derived from screenWidth in onCreateView for a 16:9-like ratio.
     */
    private int coverHeight;

    /**
     * Non-null only while the fragment is visible, so it is registered and unregistered exactly
     * once per visible period.
     */
    private BroadcastReceiver timeTickReceiver;

    /**
     * Choice between recording one episode or the whole series; its items are rebuilt on every
     * record click of a series programme.
     */
    protected PopoverView popover;

    private HomeNavigator viewFactory;

    private View rootView;

    /**
     * Width in pixels of one upselling card, derived from the screen width in onCreateView.
     */
    int upsellingItemWidth;
    int itemSpacing;

    // Views
    View shadowView;
    private LiveDetailCoverLayout coverLayout;
    private LabelDetailLayout channelModeLayout;
    private LabelDetailLayout upsellingLayout;
    private LabelDetailLayout recordingLayout;
    private LabelDetailLayout chromecastLayout;
    ButtonsRecyclerView buttonsRecycler;
    private PlaybackInfoLayout playbackInfoLayout;
    private LinearLayout subscriptionsContainer;
    RecyclerView upsellingRecycler;
    private View infoContainer;
    View errorPage;
    private FrameLayout relatedContainer;
    private View relatedContentView;
    GenericItemAdapter relatedAdapter;

    /**
     * Rights listener used for related content; non-null while its rights load is outstanding,
     * which stops onRelatedContentLoaded from starting a second load.
     */
    UserRightsListener rightsListener;

    /**
     * Button state for recording; REC and CANCEL accept a press, while the pending values set
     * during a request make toggleRecording and showCancelSeriesDialog ignore presses.
     */
    RecordingState recordingState = RecordingState.REC;
    
    /**
     * Stays UNKNOWN until setViewState runs; refreshRecButton only acts once this is LIVE.
     */
    private ViewState viewState = ViewState.UNKNOWN;

    /**
     * The local database to populate the initial information of this screen.
     */
    ChannelDatabase database = null;

    /**
     * Gets a live EPG detail fragment for the specified program.
     *
     * @param liveProgram  The instance of {@link LiveSchedule} to show.
     * @param trackId      Used only for tracking purposes
     * @param uxReference  Used only for tracking purposes
     * @param event        The event that caused the detail to be open
     * @param position     The position in the list of the detailed item if applies
     * @param source       The source of the info being shown
     * @return The new instance of {@link LiveDetailFragment}.
     */
    public static LiveDetailFragment newInstance(LiveSchedule liveProgram, String trackId, String uxReference, AnalyticsEventType event, int position, TrackingSource source) {
        // Arguments read later use these keys: "program" by loadProgramFromArguments, "trackID"
        // and "uxReference" by onCreate, and "event", "position" and "contentType" by
        // launchPlayer. liveProgram and source must be non-null, because their fields are read
        // here.
        new StringBuilder("[newInstance]: liveProgram[").append(liveProgram.name).append("] trackId[")
                .append(trackId).append("] uxReference[").append(uxReference).append("]");
        LiveDetailFragment fragment = new LiveDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("program", liveProgram);
        args.putString("trackID", trackId);
        args.putString("uxReference", uxReference);
        // A null event leaves the key out, so launchPlayer falls back to
        // AnalyticsEventType.UNKNOWN.
        if (event != null) {
            args.putString("event", event.value());
        }
        args.putInt("position", position);
        args.putString("contentType", source.key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the navigator here rather than in onCreateView because onCreateView uses it to
        // build the related content section.
        viewFactory = new HomeNavigator(getActivity());

        // Get the database
        database = new ChannelDatabase(getActivity(), (byte) 0);

        // Initialize the IDs for tracking
        trackId = getArguments().getString("trackID", null);
        // Both IDs default to null when the caller passed none, and they are forwarded as is to
        // PlaybackLauncher.
        uxReference = getArguments().getString("uxReference", null);
        new StringBuilder("[onCreate]: trackId[").append(trackId).append("] uxReference[").append(uxReference).append("]");
    }

    /**
     * Runs on each onVisible; it redraws the channel view only when the cover no longer lists this
     * programme and the programme has just finished airing.
     */
    final void checkAiringState() {
        if (coverLayout != null) {
            // Update the view if the program has just aired.
            if (coverLayout.indexOfSchedule(liveSchedule) == -1) {
                if (LiveSchedule.getAiringState(liveSchedule) == LiveSchedule.LiveProgramAiringState.JUST_AIRED) {
                    updateChannelView();
                }
            }
        }
    }

    /**
     * Needs channel to be non-null. For a channel that is NON_SUBSCRIBED or NONE and lists
     * subscriptions, the view waits for SubscriptionLoader to call onUserRightsLoaded or
     * onRightsUnavailable, and each of those sets the final state; every other channel goes
     * straight to LIVE.
     */
    final void updateChannelView() {
        new StringBuilder("[updateView] Channel[").append(channel.name).append("] Program[").append(liveSchedule).append("]");
        // If the current channel mode means that there may be blocked content,
        // reload user rights and act according to them
        if ((channel.mode == LiveChannel.LiveChannelMode.NON_SUBSCRIBED || channel.mode == LiveChannel.LiveChannelMode.NONE)
                && channel.subscriptions != null
                && ! channel.subscriptions.isEmpty()) {
            SubscriptionLoader.load(getActivity(), this);
        }
        // Otherwise, just show the live view
        else {
            setViewState(ViewState.LIVE);
        }
    }

    /**
     * Every state redraws the cover, mode label, buttons and playback info; the switch then adds
     * only the part specific to that state. The views must already be inflated, which holds
     * because onCreateView finds them before it calls loadProgramFromArguments.
     */
    private void setViewState(ViewState state) {
        new StringBuilder("[updateView] ").append(state);
        viewState = state;
        coverLayout.setCoverView(liveSchedule, channel);
        channelModeLayout.setChannelMode(channel);
        setupButtons(liveSchedule, channel);
        playbackInfoLayout.setView(channel, liveSchedule, true);
        switch (state) {
            // Only the live state shows recording information, so only this branch reads the PVR
            // schedule.
            case LIVE:
                updatePvrSchedule();
                break;
            case UPSELLING_WITHOUT_INFO:
                upsellingLayout.setUpsellingInfo();
                break;
            case UPSELLING:
                // The upselling cards were already filled by updateUpsellingView; this state only
                // reveals their container.
                subscriptionsContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the programme's recording schedule with the database copy before redrawing the
     * recording label, so the label reflects recordings made or cancelled since the programme was
     * loaded.
     */
    final void updatePvrSchedule() {
        new StringBuilder("[updatePVRSchedule] ").append(liveSchedule);
        if (database != null && liveSchedule != null) {
            liveSchedule.pvrSchedule = database.getPvrSchedule(liveSchedule.id);
        }
        recordingLayout.setRecordingInfo(liveSchedule);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create view
        rootView = inflater.inflate(R.layout.fragment_detail_live, container, false);

        //
        // Resize
        //
        isTablet = ScreenUtils.isTablet(getActivity());
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        // For example, a 1080 pixel wide screen gives 1080 / 1.78 = 606.7, truncated to a 606
        // pixel cover.
        coverHeight = (int) (screenWidth / 1.78);

        itemSpacing = getResources().getDimensionPixelSize(R.dimen.padding_detail) / 2;
        if (isTablet) {
            // For example, 1280 * 0.38 = 486.4 gives 486 px on a tablet, and 1080 * 0.82 = 885.6
            // gives 885 px on a phone, so a phone shows about one card per screen.
            upsellingItemWidth = (int) (screenWidth * 0.38);
        } else {
            upsellingItemWidth = (int) (screenWidth * 0.82);
        }

        // Shadow when loading
        shadowView = rootView.findViewById(R.id.shadow_live_detail);

        // Cover
        coverLayout = (LiveDetailCoverLayout) rootView.findViewById(R.id.widget_cover_live_detail);
        coverLayout.setSize(screenWidth, coverHeight);
        coverLayout.setCoverAnimate(true);
        coverLayout.setEmptyProgram();

        // Info
        infoContainer = rootView.findViewById(R.id.container_info_live_detail);
        ViewGroup.LayoutParams paramsInfo = infoContainer.getLayoutParams();
        // Forces the info block to the screen width, creating layout params with wrap-content
        // height when the inflated view has none.
        if (paramsInfo != null) {
            paramsInfo.width = screenWidth;
        } else {
            paramsInfo = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoContainer.setLayoutParams(paramsInfo);
        }

        // Live label
        channelModeLayout = (LabelDetailLayout) rootView.findViewById(R.id.channel_mode_live_detail);
        channelModeLayout.setSize(screenWidth);
        // Each label starts hidden; later calls such as setChannelMode or setRecordingInfo decide
        // what is visible.
        channelModeLayout.setVisibility(View.GONE);

        // Upselling label
        upsellingLayout = (LabelDetailLayout) rootView.findViewById(R.id.upselling_live_detail);
        upsellingLayout.setSize(screenWidth);
        upsellingLayout.setVisibility(View.GONE);

        // Recording info
        recordingLayout = (LabelDetailLayout) rootView.findViewById(R.id.recording_live_detail);
        recordingLayout.setSize(screenWidth);
        recordingLayout.setVisibility(View.GONE);

        chromecastLayout = (LabelDetailLayout) rootView.findViewById(R.id.label_fragment_detail_live_chromecast);
        chromecastLayout.setSize(screenWidth);
        chromecastLayout.setVisibility(View.GONE);

        playbackInfoLayout = (PlaybackInfoLayout) rootView.findViewById(R.id.widget_playback_info_live_detail);

        // Subscriptions
        subscriptionsContainer = (LinearLayout) rootView.findViewById(R.id.linearlayout_subscriptions_detail);
        subscriptionsContainer.setVisibility(View.GONE);
        upsellingRecycler = (RecyclerView) rootView.findViewById(R.id.subscriptions_detail);

        // Buttons
        buttonsRecycler = (ButtonsRecyclerView) rootView.findViewById(R.id.buttons_live_detail);

        // Related
        relatedContainer = (FrameLayout) rootView.findViewById(R.id.related_contents);
        // The related section is built and bound once here with an empty adapter;
        // onRelatedContentLoaded later fills the adapter and toggles the container.
        relatedContentView = viewFactory.createView(HomeSection.RELATED_CONTENT);
        relatedAdapter = new GenericItemAdapter(getActivity(),
                viewFactory.contentProvider, AppHelper.getSettings().getDeviceType());
        viewFactory.bindView(
                relatedContentView, relatedAdapter, AnalyticsEventType.BROWSE_DETAIL_RECOMMENDATION_SWIPE);
        relatedContainer.addView(relatedContentView);

        // Init recording popover
        popover = new PopoverView(getActivity());
        popover.reset();
        popover.titleSize = getResources().getDimensionPixelSize(R.dimen.textsize_title_detail_dialog);
        // Item ID 2 stands for this episode only and ID 1 for the whole season; onRecordClicked
        // rebuilds the list with the same IDs.
        popover.addItem(new PopoverItem(2, getResources()
                .getString(R.string.detail_only_this_episode)));
        popover.addItem(new PopoverItem(1, getResources()
                .getString(R.string.detail_all_season)));
        popover.selectListener = new PopoverSelectListener(LiveDetailFragment.this);
        popover.setDismissListener(new PopoverDismissListener(LiveDetailFragment.this));

        // Error
        errorPage = rootView.findViewById(R.id.widget_detail_error_page);
        errorPage.setVisibility(View.GONE);
        
        DecoratorTextView errorLink = (DecoratorTextView)rootView.findViewById(R.id.link_error_page);
        // The retry link on the error page is handled by ErrorPageRetryListener, created with this
        // fragment.
        errorLink.setOnClickListener(new ErrorPageRetryListener(LiveDetailFragment.this));
        
        // Loading starts only after every view reference above is set, because loading may call
        // setViewState synchronously.
        loadProgramFromArguments();

        return rootView;
    }

    final void loadProgramFromArguments() {
        // Get the program from the arguments
        loadSchedule((LiveSchedule) getArguments().getParcelable("program"));
    }
    
    private void loadSchedule(LiveSchedule schedule) {
        // An ID of -1 marks a programme that cannot be looked up, so the error page is shown at
        // once.
        if(schedule == null || schedule.id == -1) {
            showErrorPage();
            return;
        }
        
        // A programme that already has a description, the DVR flag and a non-zero age rating is
        // taken as complete, and no database or network lookup is made.
        if(!isDescriptionEmpty(schedule) && schedule.epgNetworkDvrFlag && schedule.ageRating != 0) {
            setSchedule(schedule);
            return;
        }
        
        LiveSchedule sch = null;
        
        sch = database.getSchedule(schedule.id);
        // If the ID is not found, the first stored programme on the same channel with the same
        // start and end times is used instead.
        if (sch == null && schedule.channelId != -1) {
            List<LiveSchedule> schs = database.getSchedules(schedule.channelId, schedule.startTime, schedule.endTime);
            if(schs != null && schs.size() > 0)
                sch = schs.get(0);
        }
        
        // Only when both database lookups fail is the programme fetched over the network, by
        // retrieveProgram.
        if(sch != null)
            setSchedule(sch); 
        else
            retrieveProgram(schedule.id);
    }
    
    /**
     * Stores the programme before starting ScheduleLoader and loadChannel, since both read
     * liveSchedule.
     */
    private void setSchedule(LiveSchedule schedule) {
        liveSchedule = schedule;
        new ScheduleLoader().load(getActivity(), liveSchedule, this);
        loadChannel(liveSchedule.channelId);
    }
    
    private void loadChannel(long channelId) {
        
        if(channelId == -1) {
            showErrorPage();
            return;
        }

        // Reloading a programme on the channel already loaded only refreshes the view; tracking
        // and the stream lookup are not repeated.
        if(channel != null && channel.id == channelId) {
            // Update the view with the program
            updateChannelView();
        }
        else {
            LiveChannel ch = database.getChannel(channelId);
            // A stored channel is not used when it is missing or when it is marked NON_SUBSCRIBED
            // or NONE without a subscription list, because updateChannelView needs that list to
            // check rights; the network copy is fetched instead.
            if(ch == null || ((ch.mode == LiveChannel.LiveChannelMode.NON_SUBSCRIBED || ch.mode == LiveChannel.LiveChannelMode.NONE) &&
                    (ch.subscriptions == null || ch.subscriptions.isEmpty()))) {
                // Retrieve the channel information to update the view
                retrieveChannel(channelId);
            }
            else {
                // Streams are kept apart from the channel row in the database, so they are
                // attached here before the channel is used.
                ch.streams = database.getStreams(channelId);
                channel = ch;

                // Records the analytics event for opening the detail; launchPlayer does not start
                // playback.
                launchPlayer();

                updateChannelView();
            }
        }
    }
    
    /**
     * Whitespace-only text counts as empty: a detail description of "   " trims to "" and falls
     * through to the short description check.
     */
    private static boolean isDescriptionEmpty(LiveSchedule schedule) {
        String detailDescription = schedule.detailDescription;
        String shortDescription = schedule.shortDescription;
        if (detailDescription != null && !detailDescription.trim().equals("")) {
            return false;
        } else if (shortDescription != null && !shortDescription.trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The result arrives in ProgramLoadCallback, which is created with this fragment.
     */
    private void retrieveProgram(long liveScheduleId) {
        new StringBuilder("[retrieveProgram] - liveScheduleId[").append(liveScheduleId).append("]");

        // Setup callback
        ProgramLoadCallback callback = new ProgramLoadCallback(LiveDetailFragment.this);

        // Launch the network query to get the info of the program
        EpgRepository.getInstance().loadProgram(liveScheduleId, callback);
    }

    /**
     * A channel ID of -1 is ignored silently here; loadChannel has already shown the error page
     * for that case. liveSchedule must be set, because its name is read.
     */
    private void retrieveChannel(long channelId) {
        if (channelId != -1) {
            new StringBuilder("[retrieveChannel] - channelId[").append(channelId).append("] program[")
                    .append(liveSchedule.name).append("]");

            // Setup callback
            ChannelLoadCallback callback = new ChannelLoadCallback(LiveDetailFragment.this);

            // Launch the network query to get the info of the channel
            EpgRepository.getInstance().loadChannel(channelId, callback);
        }
    }
    
    private void showLoading() {
        shadowView.setVisibility(View.VISIBLE);
    }
    
    final void showErrorPage() {
        errorPage.setVisibility(View.VISIBLE);
    }

    /**
     * Method called when the 'rec' button is pressed.
     */
    protected final void toggleRecording() {
        // Show the loading shadow
        showLoading();
        // Shows the loading shadow for every press, then starts or cancels a single-episode
        // recording; pending states start no request.
        switch (recordingState) {
        case REC:
            startRecording(false);
            break;
        case CANCEL:
            cancelRecording(false);
            break;
        default:
            break;
        }
    }

    /**
     * Sets a pending state before the request, so the button shows progress and further presses
     * are ignored until RecordCallback answers. all is true for a whole series and false for one
     * episode.
     */
    private void startRecording(boolean all) {
        recordingState = RecordingState.PENDING_REC;
        updateRecButton(recordingState);
        // Request the recording
        NetworkManager.getInstance(getActivity()).recordSchedule(liveSchedule, all, new RecordCallback(LiveDetailFragment.this)); 
    }
    
    /**
     * Same pattern as startRecording, using PENDING_CANCEL and CancelCallback.
     */
    private void cancelRecording(boolean all) {
        recordingState = RecordingState.PENDING_CANCEL;
        updateRecButton(recordingState);
        // Request the cancelling of the previous recording
        NetworkManager.getInstance(getActivity()).cancelSchedule(liveSchedule, all, new CancelCallback(LiveDetailFragment.this));
    }

    /**
     * Method called when the 'rec' button is pressed on season.
     */
    protected final void showCancelSeriesDialog() {
        // Show the loading shadow
        showLoading();
        // REC records the whole series at once. CANCEL first asks for confirmation, and the dialog
        // listeners act on the answer; the dialog is built only while the fragment is visible and
        // attached.
        switch (recordingState) {
        case REC:
            startRecording(true);
            break;
        case CANCEL:
            recordingState = RecordingState.PENDING_CANCEL;
            updateRecButton(recordingState);
            if(isVisible() && getActivity() != null) {
                new AlertDialog.Builder(getActivity()).setIcon(ScreenUtils.getAppIcon(getActivity()))
                    .setTitle(R.string.detail_cancel_season_question_title)
                    .setMessage(R.string.detail_cancel_season_question)
                    .setPositiveButton(R.string.dialog_button_ok, new CancelSeriesConfirmListener(LiveDetailFragment.this))
                    .setNegativeButton(R.string.dialog_button_cancel, new CancelSeriesDeclineListener(LiveDetailFragment.this))
                    .setOnCancelListener(new CancelSeriesDismissListener(LiveDetailFragment.this))
                    .show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Called by NetworkManager while this fragment is registered as a listener, which holds
     * between onVisible and onHidden.
     */
    @Override
    public final void onRecordingsChanged() {
        refreshRecButton();
    }

    @Override
    public final void onRecordingStateChanged(PVRRecordingStateType state) {
        refreshRecButton();
    }
    
    private void refreshRecButton() {
        // We can't update the REC button if we are not in live
        if(viewState != ViewState.LIVE) {
            return;
        }
        
        // During PENDING_CANCEL the database may still list the recording, so refreshing now could
        // undo the pending display.
        if (recordingState != RecordingState.PENDING_CANCEL) {
            // Get the current PVR Schedule
            updatePvrSchedule();
            // Update REC button
            updateRecButton(recordingState);
        }
    }

    private void updateRecButton(RecordingState state) {
        new StringBuilder("[updateRECButton] ").append(state);
        // buttonsRecycler is null before onCreateView; its adapter is the ButtonsAdapter set by
        // setupButtons.
        if(buttonsRecycler != null) {
            ((ButtonsAdapter)buttonsRecycler.getAdapter()).setState(state);
        }
    }

    /**
     * On event received from L7D Engine.
     * @param event The response to consume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onL7DAcceptanceResponse(PlaybackEvent event) {
        // Delivered on the main thread through EventBus, and only while the fragment is registered
        // between onVisible and onHidden.
        if (event.accepted) {
            playFromStart();
        }
        else {
            ErrorDialog.show(getActivity());
        }
    }

    /**
     * Method called when the 'Watch from start' button is pressed.
     */
    private void playFromStart() {
        // Track event
        AnalyticsTracker.track(getActivity(), channel, liveSchedule,
                AnalyticsEventType.BROWSE_LIVE_DETAIL_PLAY_FROM_START,
                -1, TrackingSource.UNKNOWN);

        // Launch the playback
        PlaybackLauncher.launch(channel.id, trackId, uxReference,
                AnalyticsEventType.BROWSE_LIVE_DETAIL_PLAY, liveSchedule.startTime);
    }

    /**
     * Builds a new adapter on every call, so the button set is worked out again from the current
     * programme, channel and cast state; the method does nothing until both are loaded.
     */
    private void setupButtons(LiveSchedule program, LiveChannel channel) {
        if (channel == null || program == null) {
            return;
        }
        // Enable or disable buttons
        ButtonsAdapter adapter = new ButtonsAdapter(getActivity().getApplicationContext(), this, this);
        buttonsRecycler.setAdapter(adapter);
        adapter.bind(program, channel, new ButtonsCallback(this));
    }

    @Override
    public final void onInfoClicked() {
        // Launch the program description
        DetailNavigator.openInfo(getActivity(),
                liveSchedule,
                channel != null ? channel.name : "");
    }

    @Override
    public final void onReplayClicked() {
        // If the program started less than the allowed offset ago, play it from the start
        long startOffset = AppHelper.getSettings().getPlaybackStartOffset();
        // Example: with a start time of 1000, a server time of 1200 and an offset of 300, the
        // difference of 200 is below 300 and the programme plays from the start; a difference of
        // 300 or more opens the on-demand dialog, as does a null programme.
        if (liveSchedule != null && AppConfig.getServerTime() - liveSchedule.startTime < startOffset) {
            playFromStart();
            return;
        }

        // Launch on demand dialog
        DialogHelper.show();
    }

    @Override
    public final void onRecordClicked() {
        if (liveSchedule != null) {
            // A non-zero series ID offers a choice between episode and season; any other programme
            // records or cancels a single recording directly.
            if (liveSchedule.epgSeriesId != 0) {
                PVRRecordingSchedule schedule = database.getPvrSchedule(liveSchedule.id);
                // A series recording that already exists and can be cancelled goes straight to the
                // cancel-season confirmation.
                if (recordingState.equals(RecordingState.CANCEL) && schedule != null &&
                        PVRRecordingScheduleType.SERIE.equals(PVRRecordingScheduleType.fromInt(schedule.type))) {
                    showCancelSeriesDialog();
                    return;
                }
                // Without a stored schedule the type is UNKNOWN and both options are offered.
                PVRRecordingScheduleType type = schedule == null ? PVRRecordingScheduleType.UNKNOWN : PVRRecordingScheduleType.fromInt(schedule.type);
                if(buttonsRecycler == null || buttonsRecycler.getAdapter() == null) {
                    return;
                }
                // The popover is anchored to the record button exposed by the adapter; without an
                // adapter or anchor nothing is shown.
                ButtonLayout anchor = ((ButtonsAdapter)buttonsRecycler.getAdapter()).buttonLayout;
                if(anchor == null) {
                    return;
                }
                popover.clear();
                new StringBuilder("[showPopover] ").append(type);
                switch (type) {
                // UNKNOWN offers both choices, SINGLE only the episode item (ID 2), and SERIE only
                // the season item (ID 1).
                case UNKNOWN:
                    popover.addItem(new PopoverItem(2, getResources()
                            .getString(R.string.detail_only_this_episode)));
                    popover.addItem(new PopoverItem(1, getResources()
                            .getString(R.string.detail_all_season)));
                    break;
                case SINGLE:
                    popover.addItem(new PopoverItem(2, getResources()
                            .getString(R.string.detail_only_this_episode)));
                    break;
                case SERIE:
                    popover.addItem(new PopoverItem(1, getResources()
                            .getString(R.string.detail_all_season)));
                    break;
                default:
                    break;
                }
                popover.show(anchor);
            }
            else {
                // All is ready to send our recording request.
                toggleRecording();
            }
        }            
    }

    @Override
    public final void onPlayClicked() {
        // Launch now the playback
        if(channel != null) {
            // Ignored until the channel has loaded.
            PlaybackLauncher.launch(channel.id, trackId, uxReference, 
                    AnalyticsEventType.BROWSE_LIVE_DETAIL_PLAY);
        }
    }

    @Override
    public final void onRelatedContentLoaded(List<ItaasGenericCatalogItem> relatedList) {
        new StringBuilder("[onRelatedContentItemsSuccess] : ").append(relatedList);
        // An empty list hides the section; relatedList must not be null.
        if (relatedList.isEmpty()) {
            relatedContainer.setVisibility(View.GONE);
        } else {
            relatedContainer.setVisibility(View.VISIBLE);
            relatedAdapter.setItems(relatedList);
            // Rights for the related items are requested once; rightsListener stays set until
            // removeRelatedRightsListener clears it.
            if (rightsListener == null) {
                rightsListener = new RelatedLoadCallback(this);
                SubscriptionLoader.load(getActivity(), rightsListener);
            }
        }
    }

    @Override
    public final void hideRelatedContent() {
        relatedContainer.setVisibility(View.GONE);
    }

    /*-----------------------------------
    // Hidden / visible
    -----------------------------------*/

    @Override
    protected final void onHidden() {
        // The isRegistered checks keep register and unregister balanced, since EventBus rejects
        // registering the same subscriber twice.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        NetworkManager.getInstance(getActivity()).removeListener(listenerId);
        if (timeTickReceiver != null) {
            // The time tick broadcast must be registered at runtime, so it is dropped here and
            // registered again in onVisible.
            getActivity().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    @Override
    protected final void onVisible() {
        if(! EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The new listener ID replaces the old one, which onHidden has already removed.
        listenerId = NetworkManager.getInstance(getActivity()).addListener(this);
        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver(this);
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        // Update the view
        checkAiringState();
        // Rebuilds the buttons, since cast and recording state may have changed while the fragment
        // was hidden.
        refreshView();
    }

    @Override
    public final void onChromecastStateChanged(boolean active) {
        if (!active) {
            chromecastLayout.setVisibility(View.GONE);
        } else {
            CastManager manager = CastManager.getInstance();
            // The info text names the connected cast device as reported by CastManager.
            String info = getActivity().getString(R.string.chromecast_movie_or_live_is_playing, manager.getDeviceName());
            chromecastLayout.setChromeCastInfo(info);
        }
    }

    private boolean handleError(ApiError error) {
        // Returns true only when the hosting activity took the error, which lets showError skip
        // its own dialog.
        if (getActivity() != null && getActivity() instanceof ErrorHandlingActivity) {
            ((ErrorHandlingActivity)getActivity()).handleError(error);
            return true;
        }
        return false;
        
    }

    @Override
    public final void onUserRightsLoaded(List<Subscription> allowedSubscriptions) {
        new StringBuilder("[onUserRightsCompleted]: ").append(allowedSubscriptions);
        // A null list is treated as allowed, so the live view is shown.
        if (allowedSubscriptions == null) {
            setViewState(ViewState.LIVE);
        } else {
            // Example: allowed subscriptions with IDs 10 and 20 give [10, 20], which RightsChecker
            // compares against the channel.
            ArrayList<Long> ids = new ArrayList<Long>();
            for (Subscription sub : allowedSubscriptions) {
                ids.add(sub.id);
            }
            // check if we are allowed
            if(RightsChecker.hasRights(channel, ids)) {
                // allowed
                setViewState(ViewState.LIVE);
            }
            else {
                // Not allowed
                GvpApi.confirmSubscription(getActivity(), new SubscriptionDialogListener(LiveDetailFragment.this, ids));
            }
        }
        // The rights load is one-shot, so this listener is removed after the first answer.
        SubscriptionLoader.unload(this);
        
    }

    @Override
    public final void onUserRightsChanged(List<UserRight> rights) {
    }

    @Override
    public final void onRightsError() {
    }

    @Override
    public final void onRightsUnavailable() {
        // When rights cannot be loaded, the live view is shown anyway so the screen is not left
        // without a state.
        setViewState(ViewState.LIVE);
        SubscriptionLoader.unload(this);
    }

    /**
     * Only the buttons are rebuilt; cover and labels are redrawn by setViewState alone.
     */
    private void refreshView() {
        setupButtons(liveSchedule, channel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastReadyEvent(CastReadyEvent event) {
        new StringBuilder("[onCastReadyEvent]: ").append(event);
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPlaying(CastPlayingEvent event) {
        new StringBuilder("[onCastPlaying]: ").append(event);
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastBuffering(CastBufferingEvent event) {
        new StringBuilder("[onCastBuffering]: ").append(event);
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPaused(CastPausedEvent event) {
        new StringBuilder("[onCastPaused]: ").append(event);
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastIdle(CastIdleEvent event) {
        new StringBuilder("[onCastIdle]: ").append(event);
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastDisconnect(CastDisconnectEvent event) {
        new StringBuilder("[onCastDisconnect]: ").append(event);
        refreshView();
    }

    final void launchPlayer() {
        // Track event
        // Retrieve the event type from the arguments or UNKNOWN as fallback
        EventType event = AnalyticsEventType.fromValue(getArguments().getString("event", AnalyticsEventType.UNKNOWN.value()));
        int position = getArguments().getInt("position", -1);
        TrackingSource source = TrackingSource.fromValue(getArguments().getString("contentType", TrackingSource.UNKNOWN.key));
        AnalyticsTracker.track(getActivity(), channel, liveSchedule, event, position, source);
    }

    private void hideLoading() {
        shadowView.setVisibility(View.GONE);
    }

    private void showError(ApiError error) {
        // Let the activity handle this error code first; otherwise show the error dialog
        if ((error.getErrorCode() == -100002 ? !handleError(error) : true) && getActivity() != null) {
            ErrorDialog.show(getActivity(), error);
        }
    }

    private void removeRelatedRightsListener() {
        // Stops the related-content rights load and allows onRelatedContentLoaded to start a new
        // one.
        if (rightsListener != null) {
            SubscriptionLoader.unload(rightsListener);
            rightsListener = null;
        }
    }

    private void loadSubscriptionsInfo(UserSession session, List subscriptionIds, UserType userType) {
        // Requests the subscriptions of the session's user; SubscriptionsInfoCallback receives the
        // result together with the subscription IDs and session.
        GvpApi.execute(new UserSubscriptionsRequest(session.userId, userType), 0L, true,
                new SubscriptionsInfoCallback(this, subscriptionIds, session));
    }

    private void updateUpsellingView(List subscriptions) {
        new StringBuilder("[updateUpsellingView]: ").append(subscriptions);
        // Horizontal list of upselling cards, each upsellingItemWidth wide and separated by
        // itemSpacing.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        upsellingRecycler.setLayoutManager(manager);
        SpacingItemDecoration decoration = new SpacingItemDecoration(itemSpacing);
        upsellingRecycler.addItemDecoration(decoration);
        SubscriptionsAdapter adapter = new SubscriptionsAdapter(getActivity(), upsellingItemWidth);
        upsellingRecycler.setAdapter(adapter);
        // Clears old scroll listeners before adding one, so repeated calls leave only a single
        // UpsellingScrollListener tied to the current adapter.
        upsellingRecycler.clearOnScrollListeners();
        upsellingRecycler.addOnScrollListener(new UpsellingScrollListener(this, adapter));
        adapter.setItems(subscriptions);
        // Marks the channel as not subscribed before switching to UPSELLING, which makes the
        // subscriptions container visible.
        channel.mode = LiveChannel.LiveChannelMode.NON_SUBSCRIBED;
        setViewState(ViewState.UPSELLING);
    }
}
