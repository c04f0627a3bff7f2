/*
 * Drives a CustodianPlayer, the VisualOn engine combined with the DRM agent, behind the Player2
 * interface, and turns the engine's callbacks into calls on an ErrorReporter, a BufferingCallback
 * and a YouboraPlugin. The intended order is setOutput and setListener, then initialize to create,
 * wire and init the engine, then open to store the URL and buffering times, setDisplay, and
 * prepare to open the source asynchronously. Engine events reach the static handleVoEvent through
 * the inner PlayerEventListener. The listener passes this instance as owner, so the handler can
 * update its buffering flags, chunk retry counters and selected video index.
 */
package com.melvero.mca.player;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.insidesecure.drm.agent.downloadable.custodian.android.ContentInfo;
import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer;
import com.insidesecure.drm.agent.downloadable.custodian.android.RightsStatus;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.AcquireRightsAsyncCallback;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPChunkInfo;
import com.visualon.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPUtils.voOSIOFailedDesc;
import com.visualon.OSMPUtils.voSurfaceView;

import com.melvero.mca.drm.agent.DrmNotificationListener;
import com.melvero.mca.drm.agent.entitlement.DrmTechnologyStrategy;
import com.melvero.mca.drm.model.BufferingConfig;
import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.drm.model.Track;
import com.melvero.mca.playlist.type.ContentType;
import com.melvero.mca.playlist.type.ErrorType;
import com.melvero.mca.playlist.type.StreamingFormat;
import com.melvero.mca.playlist.type.TrackType;
import com.melvero.mca.device.FileUtils;
import com.melvero.mca.device.NetworkUtils;
import com.melvero.mca.device.SubtitleUtils;
import com.melvero.mca.playback.DrmMetadata;
import com.melvero.mca.playback.YouboraPlugin;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Player engine based on the VisualOn player with the Custodian DRM agent.
 */
public class VisualOnPlayer implements Player2 {
    /** Class name for Logging purposes. */
    static final String TAG = VisualOnPlayer.class.getSimpleName();

    /** identify if audio is loading */
    private boolean audioBuffering;

    /** identify if video is loading */
    private boolean videoBuffering;

    /** The DRM configuration. */
    private DrmData drmConfig;

    /** The player. */
    private CustodianPlayer player;

    /** The buffering delegate. */
    private WeakReference<BufferingCallback> bufferingCallback;

    /** The output delegate. */
    private WeakReference<ErrorReporter> playerCallback;

    /**
     * Created and registered on each new engine in initialize; every engine event it receives is
     * forwarded to handleVoEvent together with this instance.
     */
    private PlayerEventListener eventListener;

    /** The video data source. */
    private String dataSource;

    /** The video width. */
    private int videoWidth;

    /** The video height. */
    private int videoHeight;

    /** The surface */
    private WeakReference<SurfaceView> surfaceView;

    // Language settings
    private String preferredAudioLanguages;
    /**
     * Both preference strings hold language codes separated by commas or pipes, which
     * getPreferredLanguages splits, trims and lower-cases. The audio list comes from setLanguage
     * and this subtitle list from setLicenseUrl; each only takes effect the next time tracks are
     * listed and sorted.
     */
    private String preferredSubtitleLanguages;

    /** identifies if software decoder should be used */
    private boolean useSoftwareDecoder;

    /** The video content type. */
    private ContentType streamType;

    /** The streaming format */
    private StreamingFormat streamingProtocol;

    /**
     * When false on a DASH stream, start forces a starting rendition of at least 400000 bps and
     * the first render start switches back to automatic selection. The flag is also handed to the
     * DRM strategy's setupEntitlement.
     */
    private boolean autoBitrate;

    /** The youbora options for the playback */
    private DrmMetadata youboraOptions;

    /** The application context. */
    private WeakReference<Context> appContext;

    /** The playback type flag */
    private int playerType = 2;

    /**
     * Recomputed by open from the configured maximum: a maximum of up to 20000 ms sets it to half
     * that value, while a larger maximum leaves the previous value (initially 20000) untouched.
     */
    private long maxBufferingTime = 20000L;

    /** counts the attempts to download the next video chunk (before declaring a fatal error) */
    private int videoChunkAttempts = 0;

    /** counts the attempts to download the next audio chunk (before declaring a fatal error) */
    private int audioChunkAttempts = 0;

    /** True if the DRM has been set up. */
    private boolean drmInitialized = false;

    /** True if the player has been initialized. */
    private boolean initialized = false;

    /** The is released. */
    private boolean released = false;

    /**
     * One plugin per instance, built in the private constructor. It receives playback-state
     * events, bitrate changes, seeks and the errors that reportError and reportNetworkError
     * forward.
     */
    YouboraPlugin youboraPlugin;

    /**
     * This error info is used by Entitlement Client
     * to return information to Player Controller
     */
    private ErrorInfo licenseInfo;

    /** The selected video index */
    private int selectedVideoIndex;

    /**
     * Instantiates a new player.
     *
     * @param pluginUrl The YouBora plugin url (might be null)
     */
    private VisualOnPlayer(String pluginUrl) {
        this.drmInitialized = true;
        this.initialized = false;
        this.released = false;
        if (pluginUrl != null) {
            // Called on the class before the plugin below is constructed, so the URL is in place
            // when this instance's plugin is created.
            YouboraPlugin.setPluginUrl(pluginUrl);
        }
        youboraPlugin = new YouboraPlugin();
        // The same ErrorInfo object is handed by weak reference to every entitlement setup; this
        // field is what keeps it strongly reachable while those references are in use.
        licenseInfo = new ErrorInfo();
        // -2 means no starting DASH rendition has been chosen since the last open, and -1 means
        // automatic selection was restored after the first render. Any other value is the chosen
        // track's position in the sorted list built by start.
        selectedVideoIndex = -2;
    }

    /**
     * Instantiates a new player.
     *
     * @param context The application context
     */
    public VisualOnPlayer(Context context, int playerType) {
        // Delegates with a null plugin URL, so YouboraPlugin.setPluginUrl is not called.
        this(null);

        if (context != null) {
            if (appContext == null) {
                // Only the application context is kept, and only weakly. A null context leaves
                // appContext null, so setDisplay skips attaching the surface and handleVoEvent
                // receives a null context.
                this.appContext = new WeakReference<Context>(context.getApplicationContext());
            }
        }

        this.playerType = playerType;
    }

    /**
     * Instantiates a new player.
     *
     * @param context The application context
     */
    public VisualOnPlayer(Context context, int playerType, String pluginUrl) {
        // Same as the two-argument constructor, but forwards the YouBora plugin URL to the private
        // constructor.
        this(pluginUrl);

        if (context != null) {
            if (appContext == null) {
                this.appContext = new WeakReference<Context>(context.getApplicationContext());
            }
        }

        this.playerType = playerType;
    }

    /**
     * callback method reports an error to Player Controller Listener
     * and to YouBora in case of fatal events
     *
     * @param aEventID the VisualOn event
     * @param aParam1 specific info about the event
     * @param aObj a Java Object relative to the event
     * @param isFatal whether it's fatal or not
     * @param detailError detailed information about the error
     * @param media the media being played
     * @param output the error listener
     * @param yBoraPlugin the YouBora plugin
     */
    private static void reportError(final VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID aEventID, int aParam1, Object aObj, final boolean isFatal, final String detailError, String media, ErrorReporter output, YouboraPlugin yBoraPlugin) {
        // Builds the code string from the event and its arguments, then chooses ERRORPLAYREADY for
        // DRM-related events and ERRORMEDIAPLAYER for all others. Events in the second switch are
        // also sent to YouBora, and every call ends in notifyError, whatever isFatal says.
        String playerErrorCode = PlayerErrorCode.describeEvent(aEventID, aParam1, aObj);

        boolean isDrmInfo = false;
        switch (aEventID) {
        case VO_OSMP_CB_LICENSE_FAIL:
        case VO_OSMP_AD_CB_VIDEO_GEO_BLOCKED:
        case VO_OSMP_SRC_CB_DRM_FAIL:
        case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
            isDrmInfo = true;
            break;
        // An adaptive streaming error counts as DRM only for the two license sub-events; valueOf
        // decodes aParam1 into the sub-event.
        case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR: {
            VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT adapError = VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.valueOf(aParam1);

            switch (adapError) {
            case VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR:
            case VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_VOLIBLICENSEERROR:
                isDrmInfo = true;
                break;
            default:
                break;
            }
            break;
        }
        default:
            break;
        }

        ErrorType type = ErrorType.ERRORMEDIAPLAYER;
        String eventName = aEventID.name();
        if (isDrmInfo) {
            // DRM errors arrive as media player events, so they are reported with their own type
            type = ErrorType.ERRORPLAYREADY;
        }
        //---------------------------------------------------------------------------
        String errorTitle = type.code + " - " + eventName;
        // Just in case we have a different message, and it's not the same as eventName
        if (detailError != null && !detailError.trim().isEmpty() && !errorTitle.contains(detailError)) {
            // Example: with type code C and event VO_OSMP_CB_ERROR the title is "C -
            // VO_OSMP_CB_ERROR". A detail of "timeout" gives "C - VO_OSMP_CB_ERROR - timeout",
            // while a blank detail or one already contained in the title is not appended.
            errorTitle += " - " + detailError;
        }
        // The message joins the type code and the event description with a pipe; the detail sent
        // to YouBora repeats the title.
        String errorMessage = type.code + "|" + playerErrorCode;
        String errorDetail = errorTitle;

        //---------------------------------------------------------------------------
        // If we consider it's a fatal error, we report it to YouBora
        switch (aEventID) {
        // YouBora gets only the events listed here, independently of the isFatal argument; the
        // reporter still gets every error through notifyError below.
        case VO_OSMP_CB_ERROR:
        case VO_OSMP_CB_CODEC_NOT_SUPPORT:
        case VO_OSMP_CB_AUDIO_RENDER_FAIL:
        case VO_OSMP_CB_LICENSE_FAIL:
        case VO_OSMP_SRC_CB_OPEN_FINISHED:
        case VO_OSMP_SRC_CB_RTSP_ERROR:
        case VO_OSMP_SRC_CB_NOT_APPLICABLE_MEDIA:
        case VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL:
        case VO_OSMP_SRC_CB_CONNECTION_TIMEOUT:
        case VO_OSMP_SRC_CB_CONNECTION_LOSS:
        case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
        case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
        case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
        case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
        case VO_OSMP_AD_CB_AD_LOAD_ERROR:
        case VO_OSMP_AD_CB_VIDEO_NOT_AVAILABLE:
        case VO_OSMP_AD_CB_DATA_LOAD_ERROR:
        case VO_OSMP_AD_CB_VIDEO_GEO_BLOCKED:
        case VO_OSMP_SRC_CB_CONNECTION_FAIL:
        case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
        case VO_OSMP_SRC_CB_DRM_FAIL:
        case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
        case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
            if (yBoraPlugin != null) {
                yBoraPlugin.reportError(errorTitle, errorMessage, errorDetail);
            }
            break;
        default:
            break;
        }

        //---------------------------------------------------------------------------
        // we use the event callback to report the error
        notifyError(type, playerErrorCode, media, isFatal, errorTitle, output);
    }

    /**
     * Initializes the Player.
     *
     * @param context The application context
     * @param type The content type of the video
     * @param newDrmData The DRM configuration
     * @param youboraMetadata The YouBora options
     * @param streamingFormat The streaming format
     * @param autoBitrateForNetwork Whether the bitrate is automatically selected
     * @return <code>true</code> if the player has been initialized
     */
    @Override
    public final boolean initialize(Context context, ContentType type, DrmData newDrmData, DrmMetadata youboraMetadata, StreamingFormat streamingFormat, boolean autoBitrateForNetwork) {
        // newDrmData must not be null, since it is read at once. The engine is created and its DRM
        // wired only when none exists or the last one was released, and init runs only while
        // initialized is false. A second call on a ready engine therefore just updates the stored
        // settings and returns true.
        String initMessage = "[init] Custom data=" + newDrmData.customData + " type=" + type + " youboradata=" + youboraMetadata;

        streamType = type;
        youboraOptions = youboraMetadata;
        autoBitrate = autoBitrateForNetwork;

        // Checks if the DRM technology changed: different video with different DRM
        if (drmConfig != null && drmConfig.type != newDrmData.type) {
            // release sets released, which forces the block below to build a new engine for the
            // new DRM technology.
            release();
        }
        drmConfig = newDrmData;

        this.streamingProtocol = streamingFormat;

        if (youboraMetadata != null) {
            // licenseInfo is shared by weak reference with the entitlement setup, so this message
            // carries the YouBora error data to that code.
            licenseInfo.message = youboraMetadata.errorData;
        } else {
            licenseInfo.message = null;
        }

        // Listener, notification delegate, DRM library, technology preference and entitlement are
        // attached here and only to a freshly created engine.
        if (player == null || released) {
            player = CustodianFactory.createPlayer();
            String createdMessage = "[init] created the VODXPlayer object..." + player;

            // Mandatory initialization
            eventListener = new PlayerEventListener();
            player.setOnEventListener(eventListener);
            player.setNotificationDelegate(new DrmNotificationListener());
            drmInitialized = true;
            released = false;

            String msg = new StringBuilder().append("[setupDRM] mediaUrl=").append(dataSource)
                    .append(" drmType=").append(drmConfig.type.toString())
                    .append(" licenseServerUrl=").append(drmConfig.licenseServerUrl)
                    .append(" customData=").append(drmConfig.customData).toString();

            // A missing or blank customData is reported as a non-fatal ERRORSYSTEM, and setup
            // still continues with that value.
            if (drmConfig.customData == null || drmConfig.customData.trim().isEmpty()) {
                // Report that the dataset is not correct
                notifyError(ErrorType.ERRORSYSTEM, String.valueOf(PlayerErrorCode.CUSTOM_DATA_NOT_VALID),
                        dataSource, false, "custom_data=" + drmConfig.customData, (playerCallback != null ? playerCallback.get() : null));
            }

            // Setup all the configuration and callbacks to the player
            DrmTechnologyStrategy strategy = DrmTechnologyStrategy.createStrategy(drmConfig);

            // Registers the DRM library name and its entry point with the engine ahead of the
            // technology preference and entitlement setup.
            player.setDRMLibrary("voDRM_InsideSecure", "voGetInsideSecureDRMAPI");
            try {
                // Any exception while setting the technology preference is caught, and the
                // entitlement setup below still runs.
                String technologiesMessage = "Actual DRM Technologies: " + player.setDRMTechnologyPreference(strategy.getTechnologies());
            } catch (Exception e) {
                String technologiesMessage = "The device seems not have Drm module " + e.getMessage();
            }

            // The strategy receives the current weak-reference objects, so setOutput and
            // setListener should run before initialize. A reference replaced later is not seen by
            // entitlement code that was already set up.
            strategy.setupEntitlement(player, drmConfig,
                    bufferingCallback,
                    playerCallback,
                    new WeakReference<ErrorInfo>(licenseInfo),
                    autoBitrate);

            String versionMessage = "VisualOn SDK Version = " + player.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK) + " OSMP Version=3.32.0_B111852_TDP-release";
            String custodianMessage = "Custodian Version = " + Custodian.getVersionString();
        }

        // Init
        if (!initialized && player != null && context != null) {
            // The capability and whitelist files are looked up in the .vodrm folder inside the
            // app's files directory.
            String srcPath = context.getFilesDir().getAbsolutePath();
            String dstPath = context.getFilesDir().getParent() + "/lib/";
            String drmPath = srcPath + "/" + ".vodrm/";
            String capFile = drmPath + "Android-cap.xml";
            String whitelistPath = drmPath + "device.xml";

            VOOSMPInitParam initParam = new VOOSMPInitParam();
            String pathMessage = "[init] Our apk path: " + dstPath;
            String apkPath = FileUtils.getNativeLibraryPath(context);
            String computedMessage = "[init] computed apk path: " + apkPath;
            // The engine's native libraries are loaded from the path
            // FileUtils.getNativeLibraryPath reports.
            initParam.setLibraryPath(apkPath);
            initParam.setContext(context);

            String preInitMessage = "[init] pre init with apkPath " + apkPath + "(" + dstPath + ")";

            // Runs once per engine: release clears initialized, so a newly created engine is
            // initialized on the next initialize call.
            VOOSMPType.VO_OSMP_RETURN_CODE nRet = player.init(VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER, initParam);

            String postInitMessage = "[init] post init " + nRet;

            // Device files, configuration and license content are applied only after a successful
            // init. On failure initialized stays false and initialize returns false, with the
            // engine created but not initialized.
            if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE && player != null) {
                // Setup player configuration (file per device)
                player.setSmoothBAWhiteListFile(whitelistPath);
                player.setDeviceCapabilityByFile(capFile);

                // Adds JSON configuration that enables following HTTP 302 redirects and sets a
                // DASH UTC timing source, then prefers IPv4 connections.
                player.addConfiguration("{\"http302redirect\":\"true\"}");
                player.addConfiguration("{\"schemeIdUri\":\"urn:mpeg:dash:utc:ntp:2014\",\"value\":\"time.google.com\"}");
                player.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_CONNECTION_IPV4_PRIOR);

                // A missing or unreadable asset is caught, so init still completes without license
                // content.
                try {
                    byte[] licenseFile = FileUtils.readAsset(context, "voDRM/voVidDec.dat");
                    player.setLicenseContent(licenseFile);
                } catch (Exception e) {
                    String errorMessage = "[init]  Error loading license file content on voDRM/voVidDec.dat -> " + e.getMessage();
                }

                // When setDisplay ran before the engine existed, the stored surface is attached
                // here, if it has not been collected.
                if (surfaceView != null && surfaceView.get() != null) {
                    player.setView(surfaceView.get());
                    player.setViewSize(-1, -1);
                }
                initialized = true;
            } else {
                String errorMessage = "[init] error setting up the DRM config... " + nRet;
                initialized = false;
            }
        }

        return initialized;
    }

    /**
     * Update the drm data on the fly
     * @param drmData
     */
    @Override
    public final void setDrmData(DrmData drmData) {

        // drmData must not be null. Entitlement is set up again only when the custom data changed
        // and the DRM type is the same. A null customData or no earlier configuration leaves
        // everything unchanged, and a type change is left to initialize, which rebuilds the
        // engine.
        String logMessage = "[updateDRMData] drmType:" + drmData.type + " customData:" + drmData.customData;

        if (drmConfig != null && drmData.customData != null) {

            // Custom data has changed for the same DRM technology
            if (!(drmData.customData.equals(drmConfig.customData)) && (drmConfig.type == drmData.type)) {
                drmConfig = drmData;
                DrmTechnologyStrategy.createStrategy(drmConfig).setupEntitlement(player, drmConfig, bufferingCallback, playerCallback, new WeakReference<ErrorInfo>(licenseInfo), autoBitrate);
            }
        }
    }

    /**
     * Throws an error to the Error Manager
     *
     * @param errType The type of error
     * @param errCode The specific error code
     * @param mediaTitle The media being played
     * @param isFatal Whether or not is fatal
     * @param errMessage Specific messages to log
     * @param output The error listener
     */
    private static void notifyError(ErrorType errType, String errCode, String mediaTitle, boolean isFatal, String errMessage, ErrorReporter output) {
        // With a null reporter the error is dropped.
        if (output != null) {
            output.onError(errType, errCode, mediaTitle, isFatal, errMessage);
        }
    }

    /**
     * Sets the data source whose content is used for the Player playback.
     *
     * @param url The url from where the media content will be streamed
     * @param type The content type of the video
     * @param bufferingConfig The buffering times
     */
    @Override
    public final void open(String url, ContentType type, BufferingConfig bufferingConfig) {
        // bufferingConfig must not be null. The source is stored and selectedVideoIndex is reset
        // to -2, so start chooses an initial DASH rendition again. Buffering times are applied
        // only when positive and only if initialize already created the engine; they are truncated
        // to int.
        String logMessage = "[setDataSource] datasource=" + url + ", type=" + type + ", initial=" + bufferingConfig.initialBufferingTime + ", max=" + bufferingConfig.maxBufferingTime + ", playback=" + bufferingConfig.playbackBufferingTime;

        this.dataSource = url;
        this.selectedVideoIndex = -2;

        if (player != null) {
            if (bufferingConfig.initialBufferingTime > 0) {
                player.setInitialBufferingTime(Long.valueOf(bufferingConfig.initialBufferingTime).intValue());
            }
            if (bufferingConfig.maxBufferingTime > 0) {
                // Example: a maximum of 12000 ms sets maxBufferingTime to 6000, while 30000 fails
                // this test and keeps the old value. The engine gets the full configured maximum
                // either way.
                if (20000L >= bufferingConfig.maxBufferingTime) {
                    maxBufferingTime = Math.min(20000L, bufferingConfig.maxBufferingTime / 2L);
                }
                player.setMaxBufferingTime(Long.valueOf(bufferingConfig.maxBufferingTime).intValue());
            }
            if (bufferingConfig.playbackBufferingTime > 0) {
                player.setPlaybackBufferingTime(Long.valueOf(bufferingConfig.playbackBufferingTime).intValue());
            }
        }
    }

    /**
     * Opens the content asynchronously and reports any issue while preparing it.
     */
    @Override
    public final void prepare() {
        // Success is confirmed later by the VO_OSMP_SRC_CB_OPEN_FINISHED event, which calls
        // onPrepared. A synchronous failure from open is reported as a fatal VO_OSMP_CB_ERROR. Any
        // exception, such as a null engine when initialize was never called, becomes a fatal
        // ERRORSYSTEM after onOpening was already sent.
        notifyOpening();		// We report the playback is going to be opened
        try {
            VOOSMPType.VO_OSMP_SRC_FORMAT format = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
            VOOSMPType.VO_OSMP_SRC_FLAG flag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
            VOOSMPOpenParam openParam = new VOOSMPOpenParam();

            // Closing first lets prepare run again on the same engine, as the codec-not-supported
            // handler does; any exception from close is ignored.
            try {
                player.close();
            } catch (Exception e) {}
            // Hardware decoding with automatic selection is the default. After a codec error the
            // flag is set, and both video and audio software decoders are requested by OR-ing
            // their flag values.
            if (!useSoftwareDecoder) {
                openParam.setDecoderType(VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue());
                String logMessage = "Player set decoderType: "
                        + VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED;
            } else {
                VOOSMPType.VO_OSMP_DECODER_TYPE videoDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW;
                VOOSMPType.VO_OSMP_DECODER_TYPE audioDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW;
                openParam.setDecoderType(videoDecoderType.getValue() | audioDecoderType.getValue());
            }
            String openMessage = "[prepareAsync] open " + dataSource + " decoderType=" + openParam.getDecoderType();
            VOOSMPType.VO_OSMP_RETURN_CODE nRet = player.open(dataSource, flag, format, openParam);
            // We register the content on YouBora, to report information about player's status
            initYoubora();
            if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != nRet) {
                int errCode = nRet.getValue();
                reportPlayerError(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR, errCode, "Error opening player: " + VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR.name());
            } else {
                // Get DRM info
                ContentInfo contentInfo = player.getContentInfo();
                String rightsMessage = "[prepareAsync] licenseServerUrl=" + contentInfo.mLicenseAcquisitionURL
                        + " ,expiration=" + contentInfo.mRightsEndTime
                        + " ,expireAfterFirstUse=" + contentInfo.mRightsExpireAfterFirstUse
                        + " ,status=" + contentInfo.mRightsStatus;
            }
        } catch (Exception e) {
            notifyError(ErrorType.ERRORSYSTEM, String.valueOf(PlayerErrorCode.PREPARE), dataSource, true, e.getMessage(), (playerCallback != null ? playerCallback.get() : null));
        }
    }

    /**
     * Starts playback, then on DASH with automatic bitrate off, and only while no rendition was
     * chosen since the last open (-2), forces a starting video rendition.
     */
    @Override
    public final void start() {
        if (player != null) {
            player.start();
        }

        if (this.streamingProtocol == StreamingFormat.DASH && !autoBitrate && player != null && selectedVideoIndex == -2) {
            // parseTrack drops tracks whose description lacks "Video", so the list can be shorter
            // than the engine's video count; a null entry is simply skipped.
            List<Track> videoTracks = new ArrayList<Track>();
            if (player != null) {
                int videoCount = player.getVideoCount();
                if (videoCount > 0) {
                    videoTracks = new ArrayList<Track>(videoCount);
                    for (int i = 0; i < videoCount; i++) {
                        Track member = parseTrack(player.getVideoProperty(i), i, TrackType.VIDEO);
                        if (member != null) videoTracks.add(member);
                    }
                }
            }

            if (!videoTracks.isEmpty()) {
                // Sorts with the audio language preference (isAudio true); see sortTracks for the
                // two-pass order.
                sortTracks(videoTracks, true);

                // Chooses the first track in sorted order with at least 400000 bps.
                // selectedVideoIndex stores its position in the sorted list, while selectVideo
                // gets the track's engine index. Example: sorted bitrates 250000, 500000, 900000
                // select the second track and set the index to 1. If no track reaches 400000,
                // nothing is selected and the index stays -2.
                for (int i = 0; i < videoTracks.size(); i++) {
                    Track track = videoTracks.get(i);
                    if (track.bitrate >= 400000) {
                        // Change video index if applies
                        if (selectedVideoIndex != i) {
                            selectedVideoIndex = i;
                            player.selectVideo(track.id);
                            player.commitSelection();
                        }
                        break;
                    }
                }
            }
        }

        if (appContext != null) {
            appContext.get();
        }
    }

    /**
     * The engine is paused only when it reports that it can be paused, but YouBora is told of a
     * pause either way.
     */
    @Override
    public final void stop() {
        if (player != null && player.canBePaused()) {
            player.pause();
        }

        if (youboraPlugin != null) {
            youboraPlugin.notifyPause();
        }
    }

    @Override
    public final void pause() {
        if (player != null) {
            player.start();
        }

        if (youboraPlugin != null) {
            youboraPlugin.notifyResume();
        }
    }

    /**
     * Seeks to the specified time position.
     *
     * @param positionMs the offset in milliseconds from the start to seek to
     */
    @Override
    public final long seekToPosition(long positionMs) {

        // Returns what setPosition returns, or -1 without an engine. YouBora hears of the seek
        // whatever the value; completion arrives later as VO_OSMP_CB_SEEK_COMPLETE, which calls
        // onSeekComplete.
        if (player != null) {
            long position = player.setPosition(positionMs);

            // Report to Youbora
            if (youboraPlugin != null) {
                youboraPlugin.notifySeek();
            }
            return position;
        } else {
            return -1;
        }

    }

    /**
     * Verify is an asset is being played.
     *
     * @return <code>true</code>
     * in case content is being played, otherwise <code>false</code>.
     */
    @Override
    public final boolean isPlaying() {
        return (player != null && player.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
    }

    /**
     * Verify is an asset is paused.
     *
     * @return <code>true</code>
     * in case content is paused, otherwise <code>false</code>.
     */
    @Override
    public final boolean isPrepared() {
        // True only while the engine status is exactly PAUSED.
        return (player != null && player.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED);
    }

    @Override
    public final void setDrmConfig(PlayerErrorCode errorCode) {
        // Does nothing without an engine. Otherwise the source is stopped and closed; with a
        // non-null error code YouBora first gets an ERRORAPPLICATION error built from it, and then
        // a stop notification.
        if (player != null) {
            player.stop();
            player.close();
            YouboraPlugin youboraPlugin = this.youboraPlugin;

            if (errorCode != null && youboraPlugin != null) {
                ErrorType errorType = ErrorType.ERRORAPPLICATION;
                String errorTitle = errorType + "-" + errorCode.name();
                String errorMessage = new StringBuilder().append(errorType.code).append("|").append(errorCode.code).toString();
                String errorDetail = errorTitle;
                youboraPlugin.reportError(errorTitle, errorMessage, errorDetail);
            }

            if (this.youboraPlugin != null) {
                this.youboraPlugin.notifyStop();
            }
        }
    }

    @Override
    public final void release() {
        // Destroys the engine once; later calls do nothing until initialize creates a new engine
        // and clears released. Clearing initialized makes that next initialize run init again, and
        // the destroyed engine stays in player until it is replaced.
        if (!released) {

            if (player != null) {
                player.destroy();
            }
            initialized = false;
            drmInitialized = false;
            released = true;
        }
    }

    @Override
    public final boolean isDrmProtected() {
        return released;
    }

    @Override
    public final void setUrl(final String aURL) {
        // Does nothing before initialize has created an engine. Otherwise subtitle rendering is
        // configured and enabled, and subtitles are loaded from the given path.
        final CustodianPlayer auxPlayer = player;
        if (auxPlayer == null) {
            return;
        }
        SubtitleUtils.configureSubtitles(auxPlayer);
        auxPlayer.enableSubtitle(true);
        auxPlayer.setSubtitlePath(aURL);
    }

    @Override
    public final void setBitrate(int aID) {
        CustodianPlayer auxPlayer = player;
        if (auxPlayer == null) {
            return;
        }
        // Selects the audio track with this engine index and commits the selection; flushBuffers
        // passes the id of the first sorted audio track.
        auxPlayer.selectAudio(aID);
        auxPlayer.commitSelection();
    }

    @Override
    public final void selectTrack(int aID) {
        CustodianPlayer auxPlayer = player;
        if (auxPlayer == null) {
            return;
        }
        // Enables subtitles and selects the subtitle with this engine index; the selection is
        // committed whatever selectSubtitle returns.
        auxPlayer.enableSubtitle(true);
        VOOSMPType.VO_OSMP_RETURN_CODE retCode = auxPlayer.selectSubtitle(aID);

        auxPlayer.commitSelection();
    }

    @Override
    public final void setQuality(int aID) {
        CustodianPlayer auxPlayer = player;
        if (auxPlayer == null) {
            return;
        }

        // Turns subtitle rendering off and commits the selection.
        auxPlayer.enableSubtitle(false);
        auxPlayer.commitSelection();
    }

    @Override
    public final List<Track> getVideoTracks() {
        CustodianPlayer auxPlayer = player;
        if (auxPlayer != null) {
            // Lists the engine's audio tracks, dropping EAC3 ones in parseTrack, sorted with the
            // audio language preference. Returns null rather than an empty list when there is no
            // engine or no audio track.
            int audioCount = auxPlayer.getAudioCount();
            if (audioCount > 0) {
                List<Track> list = new ArrayList<Track>(audioCount);
                for (int i = 0; i < audioCount; i++) {
                    Track member = parseTrack(player.getAudioProperty(i), i, TrackType.AUDIO);
                    if (member != null) list.add(member);
                }
                sortTracks(list, true);
                return list;
            }
        }
        return null;
    }

    @Override
    public final long getBufferedPosition() {
        return (player != null) ? player.getPosition() : -1;
    }

    @Override
    public final long getDuration() {
        // -1 signals that no engine exists yet.
        return (player != null) ? player.getDuration() : -1;
    }

    @Override
    public final List<Track> getAudioTracks() {
        CustodianPlayer auxPlayer = player;
        if (auxPlayer != null) {
            // Lists subtitle tracks sorted with the subtitle language preference (isAudio false).
            // Returns null when there is no engine or no subtitle track.
            int subtitleCount = auxPlayer.getSubtitleCount();
            if (subtitleCount > 0) {
                List<Track> list = new ArrayList<Track>(subtitleCount);
                for (int i = 0; i < subtitleCount; i++) {
                    Track member = parseTrack(player.getSubtitleProperty(i), i, TrackType.SUBTITLE);
                    if (member != null) list.add(member);
                }
                sortTracks(list, false);
                return list;
            }
        }
        return null;
    }

    @Override
    public final void setDisplay(SurfaceView surfaceView, SurfaceHolder surfaceHolder) {
        // The surface is stored weakly whatever happens, for initialize and resume to use. When
        // both engine and context exist it is attached now and sized to the default display's
        // pixel size, for instance metrics of 1080 by 1920 give setViewSize(1080, 1920). Any
        // exception while attaching or measuring is swallowed.
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(true);
        }
        if (surfaceView != null) {
            this.surfaceView = new WeakReference<SurfaceView>(surfaceView);
            if (player != null && appContext != null) {
                try {
                    player.setView(surfaceView);

                    if (appContext.get() != null) {
                        DisplayMetrics dm = new DisplayMetrics();
                        WindowManager windowManager = (WindowManager) appContext.get().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;

                        if (player != null) {
                            player.setViewSize(screenWidth, screenHeight);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void setOutput(ErrorReporter output) {
        // Replaces the stored reference; entitlement set up earlier keeps the reference object it
        // was given.
        this.playerCallback = new WeakReference<ErrorReporter>(output);
    }

    @Override
    public final void setListener(BufferingCallback buffering) {
        // Same rule as setOutput: entitlement that is already set up keeps the previous reference
        // object.
        this.bufferingCallback = new WeakReference<BufferingCallback>(buffering);
    }

    @Override
    public final int getCurrentBitrate() {
        return (player != null) ? player.getSubtitleCount() : 0;
    }

    @Override
    public final void setVideoSize(int width, int height) {
        final CustodianPlayer auxPlayer = player;
        if (auxPlayer != null) {
            // Only tells the engine that the surface change is finished.
            auxPlayer.setSurfaceChangeFinished();
        }
    }

    @Override
    public final void setLanguage(String aLanguage) {
        // Read by getPreferredLanguages when audio tracks are sorted.
        preferredAudioLanguages = aLanguage;
    }

    @Override
    public final void setLicenseUrl(String aLicenseUrl) {
        // The value becomes the subtitle language preference used when subtitle tracks are sorted.
        preferredSubtitleLanguages = aLicenseUrl;
    }

    @Override
    public final void flushBuffers() {
        // Takes the first audio track after sorting, the best match for the preferred audio
        // languages, makes its language the engine's default and selects it through setBitrate.
        // With no engine or no audio track nothing happens.
        List<Track> audioTracks = getVideoTracks();
        if (audioTracks != null && audioTracks.size() > 0) {
            player.setDefaultAudioLanguage(audioTracks.get(0).language);
            setBitrate(audioTracks.get(0).id);
        }
    }

    @Override
    public final void reset() {
        CustodianPlayer auxPlayer = player;
        if (auxPlayer != null) {
            auxPlayer.suspend(false);
        }
    }

    @Override
    public final void resume() {
        CustodianPlayer auxPlayer = player;
        if (auxPlayer != null) {
            WeakReference<SurfaceView> auxSurface = surfaceView;
            if (auxSurface != null) {
                // Resumes on the last surface stored by setDisplay; with none stored nothing
                // happens, and a collected surface is passed on as null.
                auxPlayer.resume(auxSurface.get());
            }
        }
    }

    @Override
    public final long getCurrentPosition() {
        return (player != null) ? player.getMinPosition() : 0;
    }

    @Override
    public final boolean isSeekable() {
        return (player != null) ? player.isLiveStreaming() : false;
    }

    @Override
    public final void dispose() {
        try {
            // Reads the rights of the current content. Valid rights report success at once;
            // otherwise the reporter gets onAcquiringRights and the rights are fetched
            // asynchronously, with the outcome delivered through onRightsResult. Any exception,
            // including the one a null engine causes here, reports failure.
            ContentInfo info = player.getContentInfo();
            String logMessage = "[acquireRights] RIGHTS status:" + info.mRightsStatus.toString() + " starttime:" + info.mRightsStartTime
                    + " endtime:" + info.mRightsEndTime
                    + " expireAfterFirstUse:" + info.mRightsExpireAfterFirstUse
                    + " expirationInterval:" + info.mExpirationInterval;

            if (info.mRightsStatus != RightsStatus.VALID) {
                // We call Player to acquire rights
                if (player != null) {
                    if (playerCallback != null && playerCallback.get() != null) {
                        playerCallback.get().onAcquiringRights();
                    }

                    player.acquireRightsAsync(new AcquireRightsAsyncCallback() {
                        /**
                         * Runs for every result, whatever its error status, and passes on whether
                         * the rights were acquired. A null result would throw before reaching it.
                         */
                        @Override
                        public final void a(AcquireRightsAsyncResult result) {
                            String completedMsg = "[acquireRightsAsyncCompleted] " + result;
                            String statusMsg = "[acquireRightsAsync] status=" + result.mCustodianError;
                            onRightsResult(result.mCustodianError == CustodianError.SUCCESS);
                        }
                    });
                }
            } else {
                onRightsResult(true);
            }
        } catch (Exception ex) {
            ex.getMessage();
            onRightsResult(false);
        }
    }

    @Override
    public final SurfaceView createSurfaceView(Context context) {
        // Creates VisualOn's own SurfaceView type for the given context.
        return new voSurfaceView(context);
    }

    /**
     * Dropped when no reporter is set or the reporter was collected.
     */
    private void onRightsResult(boolean isOk) {
        if (playerCallback != null && playerCallback.get() != null) {
            playerCallback.get().onRightsAcquired(isOk);
        }
    }

    /**
     * callback method receives VisualOn event by given ID and its specific arguments
     * and handles them for different ID
     * @param aEventID VisualOn event ID
     * @param aParam1 specific info about event
     * @param aParam2 more info about event
     * @param aObj a Java Object relative to event ID
     * @return the return code of the event
     */
    public static VOOSMPType.VO_OSMP_RETURN_CODE handleVoEvent(
            VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID aEventID, int aParam1, int aParam2, Object aObj,
            String ytMedia, ErrorReporter output, YouboraPlugin yBoraPlugin, Context context, VisualOnPlayer owner) {
        // Static, so all instance state is reached through owner, which must not be null for
        // events that touch it. PlayerEventListener resolves the reporter, context and plugin from
        // their weak references before the call. Returns ERR_NONE except for completion and
        // open-finished events, which return the code decoded from aParam1.
        VOOSMPType.VO_OSMP_RETURN_CODE nRet = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

        // We register the event on YouBora, to report information about player's status
        switch (aEventID) {
        // These state events reach YouBora before the handling below, failed opens included.
        case VO_OSMP_CB_PLAY_COMPLETE:
        case VO_OSMP_CB_VIDEO_START_BUFFER:
        case VO_OSMP_CB_VIDEO_STOP_BUFFER:
        case VO_OSMP_CB_AUDIO_START_BUFFER:
        case VO_OSMP_CB_AUDIO_STOP_BUFFER:
        case VO_OSMP_CB_SEEK_COMPLETE:
        case VO_OSMP_CB_VIDEO_RENDER_START:
        case VO_OSMP_SRC_CB_OPEN_FINISHED:
            if (yBoraPlugin != null) {
                yBoraPlugin.onPlayerEvent(aEventID, aParam1, aParam2);
            }
            break;
        default:
            break;
        }

        switch (aEventID) {

        case VO_OSMP_CB_SEEK_COMPLETE: {
            if (owner.bufferingCallback != null && owner.bufferingCallback.get() != null) {
                owner.bufferingCallback.get().onSeekComplete();
            }
            break;
        }
        case VO_OSMP_CB_VIDEO_RENDER_START: {
            // On render start, the bitrate of the rendition now playing is sent to YouBora; any
            // exception while reading the playing asset is ignored.
            if (owner.bufferingCallback != null && owner.bufferingCallback.get() != null) {
                owner.bufferingCallback.get().onRenderStart();
            }

            try {
                if (owner.player != null && owner.youboraPlugin != null) {
                    // The playing asset's video index selects the property set; parseTrack returns
                    // null for a non-"Video" description, in which case no bitrate is sent.
                    int assetPlaying = owner.player.getPlayingAsset().getVideoIndex();
                    Track trackPlaying = VisualOnPlayer.parseTrack(owner.player.getVideoProperty(assetPlaying), assetPlaying, TrackType.VIDEO);

                    if (trackPlaying != null) {
                        owner.youboraPlugin.setBitrate(trackPlaying.bitrate);
                        YouboraPlugin plugin = owner.youboraPlugin;
                        int rendition = trackPlaying.bitrate;
                        plugin.rendition = rendition;
                    }
                }
            } catch (Exception e) {
            }
            // The first render on DASH with automatic bitrate off switches back to automatic
            // selection by selecting index -1. An index still at -2 also becomes -1, so start will
            // not force a rendition again until open resets it.
            if (owner.streamingProtocol == StreamingFormat.DASH && !owner.autoBitrate) {
                CustodianPlayer currentPlayer = owner.player;
                if (currentPlayer != null && owner.selectedVideoIndex != -1) {
                    // Back to automatic bitrate selection
                    owner.selectedVideoIndex = -1;
                    currentPlayer.selectVideo(owner.selectedVideoIndex);
                    owner.player.commitSelection();
                    String logMessage = "[selectAutoBitrateVideo:]" + (owner.player.getCurrentSelection() != null
                            ? owner.player.getCurrentSelection().getVideoIndex() : -1);
                }
            }
            break;
        }
        case VO_OSMP_CB_PLAY_COMPLETE:
        case VO_OSMP_AD_CB_CONTENT_END: {
            // aParam1 carries the engine's return code; anything other than ERR_NONE is reported
            // as a fatal error instead of completion.
            nRet = VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(aParam1);
            if (nRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                reportError(aEventID, aParam1, aObj, true, nRet.name() + " on " + aEventID.name(), ytMedia, output, yBoraPlugin);
            } else {
                if (owner.playerCallback != null && owner.playerCallback.get() != null) {
                    owner.playerCallback.get().onPlaybackComplete();
                }
            }
            break;
        }
        case VO_OSMP_SRC_CB_OPEN_FINISHED: {
            nRet = VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(aParam1);
            if (nRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                // With no active network (getNetworkType returns -1) the failure is a fatal
                // network error; otherwise it is a fatal player error.
                if (NetworkUtils.getNetworkType(context) == -1) {
                    reportNetworkError(PlayerErrorCode.describeEvent(aEventID), true, aEventID.name(), ytMedia, output, yBoraPlugin);
                } else {
                    reportError(aEventID, aParam1, aObj, true, nRet.name(), ytMedia, output, yBoraPlugin);
                }
                break;
            }
            // A successful open clears both buffering flags so start and end pairing begins
            // afresh; onPrepared is skipped once the instance is released.
            owner.audioBuffering = false;
            owner.videoBuffering = false;
            if (owner.playerCallback != null && owner.playerCallback.get() != null && !owner.released) {
                owner.playerCallback.get().onPrepared();
            }
            break;
        }
        case VO_OSMP_CB_ERROR:
        case VO_OSMP_CB_AUDIO_RENDER_FAIL:
        case VO_OSMP_CB_LICENSE_FAIL:
        case VO_OSMP_SRC_CB_RTSP_ERROR:
        case VO_OSMP_SRC_CB_NOT_APPLICABLE_MEDIA:
        case VO_OSMP_SRC_CB_CONNECTION_TIMEOUT:
        case VO_OSMP_SRC_CB_CONNECTION_LOSS:
        case VO_OSMP_AD_CB_AD_LOAD_ERROR:
        case VO_OSMP_AD_CB_VIDEO_NOT_AVAILABLE:
        case VO_OSMP_AD_CB_DATA_LOAD_ERROR:
        case VO_OSMP_AD_CB_VIDEO_GEO_BLOCKED:
        case VO_OSMP_SRC_CB_CONNECTION_FAIL:
        case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
        case VO_OSMP_SRC_CB_DRM_FAIL:
        case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
        case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
        case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
        case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
            // All of these are fatal and carry an empty detail, so the title is just the type code
            // and event name.
            reportError(aEventID, aParam1, aObj, true, "", ytMedia, output, yBoraPlugin);
            break;
        // These events are acknowledged with no further action.
        case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
        case VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD:
        case VO_OSMP_CB_DEBLOCK:
            break;
        case VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL: {
            String errorMessage;

            // The detail comes from whichever descriptor type the engine attached, as "reason:
            // url=..."; these download failures are reported as non-fatal.
            if (aObj instanceof VOOSMPHTTPDownloadFailure) {
                VOOSMPHTTPDownloadFailure downloadFailureInfo = (VOOSMPHTTPDownloadFailure) aObj;
                String failureMessage = "Failure: " + downloadFailureInfo.getResponse() + " | " + downloadFailureInfo.getReason() + " | " + downloadFailureInfo.getURL();
                errorMessage = downloadFailureInfo.getReason() + ": url=" + downloadFailureInfo.getURL();
            } else if (aObj instanceof voOSIOFailedDesc) {
                voOSIOFailedDesc ioFailureInfo = (voOSIOFailedDesc) aObj;
                String failureMessage = "Failure: " + ioFailureInfo.getResponse() + " | " + ioFailureInfo.getReason() + " | " + ioFailureInfo.getURL();
                errorMessage = ioFailureInfo.getReason() + ": url=" + ioFailureInfo.getURL();
            } else {
                errorMessage = " Download Failure info not available";
            }

            if (NetworkUtils.getNetworkType(context) == -1) {
                reportNetworkError(PlayerErrorCode.describeEvent(aEventID, aParam1, aObj), false, aEventID.name() + " - " + errorMessage, ytMedia, output, yBoraPlugin);
            } else {
                reportError(aEventID, aParam1, aObj, false, errorMessage, ytMedia, output, yBoraPlugin);
            }
            break;
        }
        // The two buffering flags are combined, so the listener sees one start when the first
        // stream begins buffering and one end when the last stops. Example: video starts (start
        // sent), audio starts (nothing), video stops (nothing), audio stops (end sent).
        case VO_OSMP_CB_VIDEO_START_BUFFER: {
            owner.videoBuffering = true;
            if (!owner.audioBuffering) {
                if (owner.bufferingCallback != null && owner.bufferingCallback.get() != null) {
                    owner.bufferingCallback.get().onBufferingStart();
                }
                // Only when audio is not already buffering: the video chunk counter is reset, and
                // with no network a non-fatal network error is raised.
                owner.setVideoChunkAttempts(0);
                if (NetworkUtils.getNetworkType(context) == -1) {
                    reportNetworkError(PlayerErrorCode.describeEvent(aEventID), false, aEventID.name(), ytMedia, output, yBoraPlugin);
                }
            }
            break;
        }
        case VO_OSMP_CB_VIDEO_STOP_BUFFER: {
            owner.videoBuffering = false;
            if (!owner.audioBuffering) {
                if (owner.bufferingCallback != null && owner.bufferingCallback.get() != null) {
                    owner.bufferingCallback.get().onBufferingEnd();
                }
            }
            break;
        }
        case VO_OSMP_CB_AUDIO_START_BUFFER: {
            owner.audioBuffering = true;
            if (!owner.videoBuffering) {
                if (owner.bufferingCallback != null && owner.bufferingCallback.get() != null) {
                    owner.bufferingCallback.get().onBufferingStart();
                }
                // Mirrors the video case: the audio counter is reset and a non-fatal network error
                // is raised when the network is down.
                owner.setAudioChunkAttempts(0);
                if (NetworkUtils.getNetworkType(context) == -1) {
                    reportNetworkError(PlayerErrorCode.describeEvent(aEventID), false, aEventID.name(), ytMedia, output, yBoraPlugin);
                }
            }
            break;
        }
        case VO_OSMP_CB_AUDIO_STOP_BUFFER: {
            owner.audioBuffering = false;
            if (!owner.videoBuffering) {
                if (owner.bufferingCallback != null && owner.bufferingCallback.get() != null) {
                    owner.bufferingCallback.get().onBufferingEnd();
                }
            }
            break;
        }
        case VO_OSMP_CB_VIDEO_SIZE_CHANGED: {
            // aParam1 carries the width and aParam2 the height.
            owner.videoWidth = aParam1;
            owner.videoHeight = aParam2;
            break;
        }
        case VO_OSMP_CB_CODEC_NOT_SUPPORT: {
            // On the first codec error we retry with the software decoders
            if (!owner.useSoftwareDecoder) {
                owner.useSoftwareDecoder = true;
                // prepare closes and reopens the source with software decoders. The flag is never
                // cleared, so any later codec error on this instance is fatal.
                owner.prepare();
            } else {
                // if a codec error occurs even with the software decoder, report it as fatal
                String errCode = aParam1 == 0 ? "AUDIO" : "VIDEO";
                // The detail is AUDIO when aParam1 is 0 and VIDEO for any other value.
                reportError(aEventID, aParam1, aObj, true, errCode, ytMedia, output, yBoraPlugin);
            }
            break;
        }
        case VO_OSMP_SRC_CB_BA_HAPPENED: {
            // This event carries the new bitrate in aParam1, while the adaptive-info bitrate
            // change below carries it in aParam2.
            owner.onBitrateChange(aParam1);
            break;
        }
        case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO: {
            // aParam1 selects the info sub-event. When aObj is a VOOSMPChunkInfo it supplies the
            // chunk type (0 audio, anything else video), URL and start time; without it, type
            // defaults to 1 and the chunk counts as video.
            VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT adaptiveInfo = VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(aParam1);
            long streamTime = 0;
            int type;
            String data;
            long startTime;
            if (aObj != null && aObj instanceof VOOSMPChunkInfo) {
                VOOSMPChunkInfo chunkInfo = (VOOSMPChunkInfo) aObj;
                type = chunkInfo.getType();
                data = chunkInfo.getURL();
                // streamTime is the start time divided by the time scale, for example 900000 /
                // 90000 = 10. A zero or negative value in either leaves both streamTime and
                // startTime at 0.
                if (chunkInfo.getStartTime() > 0 && chunkInfo.getTimeScale() > 0) {
                    startTime = chunkInfo.getStartTime();
                    streamTime = startTime / chunkInfo.getTimeScale();
                } else {
                    startTime = 0;
                }
            } else {
                data = "";
                startTime = 0;
                type = 1;
            }

            switch (adaptiveInfo) {

            case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE: {
                String logMessage = "VO Event " + adaptiveInfo.name() + " " + aParam2;
                // Forwarded to the buffering listener and YouBora through onBitrateChange.
                owner.onBitrateChange(aParam2);
                break;
            }
            case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_BEGINDOWNLOAD: {
                String chunkMessage = new StringBuilder("VO Event ").append(adaptiveInfo.name()).append("(").append(streamTime).append(")-").append(type == 0 ? "audio" : "video").toString();
                String logMessage = String.valueOf("VO Event " + adaptiveInfo.name() + " (" + data + ")");
                logMessage.substring(0, Math.min(200, logMessage.length() > 0 ? logMessage.length() - 1 : 0));
                break;
            }
            case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK: {
                String startTimeMessage = "Chunk-StartTime seconds=" + (startTime / 1000) + " (" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(startTime)) + ")";

                String chunkMessage = new StringBuilder("VO Event ").append(adaptiveInfo.name()).append("(").append(streamTime).append(")-").append(type == 0 ? "audio" : "video").toString();

                int i1 = 0;
                if (data.length() > 0) {
                    i1 = data.length() - 1;
                }
                String logMessage = "VO Event " + adaptiveInfo.name() + " (" + data.substring(0, Math.min(50, i1)) + ")";

                try {
                    if (owner.player != null) {
                        String selectionMessage = "[mediaPlayerOnChunkDownloadOk] Selected Video index=" + owner.player.getCurrentSelection().getVideoIndex()
                                + " bufferDuration=" + owner.player.getValidBufferDuration()
                                + " Playing Video index=" + owner.player.getPlayingAsset().getVideoIndex();
                    }
                } catch (Exception e) {
                    String errorMessage = "[mediaPlayerOnChunkDownloadOk]" + e.getMessage();
                }

                // A good chunk resets the counter for its stream type, so the limit in the warning
                // handler counts only warnings since the last successful chunk.
                if (type == 0) {
                    owner.setAudioChunkAttempts(0);
                } else {
                    owner.setVideoChunkAttempts(0);
                }
                break;
            }
            case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_LIVESEEKABLE:
                if (owner.bufferingCallback != null && owner.bufferingCallback.get() != null) {
                    // Forwarded to the buffering listener when it is still set.
                    owner.bufferingCallback.get().onLiveSeekable();
                }
                break;
            default:
                break;
            }
            break;
        }
        case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR: {
            VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT streamingError = VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.valueOf(aParam1);
            // With no network the error is a fatal network error. Otherwise a download-fail
            // sub-event is fatal and clears both counters, and every other sub-event is reported
            // as non-fatal.
            if (NetworkUtils.getNetworkType(context) == -1) {
                reportNetworkError(PlayerErrorCode.describeEvent(aEventID, aParam1, aObj), true, aEventID.name(), ytMedia, output, yBoraPlugin);
                break;
            }
            if (streamingError == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL) {
                owner.setVideoChunkAttempts(0);
                owner.setAudioChunkAttempts(0);
                reportError(aEventID, aParam1, aObj, true, streamingError.name(), ytMedia, output, yBoraPlugin);
            } else {
                reportError(aEventID, aParam1, aObj, false, streamingError.name(), ytMedia, output, yBoraPlugin);
            }
            break;
        }
        case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING: {
            String data = null;
            VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID eventId = VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING;
            // Stays 1 when no chunk info is attached, so such warnings count against the video
            // counter.
            int downloadType = 1;

            String logMessage = "VO Event " + eventId + " param1=" + VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(aParam1).name() + " " + aParam2;
            if (aObj instanceof VOOSMPChunkInfo) {
                VOOSMPChunkInfo chunkInfo = (VOOSMPChunkInfo) aObj;
                String chunkMessage = "Chunk info error code: " + chunkInfo.getErrorCode() + " | type: " + chunkInfo.getType();
                downloadType = chunkInfo.getType();
                data = chunkInfo.getURL();
            }

            if (VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(aParam1) == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR
                    || VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(aParam1) == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_PLAYLIST_DOWNLOADERROR) {

                // The limit test uses the counts read before this increment. Example: 15 video
                // warnings raise the count to 15, and the next warning of either type reads 15 and
                // is fatal. The audio limit works the same way with 10. Both counters are cleared
                // after the report.
                int audioAttempts = owner.audioChunkAttempts;
                int videoAttempts = owner.videoChunkAttempts;

                if (downloadType == 0) {
                    owner.setAudioChunkAttempts(audioAttempts + 1);
                } else {
                    owner.setVideoChunkAttempts(videoAttempts + 1);
                }

                if (videoAttempts >= 15 || audioAttempts >= 10) {
                    String errorMessage = eventId.name() + "." + VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(aParam1).name() + ": " + "Too many warnings for chunk downloads: video_attemps= " + videoAttempts + ", audio_attemps= " + audioAttempts + ", url=" + data;

                    if (NetworkUtils.getNetworkType(context) == -1) {
                        reportNetworkError(PlayerErrorCode.describeEvent(aEventID), true, aEventID.name(), ytMedia, output, yBoraPlugin);
                    } else {
                        reportError(aEventID, aParam1, aObj, true, errorMessage, ytMedia, output, yBoraPlugin);
                    }
                    owner.setVideoChunkAttempts(0);
                    owner.setAudioChunkAttempts(0);
                }
            }
            break;
        }
        default: {
            break;
        }
        }

        return nRet;
    }

    /**
     * aProperty must not be null. The track id is the engine index. Returns null for a video whose
     * description lacks "Video" and for audio whose codec is EAC3 in any case. order comes from a
     * numeric language suffix, else the bitrate, else the index.
     */
    public static Track parseTrack(VOCommonPlayerAssetSelection.VOOSMPAssetProperty aProperty, int index, TrackType type) {
        Track track = new Track();
        track.mediaType = type;
        track.id = index;

        int pos = index;

        int propertyCount = aProperty.getPropertyCount();
        for (int i = 0; i < propertyCount; i++) {
            String key = aProperty.getKey(i);

            if (key.equals("description")) {
                track.name = (String) aProperty.getValue(i);

                if (track.mediaType == TrackType.VIDEO) {
                    if (!track.name.contains("Video")) {
                        return null;
                    }
                }
            }
            else if (key.equals("language")) {
                track.language = (String) aProperty.getValue(i);

                if (track.language != null) {
                    // A language like "en-US" is reduced to "en"
                    String[] splitLanguage = track.language.split("-");
                    track.language = splitLanguage[0].toLowerCase();

                    // Retrieve position in list in case the bitrate does not exist
                    if (splitLanguage.length > 1) {
                        try {
                            // Example: "en-2" gives language "en" and order 2, while "en-US" fails
                            // to parse and pos stays at the index.
                            pos = Integer.valueOf(splitLanguage[splitLanguage.length - 1]);
                        } catch (NumberFormatException e) {
                            // Will take index by default
                        }
                    }
                }
            }
            else if (key.equals("codec")) {
                track.mimeType = (String) aProperty.getValue(i);
            }
            else if (key.equals("bitrate")) {
                try {
                    // Example: "800000 bps" becomes 800000; a value that is not a plain number,
                    // null included, leaves bitrate 0.
                    String aux = String.valueOf(aProperty.getValue(i)).replace(" bps", "");
                    track.bitrate = Integer.valueOf(aux);
                } catch (NumberFormatException e) {
                    track.bitrate = 0;
                }

                // If the position was not set, the bitrate is used
                if (pos == index && track.bitrate != 0) {
                    // Key order matters: a language suffix read after the bitrate replaces it, and
                    // a suffix equal to the index still lets a later bitrate win. Example: index
                    // 1, "es-1", then 3000000 bps gives order 3000000.
                    pos = track.bitrate;
                }
            }
        }

        // Exclude EAC3 Codecs if applicable
        if (track.mediaType == TrackType.AUDIO && track.mimeType != null && track.mimeType.equalsIgnoreCase("EAC3")) {
            return null;
        }

        // Set Track position
        track.order = pos;

        return track;
    }

    /**
     * Sorts in place and returns the same list. The first pass uses Track's natural order; the
     * second, stable pass moves tracks whose language is preferred to the front in preference
     * order, while unlisted languages keep their natural order at the end. Example: preference
     * "es|en" and tracks fr, en, es give es, en, fr.
     */
    private List<Track> sortTracks(List<Track> ids, Boolean isAudio) {
        if (ids.size() > 0) {
            Collections.sort(ids);

            final ArrayList<String> order = getPreferredLanguages(isAudio);

            Collections.sort(ids, new java.util.Comparator<Track>() {
                @Override
                public int compare(Track o1, Track o2) {
                    int p1;
                    if (order.indexOf(o1.language) == -1) {
                        // Unlisted languages, null included, take the list size and rank after
                        // every listed one; with an empty list all tracks compare equal and the
                        // first pass's order stays.
                        p1 = order.size();
                    } else {
                        p1 = order.indexOf(o1.language);
                    }

                    int p2;
                    if (order.indexOf(o2.language) == -1) {
                        p2 = order.size();
                    } else {
                        p2 = order.indexOf(o2.language);
                    }
                    return p1 - p2;
                }
            });
        }

        return ids;
    }

    /**
     * Returns an empty list when the relevant preference is unset. Example: "ES | en,Fr" has its
     * pipes turned into commas, is split and trimmed, and gives es, en, fr.
     */
    private ArrayList<String> getPreferredLanguages(boolean isAudio) {
        ArrayList<String> preferredLanguageArray = new ArrayList<String>();

        String[] audioLangs = null;
        if (isAudio && preferredAudioLanguages != null) {
            audioLangs = preferredAudioLanguages.replace("|", ",").split(",");
            for (int i = 0; i < audioLangs.length; i++) {
                audioLangs[i] = audioLangs[i].trim().toLowerCase();
            }
            preferredLanguageArray.addAll(Arrays.asList(audioLangs));
            return preferredLanguageArray;
        }

        if (!isAudio && preferredSubtitleLanguages != null) {
            audioLangs = preferredSubtitleLanguages.replace("|", ",").split(",");
            for (int i = 0; i < audioLangs.length; i++) {
                audioLangs[i] = audioLangs[i].trim().toLowerCase();
            }
            preferredLanguageArray.addAll(Arrays.asList(audioLangs));
            return preferredLanguageArray;
        }

        return preferredLanguageArray;
    }

    /**
     * This is to report VisualOnPlayer has been opening the content
     */
    private void notifyOpening() {
        // Skipped when no reporter is set or it was collected.
        if (playerCallback != null && playerCallback.get() != null) {
            playerCallback.get().onOpening();
        }
    }

    /**
     * Registers the content on YouBora
     */
    private void initYoubora() {
        // drmConfig must already be set by initialize, because its customData is passed. options
        // is the same object the caller gave initialize, so its URL and content id change here;
        // the content id is looked up by the URL's hashCode.
        if (dataSource != null && youboraOptions != null) {
            DrmMetadata options = youboraOptions;
            options.mediaUrl = dataSource;
            // Cleared first, so without a contentIds map it stays empty instead of keeping the
            // previous source's id.
            options.contentId = "";
            if (options.contentIds != null) {
                youboraOptions.contentId = youboraOptions.contentIds.get(dataSource.hashCode());
            }
            youboraPlugin.initialize(player, ContentType.LIVE.equals(streamType), drmConfig.customData, youboraOptions);
        }
    }

    private void reportPlayerError(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID aEventID, int errCode, String detailError) {
        // A fatal report for the current source through this instance's reporter and plugin;
        // prepare uses it when open fails synchronously.
        reportError(aEventID, errCode, null, true, detailError, dataSource, (playerCallback != null ? playerCallback.get() : null), youboraPlugin);
    }

    private void onBitrateChange(int newBitrate) {
        // Sends the new bitrate to the buffering listener and to YouBora.
        if (bufferingCallback != null && bufferingCallback.get() != null) {
            bufferingCallback.get().onBitrateChange(newBitrate);
        }
        if (youboraPlugin != null) {
            youboraPlugin.setBitrate(newBitrate);
        }
    }

    /**
     * This is to report Network error to YouBora
     * @param errorCode
     * @param isFatal
     * @param detailError
     * @param media
     */
    private static void reportNetworkError(final String errorCode, final boolean isFatal, final String detailError, String media, ErrorReporter output, YouboraPlugin yBoraPlugin) {
        // Unlike reportError, every network error goes to YouBora whatever isFatal says, titled
        // with NO_ACTIVE_NETWORK plus the detail. The reporter receives NETWORK_ERROR with the raw
        // detail rather than the title.
        ErrorType type = ErrorType.NETWORK_ERROR;

        //---------------------------------------------------------------------------
        if (yBoraPlugin != null) {
            String errorTitle = type + "-" + PlayerErrorCode.NO_ACTIVE_NETWORK.name();
            // Just in case we have a different message, and it's not the same as eventName
            if (detailError != null && !detailError.trim().isEmpty() && !errorTitle.contains(detailError)) {
                errorTitle += " - " + detailError;
            }
            String errorMessage = type.code + "|" + errorCode;
            String errorDetail = errorTitle;
            yBoraPlugin.reportError(errorTitle, errorMessage, errorDetail);
        }

        if (output != null) {
            output.onError(type, errorCode, media, isFatal, detailError);
        }
    }

    @Override
    public final void onPlaybackStarted() {
        if (youboraPlugin != null) {
            youboraPlugin.adStart();
        }
    }

    @Override
    public final void onPlaybackPaused() {
        if (youboraPlugin != null) {
            youboraPlugin.adEnd();
        }
    }

    @Override
    public final void onPlaybackEnded() {
        if (youboraPlugin != null) {
            youboraPlugin.ignoreStart();
        }
    }

    @Override
    public final void onPlaybackError() {
        if (youboraPlugin != null) {
            youboraPlugin.ignoreEnd();
        }
    }

    private void setAudioChunkAttempts(int attempts) {
        this.audioChunkAttempts = attempts;
    }

    private void setVideoChunkAttempts(int attempts) {
        this.videoChunkAttempts = attempts;
    }

    /**
     * A non-static inner class, so it can read the outer fields. Each event resolves the weak
     * references at that moment and passes the outer instance as owner.
     */
    public class PlayerEventListener implements VOCommonPlayerListener {
        private final String tag = PlayerEventListener.class.getSimpleName();

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID aEventID, int aParam1, int aParam2, Object aObj) {
            return handleVoEvent(aEventID, aParam1, aParam2, aObj,
                    dataSource,
                    playerCallback != null ? playerCallback.get() : null,
                    youboraPlugin,
                    appContext != null ? appContext.get() : null,
                    VisualOnPlayer.this);
        }

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID aEventID, int aParam1, int aParam2, Object aObj) {
            // Sync events are not handled and always answer ERR_NONE.
            String logTag = "VO Sync Event : " + aEventID.name();
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    }
}
