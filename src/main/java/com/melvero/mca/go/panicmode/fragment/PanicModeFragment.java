/*
 * Shows the current programme of one configured channel as a cover with a play button, and sends
 * the user to the home activity whenever that cannot be shown. onCreateView reads the channel id
 * from the Android key values config and asks EpgManager for its schedule at the current server
 * time; a usable result fills the cover and wires the play button, and any other outcome calls
 * openHome. Pressing play runs playSchedule, which needs the database and liveStore created in
 * onCreateView. playSchedule either plays a channel already in the local EPG database or first
 * fetches the channel, user rights and streams, stores them through a chain of callbacks, and only
 * then launches playback.
 */
package com.melvero.mca.go.panicmode.fragment;

import static org.koin.java.KoinJavaComponent.inject;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.BaseFragment;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.layouts.EditorialCoverLayout;
import com.melvero.mca.go.di2.DispatcherModule;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.go.liveplayback.PlayLiveUseCase;
import com.melvero.mca.go.liveplayable.LivePlayableItem;
import com.melvero.mca.go.liveplayable.LivePlayableItemBuilder;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.epg.EpgUpdater;
import com.melvero.mca.gvpclient.epg.PersonalChannelsStoreTask;
import com.melvero.mca.gvpclient.epg.UpdateStatus;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.PersonalLiveChannels;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveStream;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas.LiveStreamRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

/**
 * The newUpdateAvailable flag travels from the fragment arguments into the home intent, so a value
 * passed to newInstance reaches the home activity.
 */
public class PanicModeFragment extends BaseFragment {
    
    /**
     * Taken from the simple class name; the shown code never reads it.
     */
    static final String TAG = PanicModeFragment.class.getSimpleName();
    
    Button playButton;
    View rootView;
    /**
     * Writes channels, personal channels and programs into database. Both are created in
     * onCreateView and must exist before playSchedule runs.
     */
    EpgUpdater liveStore;
    EpgDatabase database;

    /**
     * Koin resolves both Lazy values on first getValue, so the use case and the default-qualified
     * coroutine scope are looked up only when playback actually starts.
     */
    Lazy<PlayLiveUseCase> playbackController = inject(PlayLiveUseCase.class);
    Lazy<CoroutineScope> scope = inject(CoroutineScope.class, DispatcherModule.defaultScopeQualifier);

    
    /**
     * Constructor de la clase.
     */
    public PanicModeFragment() {
        super();
    }
    
    /**
     * Read in onCreateView and forwarded unchanged by openHome; false when the fragment has no
     * arguments.
     */
    private boolean newUpdateAvailable;
  
   /**
    * Creador del fragmento.
    */
    public static PanicModeFragment newInstance(boolean newUpdateAvailable) {
        
        // Fragments are rebuilt through the no-argument constructor, so the flag goes into the
        // argument Bundle rather than a field, where it survives recreation.
        PanicModeFragment panicFragment = new PanicModeFragment();
        Bundle args = new Bundle();
        
        // This key must match the one read in onCreateView and written in openHome.
        args.putBoolean("key_new_update_available", newUpdateAvailable);
        
        panicFragment.setArguments(args);
      
        return panicFragment;    
    }
  
	      	
    @Override
    public void onResume() {
        super.onResume();
        // The same call as trackPanicScreen, made each time the fragment returns to the
        // foreground.
        BaseActions.postFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The flag counts as true only if arguments exist and hold true under the key; a missing
    	// bundle or key gives false.
    	newUpdateAvailable = getArguments() != null && getArguments().getBoolean("key_new_update_available");
    	database = new EpgDatabase(getActivity());
        // Passes database so programs and channels stored by playSchedule land in the same
        // EpgDatabase it later reads.
        liveStore = new EpgUpdater(database, true);
    	
        this.rootView = inflater.inflate(R.layout.fragment_panic_mode, container, false);
        
        playButton = (Button) rootView.findViewById(R.id.play_button_cover_editorial);
        
        TextView linkPanicMode = (TextView) rootView.findViewById(R.id.link_panic_mode);
        // The link lets the user skip the cover and go straight home.
        linkPanicMode.setOnClickListener(this::onLinkClicked);

        AndroidKeyValues androidKeyValues = GvpConfigManager.INSTANCE.getAndroidKeyValues();

        // The id is used only when the config, its defaultSettings and panicButtonPid are all
        // non-null and the pid is non-empty; any missing piece gives null, and the screen goes
        // home at once.
        String panicChannelId = (androidKeyValues!= null && androidKeyValues.defaultSettings != null && androidKeyValues.defaultSettings.panicButtonPid != null && androidKeyValues.defaultSettings.panicButtonPid.length() > 0) ? androidKeyValues.defaultSettings.panicButtonPid : null;
        if (panicChannelId != null) {
            GvpRequestListener<LiveSchedule> liveScheduleInfoListener = new GvpRequestListener<LiveSchedule>() {
                
                @Override
                public void onGvpRequestSuccess(final LiveSchedule liveSchedule) {
                    // Once the user has left the screen, openHome below starts nothing.
                    if (liveSchedule != null && getActivity() != null) {
                        // The cover takes half the screen width on tablets and 84% on phones. For
                        // example, a 1080-pixel phone gives 1080 × 0.84 = 907.2, truncated to 907
                        // on the next line.
                        double screenWidth = ( ((double) DeviceUtils.getScreenWidth(getActivity())) * (isTablet ? 0.50 : 0.84)); //Tablet o Smartphone
                        int width = (int) screenWidth;
                        EditorialCoverLayout coverLayout = (EditorialCoverLayout) rootView.findViewById(R.id.widget_cover_editorial);
                        // Height follows from width by integer truncation: 907 / 1.78 = 509.55
                        // gives 509, and a 960-wide tablet cover gives 539.
                        int height = (int) (width / 1.78);
                        // The image view's params are changed in place so the picture matches the
                        // computed size.
                        ViewGroup.LayoutParams imageLayoutParams = coverLayout.imageView.getLayoutParams();
                        imageLayoutParams.width = width;
                        imageLayoutParams.height = height;

                        ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
                        // A cover without layout params gets new ones at the computed size;
                        // otherwise the existing ones are resized in place.
                        if (layoutParams == null) {
                            coverLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                        } else {
                            layoutParams.width = width;
                            layoutParams.height = height;
                        }

                        // Prefers the editorial image and falls back to the video frame image when
                        // the editorial URL is null.
                        String editorialImageUrl = liveSchedule.getEditorialImageUrl() != null ? liveSchedule.getEditorialImageUrl() : liveSchedule.getVideoFrameImageUrl();
                        // The URL is built for the same width and height the view was sized to, so
                        // the image is requested at display size.
                        String imageUrl = ImageUrlBuilder.buildImageUrl(editorialImageUrl, width, height);
                        
                        // Load image into image view
                        coverLayout.imageView.loadImageUrl(imageUrl,width,height);
    
                        // The click listener is set only here, after a non-null schedule arrives,
                        // so playSchedule always receives a non-null schedule.
                        playButton.setOnClickListener(view -> playSchedule(liveSchedule, view));
                        // The cover stays hidden until a schedule has loaded; a null schedule or a
                        // failed request sends the user home instead.
                        rootView.findViewById(R.id.layout_cover_editorial).setVisibility(View.VISIBLE);
                    } else {
                        openHome();
                    }
                }

                @Override
                public void onGvpRequestFailure(GvpException e) {
                    openHome();
                }
            };

            // Asks for the schedule of the configured channel in range of the current server time;
            // the listener above handles both outcomes.
            EpgManager.getInstance(getActivity()).getLiveScheduleInRange(ChannelIdParser.toChannelId(panicChannelId), GvpConfiguration.getServerTimeSeconds(), liveScheduleInfoListener);
        } else {
            openHome();
        }

        return this.rootView;
    }

    private void onLinkClicked(View view) {
        openHome();
    }

    void openHome() {
        // Does nothing once the fragment is detached or its activity is finishing, so late
        // callbacks start no activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent (getActivity(), HomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromPanicMode", true);
            // Marks the launch as coming from this screen and passes the update flag along.
            bundle.putBoolean("key_new_update_available", newUpdateAvailable);
            
            if (getActivity() != null && getActivity().getIntent() != null 
            		&& getActivity().getIntent().getExtras() != null) {
            	// Copies any deep link from the hosting activity's own intent, so a deep link that
            	// opened the app still reaches the home screen.
            	bundle.putString("deep_linking_uri", getActivity().getIntent().getExtras().getString("deep_linking_uri"));
            }
            intent.putExtras(bundle);
            
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NEW_TASK together with CLEAR_TASK starts home in a fresh task and removes the
            // current task's activities, including this one, from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // Any exception from startActivity is swallowed, so a failed launch leaves the user on
            // this screen.
            try {
            	startActivity(intent);
            } catch (Exception e) {
            	// The home screen could not be opened; nothing else to do
            }
        }
    }

    private void playSchedule(final LiveSchedule schedule, View view) {
        // Looks the schedule's channel up in the local EPG database; a hit takes the short path
        // below, and a miss fetches the channel from the server.
        final LiveChannel channel = database.getChannelById(schedule.channelId);

        if (channel != null) {
            List<LiveSchedule> listLiveSchedule = new ArrayList<LiveSchedule>();
            listLiveSchedule.add(schedule);

            // Stores the single schedule under the database's current maximum EPG version before
            // playing, so playback finds the programme locally.
            liveStore.storePrograms(listLiveSchedule, database.getMaxEpgVersion(), new EpgUpdateCallback() {
                @Override
                public void onError(UpdateStatus status) {
                    AlertDialogHelper.showGenericError(getActivity());
                }
                
                @Override
                public void onSuccess(Object data) {
                    if (schedule != null && channel != null) {
                        playButton.setText(R.string.panic_mode_play_button);

                        // Java matches default only when no named case applies, even though it is
                        // listed first. Only modes other than NON_SUBSCRIBED,
                        // SUBSCRIBED_NON_PLAYABLE and NONE build a playable item; NONE does
                        // nothing.
                        switch (channel.mode) {
                            default: {
                                LivePlayableItem livePlayable = new LivePlayableItemBuilder()
                                        .setLiveChannel(channel)
                                        .setLiveSchedule(schedule)
                                        .setCheckBlackout()
                                        .build(channel.id);
                                // The playable is built for this channel and schedule with a
                                // blackout check, then launched in the injected scope.
                                playbackController.getValue().launchPlayLive(scope.getValue(), livePlayable);
                                break;
                            }
                            case NON_SUBSCRIBED: {
                                AlertDialogHelper.showDetailError(getActivity(), R.string.panic_mode_non_suscribe_message);
                                break;
                            }
                            case SUBSCRIBED_NON_PLAYABLE: {
                                AlertDialogHelper.showDetailError(getActivity(), R.string.panic_mode_pvr_message);
                                break;
                            }
                            case NONE: {
                                break;
                            }
                        }
                    }
                }
            });
        } else {
            //Si el canal no existe en BBDD buscarlo al servidor
            playButton.setText(R.string.panic_mode_play_button_loading);

            // The remote path runs as nested callbacks: check the channel map, load rights,
            // compute the mode, fetch streams, store personal channels, store the channel,
            // refresh, store programs, and play. Each step starts only from the previous step's
            // success.
            GvpRequestListener<ItaasLiveChannel> liveChannelInfoListener = new GvpRequestListener<ItaasLiveChannel>() {
                
                @Override
                public void onGvpRequestSuccess(ItaasLiveChannel itaasLiveChannel) {
                    if (itaasLiveChannel != null) {
                        // When channel-map filtering is on, a channel outside the session's
                        // channel map is treated as not subscribed and the button label is
                        // restored.
                        if (AppConfiguration.DefaultImpls.isChannelMapsFilterEnabled(GvpConfigManager.INSTANCE) && !itaasLiveChannel.isValidForUserChannelMap(GVPClient.getSession().getUserChannelMapId())) {
                            AlertDialogHelper.showDetailError(getActivity(), R.string.panic_mode_non_suscribe_message);
                            playButton.setText(R.string.panic_mode_play_button);
                        } else {
                            UserRightsCache.loadUserRights(getActivity(), new UserRightsCallback() {
                                @Override
                                public void onRightsUpdated(List<UserRight> userRights, List<Subscription> subscriptions) {
                                    // Unregistered on the first callback, success or failure, so a
                                    // later rights update cannot run this playback flow again.
                                    UserRightsCache.removeListener(this);
                                    
                                    // Sets itaasLiveChannel.mode from the loaded subscriptions;
                                    // the switch below branches on that result.
                                    ItaasLiveChannel.computeMode(itaasLiveChannel, subscriptions);
    
                                    switch (itaasLiveChannel.mode) {
                                        default: {
                                            // The channel's media pids feed the live stream
                                            // request.
                                            List itaasLiveMediasPids = itaasLiveChannel.relations.mediaPids;

                                            GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getGvpConfiguration();

                                            GVPClient.executeRequest(new LiveStreamRequest(gvpConfiguration, itaasLiveMediasPids), new GvpRequestListener<List<ItaasLiveStream>>() {
                                                @Override
                                                public void onGvpRequestSuccess(List<ItaasLiveStream> list) {
                                                    // An empty or null stream list counts as a failure
                                                    // and shows the generic error.
                                                    if (list != null && list.size() > 0) {
                                                        // The channel is filled with the returned streams
                                                        // before it is stored.
                                                        ItaasLiveChannel.updateWithItaasLiveStreams(itaasLiveChannel, list);
                                                        PersonalLiveChannels personalLiveChannels = new PersonalLiveChannels();
                                                        // The personal channel list holds only this channel
                                                        // and no favourites.
                                                        personalLiveChannels.userChannels = Arrays.asList(itaasLiveChannel.id);
                                                        personalLiveChannels.favoriteChannels = new ArrayList<>();

                                                        liveStore.runTask(new PersonalChannelsStoreTask(liveStore, personalLiveChannels), new EpgUpdateCallback() {
                                                            @Override
                                                            public void onError(UpdateStatus status) {
                                                            }
                                                            
                                                            @Override
                                                            public void onSuccess(Object data) {
                                                                List<ItaasLiveChannel> listLiveChannels = new ArrayList<>();
                                                                listLiveChannels.add(itaasLiveChannel);
                                                                // Runs only after personal channels are stored, and
                                                                // stores the channel with version 0.
                                                                liveStore.storeLiveChannels(listLiveChannels, 0L, new EpgUpdateCallback() {
                                                                    @Override
                                                                    public void onError(UpdateStatus status) {
                                                                    }

                                                                    @Override
                                                                    public void onSuccess(Object data) {

                                                                        // Refreshes the database's channel data after the
                                                                        // new channel is written and before its programme is
                                                                        // stored.
                                                                        database.refreshEpgChannels();

                                                                        database.getChannelById(itaasLiveChannel.id);

                                                                        List<LiveSchedule> listLiveSchedule = new ArrayList<>();
                                                                        listLiveSchedule.add(schedule);
                                                                        // The same programme store as in the local path,
                                                                        // using the database's maximum EPG version at this
                                                                        // point.
                                                                        liveStore.storePrograms(listLiveSchedule, database.getMaxEpgVersion(), new EpgUpdateCallback() {
                                                                            @Override
                                                                            public void onError(UpdateStatus status) {
                                                                                AlertDialogHelper.showGenericError(getActivity());
                                                                            }

                                                                            @Override
                                                                            public void onSuccess(Object data) {
                                                                                playButton.setText(R.string.panic_mode_play_button);

                                                                                LivePlayableItem livePlayable = new LivePlayableItemBuilder()
                                                                                        .setLiveChannel(itaasLiveChannel)
                                                                                        .setLiveSchedule(schedule)
                                                                                        .setCheckBlackout()
                                                                                        .build(itaasLiveChannel.id);
                                                                                // Plays the fetched channel object itself rather
                                                                                // than a row read back from the database.
                                                                                playbackController.getValue().launchPlayLive(scope.getValue(), livePlayable);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    } else {
                                                        AlertDialogHelper.showGenericError(getActivity());
                                                    }
                                                }

                                                @Override
                                                public void onGvpRequestFailure(GvpException e) {
                                                    AlertDialogHelper.showGenericError(getActivity());
                                                }
                                            }, 300000L);
                                            break;
                                        }
                                        case NON_SUBSCRIBED: {
                                            AlertDialogHelper.showDetailError(getActivity(), R.string.panic_mode_non_suscribe_message);
                                            // Each refusal restores the play label that replaced
                                            // the loading text.
                                            playButton.setText(R.string.panic_mode_play_button);
                                            break;
                                        }
                                        case SUBSCRIBED_NON_PLAYABLE: {
                                            AlertDialogHelper.showDetailError(getActivity(), R.string.panic_mode_pvr_message);
                                            playButton.setText(R.string.panic_mode_play_button);
                                            break;
                                        }
                                        case NONE: {
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onRightsLoadFailed() {
                                    UserRightsCache.removeListener(this);
                                    AlertDialogHelper.showGenericError(getActivity());
                                }
                            });
                        }
                    } else {
                        // A null channel goes to the failure handler, so it shows the same generic
                        // error as a failed request.
                        onGvpRequestFailure(new GvpException("Not found"));
                    }
                }
    
                @Override
                public void onGvpRequestFailure(GvpException e) {
                    AlertDialogHelper.showGenericError(getActivity());
                }
            };

            // Fetches the channel by the schedule's channel id; the listener above drives the rest
            // of the flow.
            EpgManager.getInstance(getActivity()).getLiveChannel(schedule.channelId,liveChannelInfoListener);
        }
    }
    
    /**
     * Método estático para trackear pantallas desde otros controladores.
     */
    public static void trackPanicScreen() {
        // Does the same work as onResume, so other controllers can trigger it without an instance.
        BaseActions.postFocus();
    }
    
}
