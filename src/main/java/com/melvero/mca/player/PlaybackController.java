/*
 * Drives one video player for an Activity: it picks a stream from an ordered map of sources by
 * user choice or network type, prepares that stream's DRM data, and runs the player through
 * asynchronous operations submitted to drmHandler. The usual path is initPlayback, then
 * setupPlayer (lifecycle tracker, connectivity receiver, createMediaPlayer, surface), then
 * initializePlayer, then DRM_INIT, then onDrmInitialized. From there it runs updatePlayback,
 * selectVideoForNetwork, prepareDrmData, startPlaybackWithDrm and DRM_PREPARE, then onDrmPrepared
 * (open and prepare), and finally onPrepared. Results come back through the ErrorReporter built in
 * createMediaPlayer, and UI events go out through eventDispatcher. The steps share the flags
 * prepared and playerInitialized, selectedUrl and the track indexes. createMediaPlayer must run
 * before initializePlayer, because drmHandler is built there.
 */
package com.melvero.mca.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.melvero.mca.drm.agent.DrmAgent;
import com.melvero.mca.drm.model.BufferingConfig;
import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.drm.model.MediaSource;
import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.drm.model.Track;
import com.melvero.mca.playlist.type.ContentType;
import com.melvero.mca.playlist.type.ErrorType;
import com.melvero.mca.playlist.type.StreamingFormat;
import com.melvero.mca.playback.DrmMetadata;
import com.melvero.mca.playback.StreamingMode;
import com.melvero.mca.playback.YouboraPlugin;
import com.melvero.mca.player.analytics.PlaybackAnalyticsData;
import com.melvero.mca.device.DrmMetadataHasher;
import com.melvero.mca.device.KeyIdCallback;
import com.melvero.mca.device.KeyIdFetcher;
import com.melvero.mca.device.ListUtils;
import com.melvero.mca.device.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Player controller
 * handles the player initialization, the playback settings, the track selection and the network-based playback quality changes
 */
public class PlaybackController implements PlayerCallbacks {

    static final String TAG = "e";

    /**
     * Default of 5, replaced by the constructor argument when that argument is zero or more.
     */
    private int bufferingRowSize = 5;

    /**
     * Default of 1000*90 = 90000, replaced by the constructor argument when that argument is zero
     * or more.
     */
    private long minNormalBufferingTime = 1000*90;

    // default live delay
    private int liveStartupDelay = 7;

    // activity lifecycle callbacks
    private ActivityLifecycleTracker lifecycleCallbacks;


    // media player
    public Player2 player;

    // player status listener
    private ErrorReporter playerStatusListener;

    // subtitles and audio selected tracks
    int lastSubtitleTrack = -1;
    private String lastUrl = null;

    /**
     * Set from the mediaId argument of initPlayback and updatePlaybackUrls, and passed as the
     * content argument of the DRM_PREPARE and DRM_RELEASE operations.
     */
    public String contentUrl;
    /**
     * Read only when a player is created, where it goes to player.setLanguage.
     */
    public String mediaId;
    /**
     * Created by the private constructor and handed to player.open in onDrmPrepared.
     */
    public BufferingConfig playerOptions;

    /**
     * Key of videoUrlMap that is currently chosen, or null before the first selection. onError and
     * onDrmPrepared compare incoming URLs against it, so results for an earlier stream are
     * dropped.
     */
    String selectedUrl;

    /**
     * Requested subtitle index, where -1 turns subtitles off. It is stored even before the player
     * is ready, and onPrepared applies it later.
     */
    int subtitleTrack = -1;

    private String lastSubtitleLanguage = null;
    /**
     * Path of a downloaded subtitle file. While it is set, onPrepared loads this file instead of
     * selecting an embedded track. Turning subtitles off with -1 clears it.
     */
    String subtitleFilePath = null;

    /**
     * Last audio track actually applied. onPrepared resets it to -1 so that the preferred track is
     * applied again to each newly prepared stream.
     */
    int lastAudioTrack = -1;

    /**
     * Preferred audio track. It is kept across stream changes and applied in onPrepared.
     */
    int selectedAudioTrack = -1;
    /**
     * Index into videoUrls of the playing source, or -1 when none is valid.
     */
    public int selectedQualityIndex = -1;
    /**
     * -1 or any negative value means automatic selection by network type. The connectivity
     * receiver resets it to -1 when the device moves to a mobile network.
     */
    private int userQualityIndex = -1;

    /**
     * Preferred Wi-Fi quality. selectVideoForNetwork starts its search one index below it, so a
     * value of 3 searches from index 2 and a value of 0 searches from index 0.
     */
    private int wifiQualityIndex = -1;
    /**
     * Preferred mobile quality, handled like wifiQualityIndex: a value of 3 searches from index 2.
     */
    private int mobileQualityIndex = -1;
    /**
     * Used on non-mobile networks when no Wi-Fi preference is set. It is clamped to the last
     * index, so a value of 6 with 4 URLs becomes 3.
     */
    public int defaultQualityIndex = -1;
    /**
     * Used on mobile networks when no mobile preference is set. It is taken as is only when it is
     * within the list; otherwise the first non-null URL is looked up.
     */
    public int fallbackQualityIndex = -1;

    // player status
    boolean needsSurfaceRestore;

    // receiver status
    private boolean receiverRegistered = false;
    /**
     * Set only when DRM_INIT succeeds and cleared in onDrmReleased. While it is true,
     * initializePlayer skips DRM_INIT and continues straight to onDrmInitialized(true).
     */
    public boolean playerInitialized = false;
    /**
     * Becomes true only in onPrepared. Every step that stops the player or starts a new
     * preparation clears it, and startPlaybackWithDrm uses it to decide between preparing again
     * and resuming.
     */
    public boolean prepared = false;
    /**
     * Set on seeks, resumes and audio track changes, and cleared only by onSeekComplete.
     */
    boolean isSeeking;
    /**
     * Set only by resume. It is reported with each buffering start until onSeekComplete clears it.
     */
    boolean resumeOnSeek;

    private boolean autoPlay = true;

    // stream DRM info
    ContentType contentType = ContentType.UNKNOWN;
    /**
     * Passed to player.initialize together with the DRM data.
     */
    boolean useDrm = false;
    /**
     * Copied to the level of the created player's plugin, when that plugin exists.
     */
    private StreamingMode contentLevel = StreamingMode.VOD_AND_LIVE;
    /**
     * Decides which player constructor is used: without an account when null, with it otherwise.
     */
    private String account = null;
    private String sessionToken = null;
    private String licenseToken = null;
    /**
     * Taken from the type field of the selected MediaSource. The key id it holds is carried over
     * when the next selected source also has hboDrmData.
     */
    DrmData drmData = null;
    /**
     * Taken from the format field of the selected MediaSource and passed to player.initialize.
     */
    StreamingFormat drmType = StreamingFormat.UNKNOWN;
    /**
     * Hashed against the current URL map before it is stored. It may be a PlaybackAnalyticsData,
     * which setConnectionType writes to.
     */
    DrmMetadata streamInfo;

    /**
     * Held weakly so the controller does not keep the Activity alive. Most methods read get()
     * again and skip their work when it returns null.
     */
    WeakReference<Activity> activityRef;
    /**
     * Null when no listener was given. A dispatcher is created only when both this and activityRef
     * are non-null.
     */
    private WeakReference<PlayerListener> listenerRef;
    /**
     * When null, no surface is created and initializeSurfaceView goes straight to
     * initializePlayer.
     */
    private RelativeLayout container;

    /**
     * Created in createMediaPlayer. Every post checks it for null, so with no listener all events
     * are skipped.
     */
    UiDispatcher eventDispatcher;
    /**
     * Keys are the source URLs after label replacement. Insertion order defines the quality
     * indexes.
     */
    private LinkedHashMap<String, MediaSource> videoUrlMap;
    /**
     * The keys of videoUrlMap in the same order. selectedQualityIndex and the user quality indexes
     * point into this list.
     */
    private List<String> videoUrls;

    /**
     * Attached only to a player created in createMediaPlayer. A later rebinding changes only the
     * output listener.
     */
    private BufferingCallback playerListener;

    DrmAgent stateTracker;

    /**
     * Created lazily on first registration and reused for every later register and unregister
     * call.
     */
    private BroadcastReceiver connectivityReceiver;

    /**
     * Created on the first focus request and kept, so that abandonAudioFocus passes the same
     * listener. Until then abandonAudioFocus does nothing.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * Cleared before each seek and each new preparation. Clearing is skipped while it is null.
     */
    private ArrayList<Long> pendingOffsets;
    /**
     * Runs the DRM, stop and subtitle download operations. It is created once, bound to the
     * listener built by the first createMediaPlayer call.
     */
    private PlayerOperations drmHandler;

    /**
     * Read only when a player is created, where it goes to player.setLicenseUrl, so a later change
     * does not reach an existing player.
     */
    private String subtitleLanguageOrder;

    /**
     * Null until initializeSurfaceView creates it. onDrmReleased sets it back to null so the next
     * setup builds a new one.
     */
    SurfaceView surfaceView;
    /**
     * Replaced by the holder passed to surfaceCreated.
     */
    SurfaceHolder surfaceHolder;



    /**
     * Controller constructor, we will receive an Activity and a listener
     *
     * @param activity Activity handling the creation of the controller. [REQUIRED]
     * @param listener {@link PlayerListener listener} for PlaybackController event callbacks. [OPTIONAL]
     * @param bufferingRowSize {@link #bufferingRowSize}
     * @param liveStartupDelay {@link #liveStartupDelay}
     * @param minTimeOfNormalBufferings {@link #minNormalBufferingTime}
     * @param level streaming level of the player
     * @param account account of the player. [OPTIONAL]
     */
    public PlaybackController(Activity activity, PlayerListener listener,
                              int bufferingRowSize, int liveStartupDelay, long minTimeOfNormalBufferings,
                              StreamingMode level, String account) {
        // The delegate sets the weak Activity, the listener and a new BufferingConfig before the
        // overrides below are applied.
        this(activity, listener);
        // A negative argument keeps the default: liveStartupDelay -1 keeps 7, while 0 replaces it.
        if (liveStartupDelay >= 0) this.liveStartupDelay = liveStartupDelay;
        if (bufferingRowSize >= 0) this.bufferingRowSize = bufferingRowSize;
        if (minTimeOfNormalBufferings >= 0) this.minNormalBufferingTime = minTimeOfNormalBufferings;
        this.contentLevel=level;
        this.account=account;

        String msg = "[bufferingRowSize=" + this.bufferingRowSize + ", liveStartupDelay=" + this.liveStartupDelay + ", minTimeOfNormalBufferings=" + this.minNormalBufferingTime;
        msg = msg + ", level=" + level;
        msg = msg + ", account=" + account;

    }


    private PlaybackController() {
    }

    private PlaybackController(Activity activity, PlayerListener listener) {
        this.activityRef = new WeakReference<Activity>(activity);
        setListener(listener);
        this.playerOptions = new BufferingConfig();

    }


    /**
     * Sets player listener
     *
     * @param listener Listener implementation to be attached
     */
    public final void setListener(PlayerListener listener) {
        // Only createMediaPlayer reads listenerRef, when it builds a dispatcher, so a new listener
        // reaches the UI at the next player creation.
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        } else {
            listenerRef = null;
        }
    }

    /**
     * Keeps the map's insertion order, so entry i of the result is the i-th source. An empty map
     * gives an empty list.
     */
    private static ArrayList<String> extractKeys(LinkedHashMap<String, MediaSource> videoUrlMap) {
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, MediaSource> entry : videoUrlMap.entrySet()) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    /**
     * Sets the preferred subtitle language order
     */
    public final void setSubtitleLanguageOrder(String languageOrderCSV) {

        subtitleLanguageOrder = languageOrderCSV;

    }

    /**
     * Fire the first step of the flow that will attempt to complete all preconditions
     * needed to start playback
     */
    public final void initializePlayer() {
        Activity activity = activityRef.get();
        if (eventDispatcher!=null) {
            // Posted before any DRM work, on every call.
            eventDispatcher.postPreLoading();
        }
        // The first call submits DRM_INIT, whose result reaches onDrmInitialized. Once
        // initialized, the same callback is called directly with true, so updatePlayback runs
        // again without a second DRM init. Both branches need createMediaPlayer to have run.
        if (!playerInitialized) {
            drmHandler.submit(activity, this, OperationThread.Operation.DRM_INIT, null, null);
        } else {
            playerStatusListener.onDrmInitialized(true);
        }
    }

    /**
     * Sets the details of the stream to be played and fire initialization procedures
     *
     * @param container UI container to attach playback view
     */
    public final void initPlayback(ContentType contentType, String mediaId,
                                   boolean autoPlay, LinkedHashMap<String, MediaSource> videoUrlHashMap,
                                   RelativeLayout container, DrmMetadata streamInfo, boolean useDrm) {

        Activity activity = activityRef.get();
        // Nothing is stored or started when the Activity is gone or the map is null or empty.
        if (activity != null) {
            if (videoUrlHashMap != null && !videoUrlHashMap.isEmpty()) {
                this.contentType = contentType;
                // The mediaId argument goes to contentUrl, which the DRM operations receive. The
                // mediaId field is left unchanged.
                this.contentUrl = mediaId;
                this.autoPlay = autoPlay;
                this.useDrm = useDrm;
                this.videoUrlMap = applyUrlReplacements(videoUrlHashMap);
                this.videoUrls = extractKeys(videoUrlMap);
                this.container = container;
                // Clearing the selection makes the next updatePlayback treat its choice as a first
                // load and always post a track change.
                this.selectedUrl = null;
                this.selectedQualityIndex = -1;

                // Hashes against the label-replaced map, whose keys are the ones later used as
                // selectedUrl.
                DrmMetadataHasher.buildHashedMetadata(streamInfo, videoUrlMap);
                this.streamInfo = streamInfo;
                setupPlayer();
            }
        }
    }

    /**
     * Selects the video URL for the current network and prepares its playback
     */
    public final void updatePlayback() {
        String previousSelectedUrl = selectedUrl;
        // Returns -1 when there are no URLs or no Activity. That leaves selectedUrl null and leads
        // to the error branch below.
        selectedQualityIndex = selectVideoForNetwork(videoUrls);
        // validate selected video url index as per available urls
        selectedUrl = selectedQualityIndex >= 0 ? videoUrls.get(selectedQualityIndex) : null;
        // An event is posted and prepared is cleared only when the URL changes; firstQualityLoad
        // is true only when no URL was selected before. For example, with a previous URL null and
        // a new URL A, the call is postTrackChanged(i, A, true). If the URL is unchanged, prepared
        // stays as it is and startPlaybackWithDrm takes its already-prepared branch.
        if (previousSelectedUrl == null || !previousSelectedUrl.equals(selectedUrl)) {
            boolean firstQualityLoad = previousSelectedUrl == null;
            if (eventDispatcher != null) {
                eventDispatcher.postTrackChanged(selectedQualityIndex, selectedUrl, firstQualityLoad);
            }
            prepared = false;
        }
        if (selectedUrl != null) {
            prepareDrmData();
        } else {
            // A null selection stops the player and reports a fatal MEDIA_URL_NOT_VALID error.
            stopPlayer(null);
            if (eventDispatcher != null) {
                eventDispatcher.postError(ErrorType.ERRORSYSTEM, String.valueOf(PlayerErrorCode.MEDIA_URL_NOT_VALID), true, "No valid content url");
            }
        }
    }

    private void prepareDrm(Activity activity, String contentUrl, String selectedUrl) {
        // An existing contentUrl is kept, and a null selectedUrl leaves the current selection in
        // place.
        if (this.contentUrl == null) {
            this.contentUrl = contentUrl;
        }
        if (selectedUrl != null) {
            this.selectedUrl = selectedUrl;
        }
        prepared = false;
        // The result reaches onDrmPrepared, which continues only when the id it receives equals
        // selectedUrl.
        drmHandler.submit(activity, this, OperationThread.Operation.DRM_PREPARE, contentUrl, selectedUrl);
    }

    /**
     * Updates the playback URLs and prepares the player
     */
    public final void updatePlaybackUrls(LinkedHashMap<String, MediaSource> videoUrlMap, String mediaId, DrmMetadata streamInfo) {
        // A null mediaId keeps the current contentUrl.
        if (mediaId != null) {
            this.contentUrl = mediaId;
        }
        if (this.videoUrlMap != null) {
            // The old map and list were built inside this class, so clearing them does not touch
            // any map passed in by a caller.
            this.videoUrlMap.clear();
        }
        // A null map gives an empty map and list, so updatePlayback selects -1 and reports
        // MEDIA_URL_NOT_VALID.
        this.videoUrlMap = applyUrlReplacements(videoUrlMap);
        if (this.videoUrls != null) {
            this.videoUrls.clear();
        }
        this.videoUrls = extractKeys(this.videoUrlMap);

        // With a null streamInfo the previous metadata is kept and is not hashed again against the
        // new map.
        if (streamInfo != null) {
            DrmMetadataHasher.buildHashedMetadata(streamInfo, this.videoUrlMap);
            this.streamInfo = streamInfo;
        }
        // selectedUrl is not reset here. If the chosen key is unchanged, no track change is posted
        // and prepared is kept.
        updatePlayback();
    }

    /**
     * When an entry has both title and label, every occurrence of title in the key is replaced by
     * label. For example, key movie_HD with title HD and label 1080p becomes movie_1080p. If two
     * keys end up equal, the later source replaces the earlier value but keeps the earlier
     * position. A null map gives an empty map.
     */
    private static LinkedHashMap<String, MediaSource> applyUrlReplacements(LinkedHashMap<String, MediaSource> mediaValues) {
        LinkedHashMap<String, MediaSource> videoUrlMap = new LinkedHashMap<String, MediaSource>();
        if (mediaValues != null) {
            for (String key : mediaValues.keySet()) {
                MediaSource media = mediaValues.get(key);
                if (media.title != null && media.label != null) {
                    String label = key.replace(media.title, media.label);
                    videoUrlMap.put(label, media);
                } else {
                    videoUrlMap.put(key, media);
                }
            }
        }
        return videoUrlMap;
    }

    /**
     * Applies the quality selected by the user and updates the playback
     *
     * @param quality -1 = auto, other = custom
     */
    public final void selectQualityByUser(int quality) {
        // A new quality, or any quality while not playing, is stored and the source is selected
        // again; -1 returns to automatic choice. Asking again for the current quality during
        // playback only posts the current track with firstLoad false. An index past the end is
        // clamped, so 7 with 4 URLs becomes 3.
        if (quality != selectedQualityIndex || !isPlaying()) {
            userQualityIndex = quality;
            updatePlayback();
        } else if (eventDispatcher != null) {
            eventDispatcher.postTrackChanged(selectedQualityIndex, selectedUrl, false);
        }
    }

    /**
     * Set playback quality to be linked with an external UI
     *
     * @param quality -1 = auto, other = custom
     */
    public final void setUserQuality(int quality) {
        // Same check as selectQualityByUser, but without reselecting. The stored value takes
        // effect at the next updatePlayback.
        if (quality != selectedQualityIndex || !isPlaying()) {
            userQualityIndex = quality;
        } else if (eventDispatcher != null) {
            eventDispatcher.postTrackChanged(selectedQualityIndex, selectedUrl, false);
        }
    }

    /**
     * Prepare the DRM data of the selected video URL, fetching the key id of HBO content when it isn't cached
     */
    private void prepareDrmData() {
        // Does nothing when selectedUrl is not a key of the map, for example when it is null.
        if (videoUrlMap != null && videoUrlMap.get(selectedUrl) != null) {
            DrmData previousDrmData = drmData;
            drmData = videoUrlMap.get(selectedUrl).type;
            drmType = videoUrlMap.get(selectedUrl).format;

            if (drmData.hboDrmData != null) {
                // A key id already held by the previous DRM data is copied into the new data.
                // Otherwise the key id is fetched asynchronously for selectedUrl.
                if (previousDrmData == null || previousDrmData.hboDrmData == null
                        || previousDrmData.hboDrmData.keyId == null) {
                    KeyIdFetcher.INSTANCE.fetchKeyId(selectedUrl, new KeyIdCallback() {
                        @Override
                        public void onKeyId(final String keyId) {
                            String msg = "[prepareDRMData.onGetKeyIdSuccess] keyId:" + keyId;
                            // Writes to whatever object the drmData field holds when the callback
                            // runs, then continues the flow from the callback.
                            drmData.hboDrmData.keyId = keyId;
                            startPlaybackWithDrm();
                        }

                        @Override
                        public void onFailure() {
                            if (eventDispatcher != null) {
                                // On failure a fatal error is posted and the flow stops here.
                                eventDispatcher.postError(ErrorType.ERRORSYSTEM, String.valueOf(PlayerErrorCode.UNKNOWN), true, "Error fetching keyId for HBO");
                            }
                        }
                    });
                    // Returning here means startPlaybackWithDrm runs only from the fetch callback,
                    // once the key id is known.
                    return;
                } else {
                    String cachedKeyId = previousDrmData.hboDrmData.keyId;
                    String msg = "[prepareDRMData] HBO content --> keyID cached:" + cachedKeyId;
                    drmData.hboDrmData.keyId = cachedKeyId;
                }
            }
            startPlaybackWithDrm();
        }
    }

    /**
     * Continue the playback workflow once the DRM data is prepared
     */
    private void startPlaybackWithDrm() {
        String msg = "[initPlaybackWithDRMDataPrepared] MediaURL[" + selectedUrl + "]  customData[" + drmData.customData + "]";
        // When player.isDrmProtected() is true, the player is initialized here and setupPlayer
        // runs again, because onDrmPrepared skips its own initialization in that case.
        if (player.isDrmProtected()) {
            player.initialize(getActivity(), contentType, drmData, streamInfo, drmType, useDrm);
            setupPlayer();
        }
        player.setDrmData(drmData);
        msg = "[initPlaybackWithDRMDataPrepared] is prepared? " + prepared;
        // Not prepared: pending offsets are dropped, a player that is playing or paused is
        // stopped, and DRM_PREPARE is submitted. Already prepared: the branches below continue
        // without preparing again.
        if (!prepared) {
            clearPendingOffsets();
            boolean playing = isPlaying();
            boolean paused = isPaused();
            msg = "[initPlaybackWithDRMDataPrepared] playing=" + playing + " paused=" + paused;
            if (playing || paused) {
                stopPlayer(null);
            }
            prepareDrm(activityRef.get(), contentUrl, selectedUrl);
        } else {
            // The flag set by surfaceCreated for a surface that was recreated after preparation is
            // used once: the display is attached again and the player is reset.
            if (needsSurfaceRestore) {
                needsSurfaceRestore = false;
                player.setDisplay(surfaceView, surfaceHolder);
                player.reset();
            } else if (isPaused()) {
                player.pause();
            } else {
                if (eventDispatcher != null) {
                    eventDispatcher.postSubtitleReady();
                }
            }
        }
    }

    private BroadcastReceiver createConnectivityReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered at registration is ignored, so registering does
                // not count as a network switch.
                boolean stickyBroadcast = isInitialStickyBroadcast();
                if (!stickyBroadcast && intent != null) {
                    NetworkInfo current = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                    // Only connected networks are handled. Wi-Fi only posts an event; mobile first
                    // clears the user quality so the next updatePlayback picks the automatic
                    // mobile index.
                    if (current != null && current.isConnected() && eventDispatcher != null) {
                        if (current.getType() == ConnectivityManager.TYPE_WIFI) {
                            eventDispatcher.postWifiNetworkSwitch();
                        } else if (current.getType() == ConnectivityManager.TYPE_MOBILE) {
                            userQualityIndex = -1;
                            eventDispatcher.postMobileNetworkSwitch();
                        }
                    }
                }
            }
        };
    }

    final void registerConnectivityReceiver(Activity activity) {
        // Registers only once, and only for the Activity this controller holds; receiverRegistered
        // guards against registering twice.
        if (!receiverRegistered && activityRef.get() != null && activityRef.get() == activity) {
            if (connectivityReceiver == null) {
                connectivityReceiver = createConnectivityReceiver();
            }
            activityRef.get().registerReceiver(
                    connectivityReceiver, new IntentFilter(
                            ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    /**
     * Register {@link #lifecycleCallbacks} to listen activity paused / resumed events and act accordingly
     */
    private void registerLifecycleCallbacks() {
        Activity activity = activityRef.get();
        // Runs once per controller until release sets lifecycleCallbacks back to null.
        if (activity != null && lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityLifecycleTracker(activity, this);
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Selects video index on the available url list as per current network type
     */
    private int selectVideoForNetwork(List<String> videoUrls) {
        Activity activity = activityRef.get();
        int selectedVideoUrlIndex = -1;
        if (activity != null && videoUrls != null && videoUrls.size() > 0) {
            // A user choice of zero or more bypasses the network rules and is used as is, limited
            // only by the clamp at the end.
            if (userQualityIndex < 0) {
                int networkType = NetworkUtils.getNetworkType(activityRef.get());

                switch (networkType) {
                    // mobile network types
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (mobileQualityIndex != -1) {
                            // With mobileQualityIndex 3 the search starts at index 2; with 0 it
                            // starts at 0.
                            selectedVideoUrlIndex = ListUtils.findPrevNonNull(videoUrls, mobileQualityIndex > 0 ? mobileQualityIndex - 1 : 0);
                        } else if (fallbackQualityIndex != -1) {
                            // With 4 URLs, a fallback of 2 is used directly, while a fallback of 5
                            // falls back to findFirstNonNull.
                            if (fallbackQualityIndex <= videoUrls.size() - 1) {
                                selectedVideoUrlIndex = fallbackQualityIndex;
                            } else {
                                selectedVideoUrlIndex = ListUtils.findFirstNonNull(videoUrls);
                            }
                        } else {
                            selectedVideoUrlIndex = ListUtils.findFirstNonNull(videoUrls);
                        }
                        break;
                    default:
                        if (wifiQualityIndex != -1) {
                            selectedVideoUrlIndex = ListUtils.findPrevNonNull(videoUrls, wifiQualityIndex > 0 ? wifiQualityIndex - 1 : 0);
                        } else if (defaultQualityIndex != -1) {
                            // With 4 URLs and defaultQualityIndex 6, the start index is 3.
                            int videoUrlsIndex = defaultQualityIndex <= videoUrls.size() - 1 ? defaultQualityIndex
                                    : videoUrls.size() - 1;
                            selectedVideoUrlIndex = ListUtils.findPrevNonNull(videoUrls, videoUrlsIndex);
                        } else {
                            // With no preference, the search starts from the last URL.
                            selectedVideoUrlIndex = ListUtils.findPrevNonNull(videoUrls, videoUrls.size() - 1);
                        }
                        break;
                }

            } else {
                selectedVideoUrlIndex = userQualityIndex;
            }
        }

        // Caps the result at the last index, so a user index of 7 with 4 URLs gives 3. An empty
        // list gives -1.
        selectedVideoUrlIndex = Math.min(selectedVideoUrlIndex, videoUrls.size() - 1);
        return selectedVideoUrlIndex;
    }

    /**
     * Registers the receivers, creates the player and its surface view on the current Activity context
     */
    private void setupPlayer() {
        // Receivers and lifecycle tracking are registered before the player is made. The surface
        // needs a created player, so a failed creation stops here.
        registerLifecycleCallbacks();
        registerConnectivityReceiver(activityRef.get());
        createMediaPlayer();
        if (player == null) {
            return;
        }
        initializeSurfaceView();
    }

    /**
     * Create the Playback UI layer on the current Activity context
     */
    private void initializeSurfaceView() {
        // Without a container, playback runs with no display and the DRM flow starts at once. With
        // a container, it starts from surfaceCreated. If a surface already exists, nothing is
        // done.
        if (container == null) {
            if (player != null) {
                player.setDisplay(null, null);
            }
            initializePlayer();
        } else {
            if (surfaceView == null) {
                // Removes every view in the container, not only an earlier surface.
                removeSurfaceViews();
                surfaceView = player.createSurfaceView(activityRef.get());
                // A secure surface keeps its content out of screenshots and off non-secure
                // displays.
                surfaceView.setSecure(true);
                surfaceHolder = surfaceView.getHolder();
                surfaceHolder.setFormat(PixelFormat.RGB_888);
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolderTemp) {
                        PlaybackController.this.surfaceHolder = surfaceHolderTemp;
                        // A new surface before preparation starts the DRM flow. After preparation,
                        // the player is reset and the flag is left for startPlaybackWithDrm to
                        // restore the display.
                        if (!prepared) {
                            if (player != null) {
                                player.setDisplay(surfaceView, surfaceHolder);
                            }
                            initializePlayer();
                        } else if (player != null) {
                            if (playerInitialized) {
                                needsSurfaceRestore = true;
                                player.reset();
                            }
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolderTemp, int i, int width, int height) {
                        notifySurfaceChanged(surfaceView, width, height);
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolderTemp) {
                    }
                });
                // Only below API 19 is the surface placed in the media overlay layer.
                if (Build.VERSION.SDK_INT < 19) {
                    surfaceView.setZOrderMediaOverlay(true);
                }
                if (container != null) {
                    container.addView(surfaceView);
                }

                // Adding the view to a RelativeLayout gives it RelativeLayout.LayoutParams, which
                // makes this cast hold. The value -1 is RelativeLayout.TRUE for the rule.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                surfaceView.setLayoutParams(layoutParams);
                surfaceView.requestFocus();
            }
        }
    }

    private void notifySurfaceChanged(final SurfaceView surfaceView, int width, int height) {
        if (player != null) {
            player.setVideoSize(width, height);
        }
    }

    /**
     * Continue a pending playback operation if the player is already prepared and no playback is active
     */
    public final void resume() {
        if (player != null) {
            // When isPaused reports true, focus is requested and player.pause() is called.
            // Otherwise a prepared, idle player is started with both seek flags set, so the
            // buffering start is reported as a resume.
            if (isPaused()) {
                requestAudioFocus();
                player.pause();
            } else if (prepared && !player.isPlaying()) {
                requestAudioFocus();
                isSeeking = true;
                resumeOnSeek = true;
                player.start();
            }
        }
    }

    private boolean isPaused() {
        boolean isPaused = false;
        if (player != null) {
            try {
                // Reports player.isPrepared(). Any exception counts as false.
                isPaused = player.isPrepared();
            } catch (Exception e) {
            }
        }
        return isPaused;
    }

    /**
     * Pause the playback. Send the pause command to the player and give up the audio focus.
     */
    public final void pause() {
        if (player != null) {
            // Calls player.stop() and then gives up audio focus.
            player.stop();
        }
        abandonAudioFocus();
    }

    private void abandonAudioFocus() {
        if (afChangeListener != null && activityRef.get() != null) {
            AudioManager mAudioManager = (AudioManager) activityRef.get().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(afChangeListener);
        }
    }

    private void requestAudioFocus() {
        if (activityRef.get() != null) {
            AudioManager mAudioManager = (AudioManager) activityRef.get().getSystemService(Context.AUDIO_SERVICE);
            // The listener ignores focus changes, and the result of the request is not checked.
            if (afChangeListener == null) {
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                    }
                };
            }
            // Request audio focus for playback
            mAudioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Starts the engine, or continues it from a pause
     */
    public final void startPlayer() {
        // Does nothing before DRM_INIT has succeeded. Audio focus is requested only in the
        // isPaused branch; player.start() runs without a focus request.
        if (player != null && playerInitialized) {
            if (isPaused()) {
                requestAudioFocus();
                player.pause();
            } else {
                player.start();
            }
        }
    }

    /**
     * Stops the player, releases the DRM resources and the surface view and unregisters the
     * broadcast receiver and the lifecycle callbacks associated with the controller
     */
    public final void release(PlayerErrorCode errorCode) {
        // prepared and the subtitle state are cleared first, then the stop is queued. Focus, DRM
        // resources, views, the receiver and the lifecycle callbacks are then released in that
        // order.
        prepared = false;
        lastSubtitleTrack = -1;
        stopPlayer(errorCode);
        abandonAudioFocus();
        releaseDrm();
        removeSurfaceViews();
        unregisterConnectivityReceiver(getActivity());

        Activity activity = getActivity();
        // Both reads return the same Activity in practice, so this checks that the Activity is
        // still reachable.
        if (activityRef.get() != null && activityRef.get() == activity) {
            activityRef.get().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    public final void stopPlayer(PlayerErrorCode errorCode) {
        if (player != null) {
            try {
                // prepared is cleared before the stop is queued. Any exception from queuing is
                // discarded.
                prepared = false;
                drmHandler.submitDrm(activityRef.get(), this, OperationThread.Operation.STOP, errorCode);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Releases the player display and its DRM resources
     */
    public final void releaseDrm() {
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(false);
        }
        // DRM_RELEASE is submitted only when player.isDrmProtected() is false. Its result reaches
        // onDrmReleased, which drops the surface and playerInitialized.
        if (player != null && !player.isDrmProtected()) {
            player.setDisplay(null, null);
            drmHandler.submit(activityRef.get(), this, OperationThread.Operation.DRM_RELEASE, contentUrl, selectedUrl);

        }
    }

    private void removeSurfaceViews() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Unregister the connectivity receiver from the provided activity
     */
    final void unregisterConnectivityReceiver(Activity activity) {
        if (receiverRegistered && activityRef.get() != null && activityRef.get() == activity) {
            activityRef.get().unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * @return the current Activity attached to this controller
     */
    final Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Seeks the player to the given offset, limited to the duration
     *
     * @param offset The offset in <b>ms</b>
     */
    public final long seekTo(long offset) {

        String msg = "[seekTo] offsetMillis=" + offset;
        long initializedOnLivePlayback = -1;

        if (player != null) {
            // On a seekable player any positive offset becomes 0, so 5000 gives 0; on a
            // non-seekable player 5000 stays 5000.
            long offsetSanitizedForLive = player.isSeekable() && offset > 0 ? 0 : offset;
            // short circuit seeking towards end
            long duration = getDuration();
            // Offsets beyond the duration in either direction become the duration. With a duration
            // of 60000, both 90000 and -90000 give 60000. With a duration of 0, a non-zero offset
            // gives Infinity and becomes 0, and 0/0 gives NaN, so 0 is kept.
            long offsetSanitizedWithDuration = Math.abs((offsetSanitizedForLive * 1.0) / duration) > 1.0 ? duration : offsetSanitizedForLive;

            msg = "[seekTo] :offsetSanitizedForLive[" + offsetSanitizedForLive + "] offsetSanitizedWithDuration[" + offsetSanitizedWithDuration + "]";
            // A target equal to the duration issues no seek and returns -1. Otherwise the player's
            // return value is passed back.
            if (player.getDuration() != offsetSanitizedWithDuration) {
                clearPendingOffsets();
                isSeeking = true;
                initializedOnLivePlayback = player.seekToPosition(offsetSanitizedWithDuration);
            }
        }

        return initializedOnLivePlayback;
    }

    /**
     * Get the playback position
     *
     * @return long the position in ms, -1 without a player
     */
    public final long getCurrentPosition() {

        long duration = -1;
        if (player != null) {
            // Seekable players report their current position; other players report their buffered
            // position.
            if (player.isSeekable()) {
                duration = player.getCurrentPosition();
            } else {
                duration = player.getBufferedPosition();
            }
        }

        return duration;
    }

    private void clearPendingOffsets() {
        if (pendingOffsets != null) {
            pendingOffsets.clear();
        }
    }

    /**
     * Download the subtitles file from the network to add it as a subtitle track
     *
     * @param videoUrl URL of the subtitles file
     */
    public final void addSubtitleTrack(String videoUrl, int track) {

        this.subtitleTrack = track;

        // The download runs only for a track index that differs from the last one applied.
        // lastSubtitleTrack is updated at once, so repeating the same index does not download
        // again. The file arrives at onSubtitleDownloaded.
        if (activityRef.get() != null && lastSubtitleTrack != subtitleTrack) {
            drmHandler.submit(activityRef.get(), this, OperationThread.Operation.DOWNLOAD_SRT, "addSubtitlesTrackFromNetwork", videoUrl);
            lastSubtitleTrack = track;
        }
    }

    /**
     * Issued from the UI to select subtitle track
     */
    public final void selectSubtitleTrack(int track) {
        subtitleTrack = track;
        // The index is always stored, but applied only once the player is initialized and
        // prepared; otherwise onPrepared applies it.
        if (player != null && playerInitialized && prepared) {
            if (subtitleTrack != lastSubtitleTrack) {
                // Indexes zero or more select a track. -1 calls player.setQuality with the
                // previous index and clears the downloaded file. Lower values only update
                // lastSubtitleTrack.
                if (subtitleTrack > -1) {
                    player.selectTrack(subtitleTrack);
                } else if (subtitleTrack == -1) {
                    player.setQuality(lastSubtitleTrack);
                    subtitleFilePath = null;
                }
                lastSubtitleTrack = subtitleTrack;
            }
        }
    }

    public final void selectAudioTrack(int track) {
        selectedAudioTrack = track;
        if (player != null && playerInitialized && prepared) {
            // A new index of zero or more is applied once and marks a seek. -1 flushes the buffers
            // on every call and leaves lastAudioTrack as it is. Values below -1 do nothing.
            if (selectedAudioTrack > -1 && selectedAudioTrack != lastAudioTrack) {
                isSeeking = true;
                player.setBitrate(selectedAudioTrack);
                lastAudioTrack = selectedAudioTrack;
            } else if (selectedAudioTrack == -1) {
                isSeeking = true;
                player.flushBuffers();
            }
        }
    }

    /**
     * Get the playback duration from the player if the instance is ready
     *
     * @return long the duration in ms, 0 without a player
     */
    public final long getDuration() {
        // seekTo uses this value, so 0 from a missing player or an exception turns every non-zero
        // offset into 0.
        long currentPosition = 0;
        if (player != null) {
            try {
                currentPosition = player.getDuration();
            } catch (Exception e) {
            }
        }
        return currentPosition;
    }

    public final List<Track> getTrackList() {
        if (player != null) {
            return player.getVideoTracks();
        }
        return new ArrayList<Track>();
    }

    public final boolean isPlaying() {
        boolean isPlaying = false;
        if (player != null) {
            try {
                isPlaying = player.isPlaying();
            } catch (Exception e) {
            }
        }
        return isPlaying;
    }

    public final boolean isPrepared() {
        return prepared;
    }

    @Override
    public final void onPlaybackError() {
        // Each of these PlayerCallbacks methods forwards to the player of the same name and does
        // nothing without a player.
        if (player != null) {
            player.onPlaybackError();
        }
    }

    @Override
    public final void onPlaybackStarted() {
        if (player != null) {
            player.onPlaybackStarted();
        }
    }

    @Override
    public final void onPlaybackPaused() {
        if (player != null) {
            player.onPlaybackPaused();
        }
    }

    @Override
    public final void onPlaybackEnded() {
        if (player != null) {
            player.onPlaybackEnded();
        }
    }

    public final void hideSubtitles() {
        if (player != null) {
            player.dispose();
        }
    }

    /**
     * The network the stream is watched on, as the playback's analytics report it
     */
    public final void setConnectionType(String connectionType) {
        // Ignored unless the metadata is a PlaybackAnalyticsData.
        if (streamInfo instanceof PlaybackAnalyticsData) {
            ((PlaybackAnalyticsData) streamInfo).connectionType = connectionType;
        }
    }

    /**
     * Set the stream title
     * @param contentTitle
     */
    public final void setContentTitle(String contentTitle) {
        // Ignored before any metadata is set, for example before initPlayback.
        if (streamInfo != null) {
            streamInfo.contentTitle=contentTitle;
        }

    }


    /**
     * Initialize the player
     */
    private void createMediaPlayer() {

        // Every call builds a new listener. When a player already exists, only its output is
        // rebound and creation is skipped.
        playerStatusListener = new ErrorReporter() {

            @Override
            public void onOpening() {
                if (eventDispatcher != null) {
                    eventDispatcher.postStarted();
                }
            }

            @Override
            public void onDrmInitialized(boolean success) {
                if (success) {
                    // The flag is set before updatePlayback, so any initializePlayer call during
                    // the flow continues without a second DRM_INIT.
                    playerInitialized = true;
                    updatePlayback();
                    if (eventDispatcher != null) {
                        eventDispatcher.postLoadMedia();
                    }
                } else {
                    if (eventDispatcher != null) {
                        eventDispatcher.postError(ErrorType.ERRORPLAYREADY, String.valueOf(PlayerErrorCode.DRM_INIT_ERROR), true, "Player unsuccessful init");
                    }
                }
            }

            @Override
            public void onDrmPrepared(boolean success, String mediaId) {
                String msg = "[GVPPlayerStatusListener.onDRMPrepared] success?" +success + " " +mediaId + " " + selectedUrl;
                // Results for a URL other than selectedUrl, and failed preparations, are dropped.
                // Initialization happens here only when player.isDrmProtected() is false, because
                // startPlaybackWithDrm covers the other case.
                if (success && mediaId.equals(selectedUrl)) {
                    msg = "[GVPPlayerStatusListener.onDRMPrepared] success! lets continue for " +mediaId;
                    if (!player.isDrmProtected()) {
                        try {
                            msg = "[GVPPlayerStatusListener.onDRMPrepared] MediaURL[" + mediaId + "]  customData[" + drmData.customData + "] licenseServerUrl[" + drmData.licenseServerUrl + "]";

                            // Initialize, attach the display, open and prepare must run in this
                            // order; the end of preparation arrives at onPrepared.
                            boolean playerInited = player.initialize(getActivity(), contentType, drmData, streamInfo, drmType, useDrm);
                            msg = "[GVPPlayerStatusListener.onDRMPrepared] playerinited=" + playerInited;

                            if (playerInited) {
                                player.setDisplay(surfaceView, surfaceHolder);

                                player.open(mediaId, contentType,playerOptions);
                                player.prepare();

                                if (eventDispatcher != null) {
                                    eventDispatcher.postInitializePlayback();
                                }


                            } else {
                                msg = "[GVPPlayerStatusListener.onDRMPrepared]" + " Error initialising player";
                                if (eventDispatcher != null) {
                                    eventDispatcher.postError(ErrorType.ERRORSYSTEM, String.valueOf(PlayerErrorCode.ERROR_PLAYER_INIT), true, " Error initialising player");
                                }
                            }
                        } catch (IOException e) {
                            if (eventDispatcher != null) {
                                eventDispatcher.postError(ErrorType.ERRORSYSTEM, String.valueOf(PlayerErrorCode.IO_ERROR_PLAYER_INIT), true, e.getMessage());
                            }
                        }
                    }
                } else {
                    msg = "[GVPPlayerStatusListener.onDRMPrepared] unsuccessful DRM preparation. " +mediaId;
                }
            }

            @Override
            public boolean onError(ErrorType errorType, String errorMessageParam, String url, boolean fatal, String message) {
                String currentUrl = PlaybackController.this.selectedUrl;
                String msg = "[GVPPlayerStatusListener.onError] " + url + " vs " + currentUrl;

                // The == test covers the case where both URLs are null. Errors about other URLs
                // are neither posted nor allowed to stop playback.
                if (url == currentUrl || (url != null && url.equals(currentUrl))) {
                    if (eventDispatcher != null) {
                        msg = "[GVPPlayerStatusListener.onError] sendOnErrorEvent " + errorType + " " + errorMessageParam + " " + fatal;
                        eventDispatcher.postError(errorType, errorMessageParam, fatal, message);
                    }

                    if (fatal) {
                        // A fatal error stops the player. The method returns false in every case.
                        stopPlayer(null);
                    }
                }
                return false;
            }

            @Override
            public void onPrepared() {
                prepared = true;
                // Resetting both last indexes to -1 lets the subtitle and audio choices below pass
                // their changed-value checks. For example, subtitleTrack 2 leads to
                // selectTrack(2).
                lastSubtitleTrack = -1;
                lastAudioTrack = -1;

                if (subtitleFilePath == null) {
                    selectSubtitleTrack(subtitleTrack);
                } else {
                    //From downloaded SRT
                    String filePath = subtitleFilePath;
                    int track = subtitleTrack;
                    // A downloaded file is loaded again instead of an embedded track and is
                    // recorded as the applied subtitle.
                    player.setUrl(filePath);
                    subtitleTrack = track;
                    lastSubtitleTrack = track;
                }

                selectAudioTrack(selectedAudioTrack);
                if (eventDispatcher != null) {
                    eventDispatcher.postSubtitleReady();
                }
            }

            @Override
            public void onPlaybackComplete() {
                if (eventDispatcher != null) {
                    eventDispatcher.postContentEnded();
                }
            }

            @Override
            public void onDrmReleased() {
                // A new surface is built at the next setup, and the next initializePlayer submits
                // DRM_INIT again.
                surfaceView = null;
                playerInitialized = false;
                if (eventDispatcher != null) {
                    eventDispatcher.postUnderRunStarted();
                }
            }

            @Override
            public void onSubtitleDownloaded(String filePath) {
                // An existing file is loaded and remembered for reuse in onPrepared. Otherwise the
                // track is selected when getCurrentBitrate() is greater than subtitleTrack.
                if (filePath != null && new File(filePath).exists()) {
                    player.setUrl(filePath);
                    subtitleFilePath = filePath;
                } else {
                    if (player.getCurrentBitrate() > subtitleTrack) {
                        player.selectTrack(subtitleTrack);
                    }
                }
            }

            @Override
            public void onAcquiringRights() {
                if (eventDispatcher != null) {
                    eventDispatcher.postPrepared();
                }
            }

            @Override
            public void onRightsAcquired(boolean isLoading) {
                if (eventDispatcher != null) {
                    eventDispatcher.postLoadingEvent(isLoading);
                }
            }
        };

        if (player != null) {
            // An existing player gets only the new status listener; its buffering listener stays
            // the one from its creation.
            player.setOutput(playerStatusListener);
        }

        // The label lets a failed creation skip attaching the listeners. If player is still null,
        // setupPlayer then returns without a surface.
        playerCreation:
        if (player == null) {

            // Each callback posts the dispatcher event written in its body; only onSeekComplete
            // clears the seek flags.
            playerListener = new BufferingCallback() {

                @Override
                public void onSeekComplete() {
                    isSeeking = false;
                    resumeOnSeek = false;
                    if (eventDispatcher != null) {
                        eventDispatcher.postSeekCompleted();
                    }
                }

                @Override
                public void onBufferingStart() {
                    if (eventDispatcher != null) {
                        eventDispatcher.postSeekStarted(resumeOnSeek);
                    }
                }

                @Override
                public void onBitrateChange(int quality) {
                    if (eventDispatcher != null) {
                        eventDispatcher.postQualityChange(quality);
                    }
                }

                @Override
                public void onLiveSeekable() {
                    if (eventDispatcher != null) {
                        eventDispatcher.postQualityLow();
                    }
                }

                @Override
                public void onBufferingEnd() {
                    if (eventDispatcher != null) {
                        eventDispatcher.postQualityHigh();
                    }
                }

                @Override
                public void onLicenseRequested() {
                    if (eventDispatcher != null) {
                        eventDispatcher.postPrepared();
                    }
                }

                @Override
                public void onRenderStart() {
                    if (eventDispatcher != null) {
                        eventDispatcher.postPlaybackEnded();
                    }
                }
            };

            try{

                String msg = "[createMediaPlayer] creating player for " + android.os.Build.MODEL + " API " + android.os.Build.VERSION.SDK_INT + " platform " + Build.CPU_ABI;

                VisualOnPlayer visualOnPlayer;
                if(account == null){
                    visualOnPlayer = new VisualOnPlayer(this.getActivity(), liveStartupDelay);
                }else{
                    visualOnPlayer = new VisualOnPlayer(this.getActivity(), liveStartupDelay, account);
                }

                StreamingMode level = this.contentLevel;
                if (visualOnPlayer.youboraPlugin != null) {
                    YouboraPlugin youboraPlugin = visualOnPlayer.youboraPlugin;
                    msg = "[LEVEL = " + level;
                    youboraPlugin.level = level;
                }
                player = visualOnPlayer;

                player.setLanguage(mediaId);
                player.setLicenseUrl(subtitleLanguageOrder);
                if (this.playerStatusListener != null) {
                    player.setOutput(playerStatusListener);
                }

                // The dispatcher is replaced at each creation, but only when both references
                // exist.
                if (activityRef != null && listenerRef != null) {
                    Activity activity = activityRef.get();
                    PlayerListener listener = listenerRef.get();
                    eventDispatcher = new UiDispatcher(activity, listener);
                }

            }catch(Exception e){
                // A dispatcher is created if none exists, so the failure below can reach the
                // listener. The error is reported with selectedUrl, so onError treats it as
                // current and fatal.
                if (eventDispatcher == null && activityRef != null && listenerRef != null) {
                    eventDispatcher = new UiDispatcher(activityRef.get(), listenerRef.get());
                }
                if(this.playerStatusListener != null){
                    this.playerStatusListener.onError(ErrorType.ERRORSYSTEM,String.valueOf(PlayerErrorCode.ERROR_MEDIA_PLAYER_CREATION), this.selectedUrl ,true, e.getMessage());
                }
                // the listeners are only attached to a successfully created player
                break playerCreation;
            }

            player.setListener(playerListener);
            player.setOutput(playerStatusListener);
        }

        if (drmHandler == null) {
            // Created only once. Later createMediaPlayer calls do not rebind it to the newer
            // listener.
            drmHandler = new PlayerOperations(playerStatusListener);
        }
    }

}
