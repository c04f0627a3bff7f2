package com.melvero.mca.go.player.fragments.vod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import cl.movistarplay.R;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.melvero.mca.player.analytics.YouboraData;
import com.melvero.mca.player.core.PlayerListener;
import com.melvero.mca.player.core.VideoPlayer;
import com.melvero.mca.player.core.drm.DrmStatus;
import com.melvero.mca.player.model.Track;
import com.melvero.mca.player.model.type.ErrorType;
import com.melvero.mca.player.model.type.MediaKind;
import com.melvero.mca.player.model.type.TrackType;
import com.melvero.mca.player.util.NetworkUtils;
import com.melvero.mca.go.analytics.events.AnalyticsEventType;
import com.melvero.mca.go.analytics.events.DialogEvent;
import com.melvero.mca.go.analytics.tracker.AnalyticsTracker;
import com.melvero.mca.go.cast.CastManager;
import com.melvero.mca.go.cast.CastMediaHelper;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.config.AppHelper;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.dialogs.ErrorDialog;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.popover.items.ActionItem;
import com.melvero.mca.go.common.widgets.popover.types.ActionItemType;
import com.melvero.mca.go.mycontents.manager.MyContentsManager;
import com.melvero.mca.go.player.config.PlayerConfig;
import com.melvero.mca.go.player.config.PlayerHelper;
import com.melvero.mca.go.player.fragments.BasePlayerFragment;
import com.melvero.mca.go.player.messaging.events.PlayerUiEvent;
import com.melvero.mca.go.player.messaging.events.SystemUiEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastAudiosReceivedEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastBufferingEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastDisconnectEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastIdleEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastPausedEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastPlayingEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastProgressEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastReadyEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastSubtitlesReceivedEvent;
import com.melvero.mca.go.player.messaging.events.cast.CastVolumeChangedEvent;
import com.melvero.mca.go.player.messaging.events.controls.AudioSubtitlesButtonEvent;
import com.melvero.mca.go.player.messaging.events.controls.CloseButtonEvent;
import com.melvero.mca.go.player.messaging.events.controls.PlayButtonEvent;
import com.melvero.mca.go.player.messaging.events.controls.PlayerClickEvent;
import com.melvero.mca.go.player.messaging.events.controls.QualityButtonEvent;
import com.melvero.mca.go.player.messaging.events.controls.SeekBarEvent;
import com.melvero.mca.go.player.messaging.events.controls.StopButtonEvent;
import com.melvero.mca.go.player.messaging.events.controls.VolumeButtonEvent;
import com.melvero.mca.go.player.messaging.handlers.CastPlayerHelper;
import com.melvero.mca.go.player.models.PlayerContinuationExtras;
import com.melvero.mca.go.player.models.PlayerError;
import com.melvero.mca.go.player.support.CastTrackMapper;
import com.melvero.mca.go.player.support.ContentTypes;
import com.melvero.mca.go.player.support.LocalTrackMapper;
import com.melvero.mca.go.player.support.NetworkDialogListener;
import com.melvero.mca.go.player.support.ParentalPinListener;
import com.melvero.mca.go.player.support.PinDialogListener;
import com.melvero.mca.go.player.support.PlayerDialogs;
import com.melvero.mca.go.player.support.ResumeDialogListener;
import com.melvero.mca.go.player.ui.VoDPlayerView;
import com.melvero.mca.go.player.ui.modes.PlayerMode;
import com.melvero.mca.go.player.ui.modes.PlayerViewType;
import com.melvero.mca.go.preferences.network.PlayerPreferences;
import com.melvero.mca.go.storage.preferences.local.PreferenceStore;
import com.melvero.mca.go.tasks.TaskQueue;
import com.melvero.mca.go.ui.dialogs.DialogHelper;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.model.Language;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.model.Subtitle;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.config.LanguageOrder;
import com.melvero.mca.gvpclient.model.interfaces.Video;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.EventType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.network.requests.GvpRequest;
import com.melvero.mca.gvpclient.network.requests.media.MediaUrlsRequest;
import com.melvero.mca.gvpclient.network.requests.playback.HeartbeatRequest;
import com.melvero.mca.gvpclient.network.requests.playback.ResumeDataRequest;
import com.melvero.mca.gvpclient.network.requests.playback.ResumeTimeRequest;
import com.melvero.mca.gvpclient.network.requests.user.ParentalPinRequest;
import com.melvero.mca.gvpclient.network.requests.user.TagProductRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * One instance receives the local player callbacks and the results of the network, PIN,
 * parental-PIN-setup and resume dialogs, so every dialog passes this to PlayerDialogs. newInstance
 * marks the instance as retained, so these fields persist when the activity is recreated.
 */
public class VoDPlayerFragment extends BasePlayerFragment implements PlayerListener, NetworkDialogListener, PinDialogListener, ParentalPinListener, ResumeDialogListener
{

    static final String logTag = "VoDPlayerFragment";

    // Marks that no audio language has been chosen yet
    private static final String AUDIO_UNSET = null;

    // init arguments
    public ContentItem playableItem;

    /**
     * Set by setPlayableItem. For the first load both hold the same cover URI. buildCastMediaInfo
     * adds them as images 0 and 1, and onUpdatePlayerWithNewContent reads them back by those
     * positions.
     */
    private Uri coverUri, thumbUri;
    /**
     * Used only as analytics parameters. When the receiver switches content, both are replaced by
     * AnalyticsTracker.currentReference.
     */
    private String trackId, uxReference;

    /**
     * Player
     */
    protected VideoPlayer videoPlayer;
    /**
     * Assigned in onCreateView. Many methods below dereference it without a null check, so they
     * rely on the view having been created first.
     */
    VoDPlayerView playerView;
    /**
     * When true, play() and onNetworkChanged skip the wifi-only mobile-network warning. playLocal
     * also reports it as the remote-playback flag in the analytics payload.
     */
    protected boolean remoteFlag = false;
    /**
     * Set by a manual quality change in onQualityChanged. It makes startPlayback report
     * PLAYER_PLAY instead of a resume event, and onLicenseResult clears it again.
     */
    protected boolean drmFallback = false;
    /**
     * Media index last reported by onQualityChanged. Quality selection compares against it so it
     * does not reload the media that is already playing.
     */
    protected int qualityIndex;

    /**
     * Created in onCreateView. scheduleProgressUpdate tolerates null, but releasePlayer,
     * pausePlayback and onPause dereference it directly.
     */
    private Handler progressHandler;
    /**
     * Created lazily by getBackgroundHandler. Until then cancelPendingResume has nothing to cancel
     * and leaves resumePending untouched.
     */
    private Handler backgroundHandler;

    // Player status
    private boolean playing = true;
    /**
     * Selects which medias of playableItem are played (through getMedias/getMediaId). TRAILER
     * bypasses the user, PIN and resume checks throughout.
     */
    protected MediaType mediaType = MediaType.UNKNOWN;
    /**
     * Set by the play button to whether playback was inactive before the click. play() consumes it
     * once when the player is already prepared, starting playback and then clearing it.
     */
    private boolean playWhenReady;
    /**
     * True from scheduleResume until cancelPendingResume. onBufferingEnd checks it so a second
     * resume runnable is not posted while one is pending.
     */
    boolean resumePending;
    /**
     * Last AnalyticsEventType actually sent. shouldReportEvent uses it to suppress repeated play,
     * resume and stop events.
     */
    private AnalyticsEventType lastPlayerEvent = null;
    /**
     * Guarantees the watched tag is requested once per fragment instance, even though
     * updateProgress runs every second.
     */
    private boolean watchedTagSent = false;
    /**
     * Set by the close button so that onPause does not pause the player on the way out.
     */
    private boolean stopRequested = false;

    // Resume video
    int positionSeconds = -1;
    /**
     * Zero means the duration is not known yet. updateProgress then does nothing and getResumeTime
     * returns 0.
     */
    int durationSeconds = 0;
    /**
     * Set in the constructor. reportEventWithParams routes this event to trackRetry instead of
     * trackPlayerEvent, and the retry path of onClickPlayer reports it.
     */
    private EventType retryEvent = null;
    /**
     * This flag and audiosReceived gate applyCastTracks. Whichever of the two cast track events
     * arrives second triggers it.
     */
    private boolean subtitlesReceived = false;
    private boolean audiosReceived = false;

    /**
     * Becomes true once the start position is settled, either by the resume dialog or by starting
     * from the beginning. play() requests resume data while it is false, startPlayback seeks only
     * when it is true, and sendResumeHeartbeat needs it.
     */
    private boolean readyToPlay = false;

    // PIN
    int retryCount = 0;
    /**
     * Lets play() skip the PIN dialog. It is set optimistically in onPinEntered before the server
     * check, cleared by resetParentalPinChecked, and restored from continuation data.
     */
    boolean parentalPinChecked = false;
    /**
     * The last well-formed PIN entered. Together with isContinuation it lets play() skip the PIN
     * dialog after a cast session, and onPause saves it in the continuation data.
     */
    private String pin = null;

    // Continuation
    boolean isContinuation = false;

    // User
    User user;

    // Track Selection Dialog
    int subtitleId = -1000;
    /**
     * Null (AUDIO_UNSET) until a language is chosen. selectAudioLanguage then fills it with the
     * first available track, and the cast handlers apply it only when it is set.
     */
    String audioCode = AUDIO_UNSET;
    /**
     * Comma-separated languages, each of which may list alternatives separated by "|". It orders
     * local audio tracks and subtitles, and play() copies it into the new player.
     */
    protected LanguageOrder languageOrder;

    /**
     * Stays null when cast is disabled or no activity was attached at initCastManager time.
     * isCastConnected treats null as not connected.
     */
    private CastManager castManager;

    /**
     * Non-null only while a network dialog is shown. dismissNetworkDialog clears it and lets the
     * player resume.
     */
    private AlertDialog networkDialog;



    // Creates a new player fragment for the item to play
    public static VoDPlayerFragment newInstance(ContentItem playableItem, MediaType mediaType, String trackId, String uxReference)
    {
        VoDPlayerFragment fragment = new VoDPlayerFragment();

        // Store arguments
        Bundle args = new Bundle();
        // The keys written here must match the keys read in onActivityCreated, including the
        // "trackID" spelling. mediaType travels as its int value and is restored with
        // MediaType.fromInt.
        args.putSerializable("playableItem", playableItem);
        args.putInt("mediaType", mediaType.value());
        args.putString("trackID", trackId);
        args.putString("uxReference", uxReference);

        fragment.setArguments(args);
        // A retained fragment survives activity recreation, so onCreate is not rerun but
        // onCreateView and onActivityCreated are. This keeps the player and playback state on the
        // same object.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public VoDPlayerFragment()
    {
        // reportEventWithParams compares every event against this value, so it must be set before
        // any event is reported.
        retryEvent = AnalyticsEventType.BROWSE_RETRY_VOD_PLAY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Also called from onResume, so a manager is obtained even if the activity was not
        // available here.
        initCastManager();
    }

    /**
     * Lazy Cast manager initialization
     */
    private void initCastManager()
    {
        // Requires an attached activity and cast enabled in the app configuration. The null check
        // makes repeated calls harmless.
        if (getActivity() != null && AppHelper.getInstance().isCastEnabled(context) && castManager == null)
        {
            castManager = CastManager.getInstance();
        }
    }

    /**
     * Receiver state takes precedence over the local player while connected. The result is false
     * when neither exists.
     */
    private boolean isPlaybackActive()
    {
        if (isCastConnected())
        {
            return this.castManager.isPlaying();
        }
        if (this.videoPlayer != null)
        {
            return this.videoPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View playerView = inflater.inflate(R.layout.fragment_player_vod, container, false);

        this.playerView = (VoDPlayerView) playerView.findViewById(R.id.widget_player_view);
        this.playerView.init(getActivity(), PlayerViewType.VOD);

        // Because the handler is created only here, scheduleProgressUpdate is a no-op until the
        // view has been created.
        this.progressHandler = new Handler();

        setupPlayerView(this.playerView, container);

        return playerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);

        // Initialize "Playable Item"
        ContentItem playableItem = (ContentItem) getArguments().getSerializable("playableItem");

        // Initialize "Video Type"
        MediaType mediaType = MediaType.fromInt(getArguments().getInt("mediaType", MediaType.MOVIE.value()));

        // Stays null when the item or its cover URL is missing. The same URI is then passed as
        // both cover and thumbnail.
        Uri coverURI = null;

        if (playableItem != null && playableItem.getCoverImageUrl() != null)
        {
            coverURI = Uri.parse(playableItem.getCoverImageUrl());
        }

        String trackId = getArguments().getString("trackID");
        String uxReference = getArguments().getString("uxReference");

        // This runs again after activity recreation on the retained instance, so continuation data
        // is re-read each time.
        setPlayableItem(playableItem, mediaType, coverURI, coverURI, trackId, uxReference);
    }



    /**
     * Sets a new "Playable Item" and restores the continuation data stored for it, if any
     */
    private void setPlayableItem(ContentItem playableItem, MediaType mediaType, Uri coverUri, Uri thumbUri, String trackId, String uxReference)
    {
        // Store current playable item
        this.playableItem = playableItem;
        this.mediaType = mediaType;

        // ContinuationStore holds what onPause saved while the cast device was playing. The data
        // is used only when its content id equals this item's id.
        PlayerContinuationExtras lastPlayableItem = ContinuationStore.get();

        if (lastPlayableItem != null && lastPlayableItem.contentId == this.playableItem.id)
        {
            // Get continuation data
            pin = lastPlayableItem.pin;
            // The restored values replace the defaults, so the PIN state, resume position and
            // track choices carry over from the cast session.
            parentalPinChecked = lastPlayableItem.parentalPinChecked;
            positionSeconds = lastPlayableItem.position;
            audioCode = lastPlayableItem.audioCode;
            subtitleId = lastPlayableItem.subtitleId;

            // A continuation lets play() skip the PIN dialog when a PIN is stored, and lets
            // processResumeData skip the resume dialog.
            isContinuation = true;
        }
        else
        {
            // This playable item is not a continuation from the last playable item
            isContinuation = false;
        }

        this.coverUri = coverUri;
        this.thumbUri = thumbUri;
        this.trackId = trackId;
        this.uxReference = uxReference;
    }

    // play
    protected final void play()
    {
        final Activity activity = getActivity();

        // The branches below are checked in a fixed order: empty content, wifi-only on mobile,
        // missing user, first-time parental PIN setup, missing content details, PIN requirement,
        // then the actual start. Each branch that fires shows a dialog or starts an async request
        // and stops there.
        if (activity != null && this.playableItem != null)
        {
            // Initialize Player
            if (!isCastConnected() && videoPlayer == null)
            {
                // Created only for local playback and only if none exists. The retry path in
                // onClickPlayer sets the field to null to force a fresh player here.
                videoPlayer = new VideoPlayer(getActivity(),
                        this,
                        PlayerConfig.getMinBufferMs(),
                        PlayerConfig.getMaxBufferMs(),
                        PlayerConfig.getBufferForPlaybackMs(),
                        PlayerConfig.getBufferForRebufferMs(),
                        "exampletv");

                // Copied before any media is loaded so the player can use the preferred audio and
                // subtitle order when it chooses default tracks.
                LanguageOrder languageOrder = this.languageOrder;
                if (languageOrder != null)
                {
                    if (languageOrder.audio != null)
                        videoPlayer.audioLanguageOrder = languageOrder.audio;
                    if (languageOrder.subtitle != null)
                        videoPlayer.subtitleLanguageOrder = languageOrder.subtitle;
                }

                String segmentTimeoutAgent = PlayerConfig.getSegmentTimeoutAgent();
                PlayerConfig.getDashBufferForAnalytics();

                videoPlayer.configureBitrates(PlayerConfig.getInitialBitrate(), PlayerConfig.getMinBitrate(), PlayerConfig.getMaxBitrate());
            }
            // The id comes from the media list for the current media type. Negative values steer
            // the branches below away from the media-URL request.
            long contentId = this.playableItem.getMediaId(this.mediaType);

            if (contentId == -2L)
            {
                // Empty content
                showPlaybackError();
            }
            else if (NetworkUtils.isMobileNetwork(getActivity()) && !remoteFlag && PlayerPreferences.isWifiOnly(getActivity()))
            {
                // Network info warning
                showNetworkDialog();
            }
            else if (this.mediaType != MediaType.TRAILER && user == null)
            {
                // Request
                TaskQueue.with(getActivity()).enqueue(new UserRequestCallback(this));
            }
            else if (this.mediaType != MediaType.TRAILER && user.isFirstUse(PinType.PARENTALCONTROL) && !PreferenceStore.getBoolean(activity, "paytvsessionfile", "key_parental_pin_never_configured_asked"))
            {
                // Dialogs are not shown on a finishing activity. In that case play() simply ends
                // without starting anything.
                Activity currentActivity = getActivity();
                if (currentActivity != null && !currentActivity.isFinishing())
                {
                    // Show PIN dialog for first time
                    PlayerDialogs.showParentalPinSetupDialog(getActivity(), this);
                    this.reportEvent(DialogEvent.DIALOG_PIN_START);
                    pausePlayerForDialog();
                }
            }
            else if (this.playableItem.rating == null)
            {
                // Request
                GvpApi.withSession(getActivity(), new ContentDetailsSessionCallback(this));
            }
            else
            {
                // Any one of these skips the PIN: a continuation with a stored PIN, a trailer,
                // parental control off for the user, a content age below the user's minimum (for
                // example age 12 against a minimum of 16), or a PIN already checked. The TRAILER
                // test comes before the user tests, so trailers with no user loaded never
                // dereference it.
                if (((this.isContinuation && pin != null) ||
                        this.mediaType == MediaType.TRAILER ||
                        !user.isEnabled(PinType.PARENTALCONTROL) ||
                        this.playableItem.rating.age < this.user.minimumAgeRating ||
                        parentalPinChecked))
                {
                    // A local item with a valid content id always fetches fresh media URLs first,
                    // even if the player was created earlier.
                    if (!isCastConnected() && contentId >= 0L)
                    {
                        List<Media> medias = this.playableItem.getMedias(this.mediaType);
                        // Request
                        reportEvent(DialogEvent.GET_MEDIA_URL_START);
                        // The media list is captured now and handed to the callback, so the
                        // request and its result use the same medias.
                        GvpApi.withSession(getActivity(), new MediaUrlsSessionCallback(this, medias));
                    }
                    else if (!isCastConnected() && videoPlayer.prepared)
                    {
                        // A prepared player with playWhenReady set starts at its current position
                        // (the -1 skips the seek). Any older pending resume is cancelled before a
                        // new one is scheduled, so only one is queued.
                        if (playWhenReady)
                        {
                            playWhenReady = false;
                            scheduleProgressUpdate();
                            startPlayback(-1);
                            cancelPendingResume();
                            scheduleResume();
                        }
                        else
                        {
                            // Without playWhenReady the prepared player simply continues, and the
                            // progress ticks are restarted.
                            scheduleProgressUpdate();
                            videoPlayer.resume();
                        }
                    }
                    else if (!this.readyToPlay)
                    {
                        // The start position is still unknown, so resume data is fetched.
                        // processResumeData then either asks the user or starts from the
                        // beginning.
                        GvpApi.withSession(getActivity(), new ResumeDataSessionCallback(this));
                    }
                    else
                    {
                        // Start position settled: playLocal loads the medias or resumes the
                        // player.
                        GvpApi.withSession(getActivity(), new PlayLocalSessionCallback(this));
                    }
                }
                else
                {
                    // Reached when none of the bypass conditions hold. onPinEntered continues the
                    // flow after the user answers.
                    showPinDialog();
                }
            }
        }
        else
        {
            // Show error in UI
            showPlaybackError();
        }
    }


    private void sendResumeHeartbeat()
    {
        // getResumeTime returns 0 when the duration is unknown and -1 near the end, so neither
        // passes the offset test. For example, with an offset of 30, a position of 10 sends
        // nothing and a position of 600 sends a resume time.
        boolean needResume = getResumeTime() > PlayerConfig.getWatchedStartOffset();

        if (this.readyToPlay && this.mediaType != MediaType.TRAILER && needResume)
        {
            GvpApi.withSession(getActivity(), new ResumeTimeSessionCallback(this));
        }
    }


    private void applyCastTracks()
    {
        // When not casting, the stored subtitle and audio choices are applied to the local player.
        // The popover is rebuilt in both cases.
        if (!isCastConnected())
        {
            applySubtitleTrack(subtitleId);
            selectAudioLanguage(audioCode);
        }
        updateTrackPopover();
    }

    // Plays the content from its beginning
    final void startFromBeginning()
    {
        // Setting readyToPlay lets play() go past the resume-data request, and position 0 makes
        // startPlayback seek to the start.
        this.positionSeconds = 0;
        this.readyToPlay = true;
        play();
    }

    /**
     * Returns the language to store in audioCode. With no code, a cast session yields the
     * receiver's active language, and local playback selects and returns the first track of the
     * ordered, de-duplicated list. The result stays null if no tracks are available yet. With a
     * code, the matching track is selected and the input is returned unchanged, even when no track
     * matches.
     */
    private String selectAudioLanguage(String audioCode)
    {
        // AUDIO_UNSET is null, so this is a reference comparison with null.
        if (audioCode == AUDIO_UNSET)
        {
            if (isCastConnected())
            {
                audioCode = this.castManager.getActiveAudioLanguage();
            }
            else
            {
                if (this.videoPlayer != null && this.videoPlayer.tracksAvailable)
                {
                    List<Track> audioTracks = getLocalAudioTracks();
                    if (audioTracks != null)
                    {
                        // Pick the first audio track and bind it
                        for (Track audioTrack : audioTracks)
                        {
                            this.videoPlayer.selectAudioTrack(audioTrack.id);
                            audioCode = audioTrack.language;
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            if (isCastConnected())
            {
                this.castManager.selectAudio(audioCode);
            }
            else
            {
                if (this.videoPlayer != null && this.videoPlayer.tracksAvailable)
                {
                    List<Track> audioTracks = getLocalAudioTracks();
                    if (audioTracks != null)
                    {
                        for (Track audioTrack : audioTracks)
                        {
                            // An exact, case-sensitive match. The audio popover handler compares
                            // with equalsIgnoreCase instead.
                            if (audioTrack.language.equals(audioCode))
                            {
                                this.videoPlayer.selectAudioTrack(audioTrack.id);

                                break;
                            }
                        }
                    }
                }
            }
        }
        return audioCode;
    }

    final void resumePlayback()
    {
        // The playing flag and the button are updated before playback actually restarts, so the UI
        // shows playing at once.
        this.playing = true;
        this.playerView.setPlaying(this.playing);

        // Local playback always goes through the full play() gate chain. While casting, a paused
        // receiver is resumed, an unsettled start position goes back through play(), and otherwise
        // the media is loaded on the receiver.
        if (!isCastConnected())
        {
            play();
            return;
        }
        if (this.castManager.isPaused())
        {
            this.castManager.resume();
            return;
        }
        if (!this.readyToPlay)
        {
            play();
            return;
        }
        playOnCast();
    }


    // PIN
    private void showPinDialog()
    {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
        {
            // retryCount is passed so the dialog can reflect how many malformed attempts were
            // made.
            PlayerDialogs.showPinDialog(getActivity(), retryCount, this);

            reportEvent(DialogEvent.DIALOG_PIN_START);

            pausePlayerForDialog();
        }
    }


    @Override
    public final void onPinEntered(String pinCode)
    {
        // Only the format is checked here: exactly four digits. "1234" goes to the server check,
        // while "123" or "12a4" clears the flag, increments retryCount and reopens the dialog.
        if (pinCode.matches("^[0-9]{4}$"))
        {
            // Set before the server answers. resetParentalPinChecked exists to clear it again.
            parentalPinChecked = true;
            this.pin = pinCode;

            // Request
            GvpApi.withSession(getActivity(), new PinCheckSessionCallback(this, pinCode));
        }
        else
        {
            parentalPinChecked = false;
            retryCount++;
            showPinDialog();
        }
    }

    @Override
    public final void onPinDialogDismissed()
    {
        // Dismissing the dialog closes all dialogs and reports the end event without continuing
        // playback.
        dispatchEvent(DialogEvent.DIALOG_PIN_END);
    }

    private void dispatchEvent(EventType eventType)
    {
        // Every open dialog is closed, not only the one that finished.
        DialogHelper.dismissAll();
        reportEvent(eventType);
        pausePlayerForDialog();
    }



    protected final void reportEvent(EventType eventType)
    {
        // Plain events carry an empty parameter string and no debug information.
        reportEventWithParams(eventType, "", null);
    }


    final void pausePlayerForDialog()
    {
        // pauseForDialog is applied only to a local player. On the cast path this is a no-op.
        if (this.videoPlayer != null)
        {
            this.videoPlayer.pauseForDialog();
        }
    }

    private void reportEventWithParams(EventType eventType, String params, String debugInfo)
    {
        // Events are reported only for local playback with an attached activity, a player and an
        // item. Cast-specific events are sent directly through AnalyticsTracker.trackEvent by
        // their callers.
        if (!isCastConnected())
        {
            if (getActivity() != null && this.videoPlayer != null && this.playableItem != null)
            {
                if (shouldReportEvent(eventType))
                {
                    // The media id stays 0 until the player has chosen a media. Otherwise it is
                    // the id of the media at currentMediaIndex in the current type's list.
                    long mediaId = 0;

                    if (this.videoPlayer.currentMediaIndex >= 0)
                    {
                        mediaId = this.playableItem.getMedias(this.mediaType).get(this.videoPlayer.currentMediaIndex).getId();
                    }

                    // The position is the last stored value, updated by the progress ticks and by
                    // seeks, not queried from the player at this point.
                    long xPosition = positionSeconds;

                    if (eventType.equals(this.retryEvent))
                    {
                        AnalyticsTracker.trackRetry(getActivity(), this.playableItem, AnalyticsEventType.BROWSE_RETRY_VOD_PLAY);
                    }
                    else
                    {
                        AnalyticsTracker.trackPlayerEvent(getActivity(), params, this.playableItem, mediaId, xPosition, this.trackId, this.uxReference, eventType, debugInfo);
                    }

                    // Only AnalyticsEventType events update the deduplication state. DialogEvent
                    // reports never affect it.
                    if (eventType instanceof AnalyticsEventType)
                    {
                        this.lastPlayerEvent = (AnalyticsEventType) eventType;
                    }
                }
            }
        }
    }

    public final boolean isCastConnected()
    {
        return this.castManager != null && this.castManager.connected;
    }


    /**
     * Decides duplicates from lastPlayerEvent. PLAYER_PLAY passes only when nothing was sent yet
     * or the last event is an end state. PLAYER_RESUME also passes after a stop or pause.
     * PLAYER_STOP passes only when something was sent and it was not already a stop, so PAUSE,
     * STOP, STOP sends one stop. Every other event passes.
     */
    private boolean shouldReportEvent(EventType eventType)
    {
        if (eventType instanceof AnalyticsEventType)
        {
            switch ((AnalyticsEventType) eventType)
            {
                case PLAYER_PLAY:
                    return this.lastPlayerEvent == null || this.lastPlayerEvent.isEndState();
                case PLAYER_RESUME:
                    return this.lastPlayerEvent == null || this.lastPlayerEvent == AnalyticsEventType.PLAYER_STOP || this.lastPlayerEvent == AnalyticsEventType.PLAYER_PAUSE || this.lastPlayerEvent.isEndState();
                case PLAYER_STOP:
                    return this.lastPlayerEvent != null && this.lastPlayerEvent != AnalyticsEventType.PLAYER_STOP;
                default:
                    break;
            }
        }

        return true;
    }


    // RESUME
    @Override
    public final void onResumeDialogFinished()
    {
        // processResumeData has already stored the resume position, so play() can now pass the
        // resume-data step.
        this.readyToPlay = true;
        resumePlayback();
        reportEvent(DialogEvent.DIALOG_RESUME_END);
        pausePlayerForDialog();
    }

    @Override
    public final void onResumeFromStart()
    {
        // Starting over clears the stored resume position before the heartbeat, so the server is
        // not given the old position.
        this.positionSeconds = 0;
        this.readyToPlay = true;
        sendResumeHeartbeat();
        resumePlayback();
        reportEvent(DialogEvent.DIALOG_RESUME_END);
        pausePlayerForDialog();
    }

    @Override
    public final void onResumeDialogCancelled()
    {
        dispatchEvent(DialogEvent.DIALOG_RESUME_END);
    }


    @Override
    public final void onParentalPinAccepted()
    {
        // Marks the parental PIN as configured and then re-enters the playback flow.
        PlayerHelper.setParentalPinConfigured(getActivity(), true);
        resumePlayback();
        reportEvent(DialogEvent.DIALOG_PIN_END);
        pausePlayerForDialog();
    }

    @Override
    public final void onParentalPinCancelled()
    {
        dispatchEvent(DialogEvent.DIALOG_PIN_END);
    }

    private void startPlayback(int startSeconds)
    {
        // The player starts before the seek is issued, and the seek takes milliseconds:
        // startSeconds 95 becomes 95000.
        this.videoPlayer.start();

        // When playback starts, seek to the requested position if needed
        if (this.readyToPlay && startSeconds >= 0)
        {
            this.videoPlayer.seekTo(startSeconds * 1000L);
        }

        // A positive stored position is reported as a resume, or as the cast resume event when
        // connected, unless a manual quality change set drmFallback. Everything else counts as a
        // fresh play.
        if (this.positionSeconds > 0 && !this.drmFallback)
        {
            AnalyticsEventType eventType = AnalyticsEventType.PLAYER_RESUME;

            if (this.isCastConnected())
            {
                eventType = AnalyticsEventType.BROWSE_CHROMECAST_PLAYER_RESUME;
            }

            reportEvent(eventType);
        }
        else
        {
            reportEvent(AnalyticsEventType.PLAYER_PLAY);
        }
    }


    private void tagProduct(long productId, ProductType productType, TagType tagType, Object value)
    {
        // Each tag is sent as its own session-wrapped request and does not block playback.
        GvpApi.withSession(getActivity(), new TagProductSessionCallback(this, productId, productType, tagType, value));
    }

    private void updateProgress(int xPosition)
    {
        // Ignored while the duration is unknown or the position is negative.
        if (this.durationSeconds > 0 && xPosition >= 0)
        {
            // Anything more than 2 seconds before the end counts as progress. For example, with a
            // duration of 3600, position 3597 (3 left) updates the bar, and 3598 (2 left) takes
            // the end branch.
            if (durationSeconds - xPosition > 2L)
            {
                this.playerView.setProgress(durationSeconds, xPosition);

                // Tag movie as watched
                if (xPosition > PlayerConfig.getWatchedStartOffset() &&
                        !this.watchedTagSent &&
                        this.mediaType == MediaType.MOVIE)
                {

                    // Only movies are tagged as watched, and only once the position passes the
                    // watched start offset. The flag is set immediately so later ticks do not
                    // repeat the request.
                    tagProduct(this.playableItem.id, ProductType.MOVIE, TagType.WATCHED, Boolean.TRUE);
                    this.watchedTagSent = true;

                    // Tag episodes as followed
                    if (this.playableItem.movieType == MovieType.EPISODE)
                    {
                        // An episode also tags its series as followed.
                        tagProduct(this.playableItem.serieId, ProductType.SERIE, TagType.FOLLOW, Boolean.TRUE);
                    }
                }
            }
            else
            {
                // The end branch runs on every tick near the end. For local playback
                // shouldReportEvent drops the repeated stops, and the dialogs are closed each
                // time.
                AnalyticsEventType eventType = AnalyticsEventType.PLAYER_STOP;

                if (this.isCastConnected())
                {
                    eventType = AnalyticsEventType.BROWSE_CHROMECAST_PLAYER_STOP;
                }
                reportEvent(eventType);

                // Close dialogs when the playback has finished
                DialogHelper.dismissAll();
            }
        }
    }


    // Toggles playback when the "PLAY/PAUSE" button is clicked.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPlayButtonEvent(PlayButtonEvent event)
    {
        if (!isCastConnected())
        {
            resetControlsTimeout();
        }


        // Computed from the state before toggling. It records whether the click resumes (true) or
        // pauses (false).
        this.playWhenReady = !isPlaybackActive();

        if (isPlaybackActive())
        {
            // Pause playback when playing
            pausePlayback();
        }
        else
        {
            resumePlayback();
        }

        // Analytics follows the toggle direction. Cast events bypass reportEvent because
        // reportEventWithParams ignores events while casting.
        if (!this.playWhenReady)
        {
            AnalyticsEventType eventType = AnalyticsEventType.PLAYER_PAUSE;
            if (isCastConnected())
            {
                AnalyticsTracker.trackEvent(getActivity().getApplicationContext(), AnalyticsEventType.BROWSE_CHROMECAST_PLAYER_PAUSE);
            }
            else
            {
                reportEvent(eventType);
            }
        }
        else
        {
            AnalyticsEventType eventType = AnalyticsEventType.PLAYER_RESUME;
            if (isCastConnected())
            {
                AnalyticsTracker.trackEvent(getActivity().getApplicationContext(), AnalyticsEventType.BROWSE_CHROMECAST_PLAYER_RESUME);
            }
            else
            {
                reportEvent(eventType);
            }
        }
    }

    /**
     * Raised when user action dispatches the STOP event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickStopButtonEvent(StopButtonEvent event)
    {
        // Disconnect From Google Cast
        if (this.castManager != null)
        {
            // Stop ends the cast session before the local stop is reported.
            this.castManager.disconnect();
        }

        // Stop playback from Stop button touch
        stopPlayback();

        Activity activity = getActivity();

        if (activity != null)
        {
            // The cast stop event is tracked whenever an activity is attached, whether or not a
            // session was active.
            AnalyticsTracker.trackEvent(activity.getApplicationContext(), AnalyticsEventType.BROWSE_CHROMECAST_PLAYER_STOP);
        }
    }

    /**
     * Reports the STOP event and closes the open dialogs
     */
    private void stopPlayback()
    {
        reportEvent(AnalyticsEventType.PLAYER_STOP);
        try
        {
            // Dialog dismissal can fail while the activity is going away. The failure is ignored
            // so stopping is not interrupted.
            DialogHelper.dismissAll();
        }
        catch (Exception e)
        {
            // Dialogs may already be gone
        }
    }


    /**
     * Shows the volume UI for the current stream
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickVolumeButtonEvent(VolumeButtonEvent event)
    {
        AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        if (isCastConnected())
        {
            // ADJUST_SAME with FLAG_SHOW_UI only shows the system volume panel for the suggested
            // stream, without changing the level.
            audioManager.adjustSuggestedStreamVolume(
                    AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE,
                    AudioManager.FLAG_SHOW_UI);
        }
        else
        {
            // Writing back the current music-stream volume with FLAG_SHOW_UI likewise shows the
            // panel without changing the level.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Raised when the user selects a quality
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickQualityActionItemEvent(QualityButtonEvent event)
    {
        if (this.videoPlayer != null && event != null)
        {
            setQualityLabel(event.label);

            List<Media> mediaList = this.getMediaList();

            int selectedMediaId = event.mediaId;

            for (int i = 0; i < mediaList.size(); i++)
            {
                // Matches the chosen media id in the current list and reloads it unless it is
                // already current and playing. The loop does not stop at the first match.
                if (((Video) mediaList.get(i)).getId() == selectedMediaId && (this.qualityIndex != i || !this.videoPlayer.isPlaying()))
                {
                    showLoading();

                    // Request playback to player
                    this.videoPlayer.selectMedia(i);
                }
            }

        }
    }


    final List<Media> getMediaList()
    {
        // Returns an empty list when no item is set, so callers can iterate without a null check.
        List<Media> mediaList = new ArrayList<>();

        if (this.playableItem != null)
        {
            mediaList = this.playableItem.getMedias(this.mediaType);
        }

        return mediaList;
    }


    /**
     * Raised when the user moves the SeekBar
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeekBarNewPosition(SeekBarEvent event)
    {
        if (event == null)
        {
            return;
        }
        try
        {
            // Final seek position
            int finalPosition = event.position;

            int duration;

            if (isCastConnected())
            {
                // The duration is taken in whole seconds minus 2. For example, a 600000 ms stream
                // gives 598, and a request for 650 is clamped to 598.
                duration = (int) (Math.round(this.castManager.castSession.getRemoteMediaClient().getStreamDuration() / 1000L) - 2L);
            }
            else
            {
                // Same clamp for the local player, using its reported duration.
                duration = (int) (Math.round(this.videoPlayer.getDuration() / 1000L) - 2L);
            }

            // Never seek beyond two seconds before the end of the stream
            finalPosition = (finalPosition < duration) ? finalPosition : duration;

            resetControlsTimeout();

            scheduleProgressUpdate();

            if (!isCastConnected())
            {
                // Seeks take milliseconds, so position 120 is sent as 120000.
                this.videoPlayer.seekTo(finalPosition * 1000L);
            }

            else
            {
                // Same millisecond conversion for the receiver.
                this.castManager.seek((long) ((int) (finalPosition * 1000L)));
            }

            // Store the current position
            positionSeconds = finalPosition;
        }
        catch (Exception e)
        {
            // Any exception while reading durations or seeking, such as a missing player or cast
            // session, is reported with the seek-bar error code in hex, and playback is stopped.
            int errorCode = PlayerError.SEEKBAR_ERROR.code;

            // Report UI event
            reportEventWithHexCode(AnalyticsEventType.PLAYER_ERROR_ANDROID_SYSTEM, errorCode, null);

            // Show generic error toast
            showPlaybackError();
        }
    }


    /**
     * Schedules a job to update the player progress, if needed
     */
    final void scheduleProgressUpdate()
    {
        if (this.progressHandler == null)
        {
            return;
        }
        // Removing before posting keeps at most one pending progress tick.
        this.progressHandler.removeCallbacks(this.progressRunnable);

        // The player position is updated by a timed message to minimise the performance impact of processing progress update events.
        this.progressHandler.postDelayed(this.progressRunnable, 1000L);
    }

    /**
     * A single instance is kept so removeCallbacks can find the posted runnable.
     */
    private final Runnable progressRunnable = new ProgressUpdateRunnable(this);



    /**
     * Stops the player and displays the playback error
     */
    final void showPlaybackError()
    {
        // The player is stopped before the message, so the error leaves nothing playing.
        this.releasePlayer();
        this.showErrorToast(R.string.player_error_playback);
    }

    /**
     * Stops playback in the player
     */
    final void releasePlayer()
    {

        // Stops the player without releasing it. Releasing is done separately by detachPlayer.
        if (this.videoPlayer != null)
        {
            this.videoPlayer.stop();
        }
        // Drops every pending message on the progress handler, not only the progress runnable.
        this.progressHandler.removeCallbacksAndMessages(null);
        this.playing = false;
        this.playerView.setPlaying(this.playing);
    }

    private void showErrorToast(int errorId)
    {
        // The message is shown only while the fragment is attached and has an activity.
        if (getActivity() != null && isAdded())
        {
            showErrorMessage(getActivity().getResources().getString(errorId));
        }
    }









    protected final void cancelPendingResume()
    {
        // resumePending is cleared only when the handler exists. Before getBackgroundHandler has
        // run there is nothing to cancel.
        if (this.backgroundHandler != null)
        {
            this.backgroundHandler.removeCallbacks(this.resumeRunnable);
            this.resumePending = false;
        }
    }


    /**
     * Audio or subtitles action item clicked
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickAudioSubtitlesActionItemEvent(AudioSubtitlesButtonEvent event)
    {
        if (event == null)
        {
            return;
        }

        // Select subtitles track
        if (event.actionItem.type == ActionItemType.SUBTITLE)
        {
            // Item ids are narrowed to int here and compared with the stored subtitleId, so
            // choosing the current subtitle again does nothing.
            int selectedSubtitlesId = (int) event.actionItem.id;

            if (selectedSubtitlesId != subtitleId)
            {
                subtitleId = selectedSubtitlesId;
                // The chosen id is applied immediately, to the local player or the receiver,
                // through applySubtitleTrack.
                applySubtitleTrack(subtitleId);

                long contentId = this.playableItem.id;

                long mediaId = 0;
                if (this.videoPlayer != null)
                {
                    // As in reportEventWithParams, the media id stays 0 until the player has a
                    // current media.
                    if (this.videoPlayer.currentMediaIndex >= 0)
                        mediaId = this.playableItem.getMedias(this.mediaType).get(this.videoPlayer.currentMediaIndex).getId();
                    // Subtitle changes are tracked only when a local player exists.
                    AnalyticsTracker.trackSubtitleChange(getActivity().getApplicationContext(), selectedSubtitlesId, contentId, mediaId, this.trackId, this.uxReference);
                }

            }
        }
        else if (event.actionItem.type == ActionItemType.AUDIO)
        {
            // The language is compared case-insensitively, so choosing the active language again
            // does nothing.
            if (!event.actionItem.value.equalsIgnoreCase(audioCode))
            {
                if (event.actionItem != null)
                {
                    audioCode = event.actionItem.value;

                    // Negative ids are passed to the receiver as a language code but are never
                    // selected on the local player.
                    int selectedAudioId = (int) event.actionItem.id;

                    if (isCastConnected())
                    {
                        this.castManager.selectAudio(audioCode);
                    }
                    else if (this.videoPlayer != null && this.videoPlayer.tracksAvailable && selectedAudioId >= 0)
                    {
                        this.videoPlayer.selectAudioTrack(selectedAudioId);
                    }
                }
                else
                {
                    audioCode = null;
                }

                // For analytics, the chosen id is looked up in the player's full audio track list,
                // not the de-duplicated one, and that track's language is reported.
                int selectedAudioId = (int) event.actionItem.id;
                if (this.videoPlayer != null)
                {
                    List<Track> audioTracks = this.videoPlayer.getAudioTracks();
                    if (audioTracks != null)
                    {
                        for (Track audioTrack : audioTracks)
                        {
                            if (audioTrack.id == selectedAudioId)
                            {
                                String audioCode = audioTrack.language;
                                long contentId = this.playableItem.id;

                                long mediaId = 0;
                                if (this.videoPlayer != null)
                                {
                                    if (this.videoPlayer.currentMediaIndex >= 0)
                                        mediaId = this.playableItem.getMedias(this.mediaType).get(this.videoPlayer.currentMediaIndex).getId();
                                    AnalyticsTracker.trackAudioChange(getActivity().getApplicationContext(), audioCode, contentId, mediaId, this.trackId, this.uxReference);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    private int applySubtitleTrack(int trackId)
    {
        int selectedTrackId = trackId;

        // -1000 means no choice yet. For local playback it becomes the first subtitle of the item.
        // On cast it stays -1000 and nothing is applied.
        if (selectedTrackId == -1000 && !isCastConnected())
        {
            // Use the default track
            selectedTrackId = getDefaultSubtitleId();
        }

        // -1 turns subtitles off. Any other id is looked up by id in the item's subtitles.
        if (selectedTrackId != -1000)
        {
            // Local tracks must be available. Otherwise nothing is applied now, but the id is
            // still returned so the caller can keep it for later.
            if (this.videoPlayer != null && this.videoPlayer.tracksAvailable)
            {
                if (selectedTrackId == -1)
                {
                    // Disabled subtitles
                    this.videoPlayer.selectSubtitleTrack(-1);
                }
                else
                {
                    // Subtitles with a URL are loaded as external files, using their position in
                    // the list. The others are selected as embedded tracks by id.
                    if (this.playableItem != null && this.playableItem.subtitles != null)
                    {
                        for (Subtitle subtitle : this.playableItem.subtitles)
                        {
                            // Apply subtitles
                            if (subtitle.id == selectedTrackId)
                            {
                                String url = subtitle.url;
                                if (url != null)
                                {
                                    this.videoPlayer.loadExternalSubtitle(url, this.playableItem.subtitles.indexOf(subtitle));
                                }
                                else
                                {
                                    this.videoPlayer.selectSubtitleTrack((int) subtitle.id);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            else if (isCastConnected())
            {
                this.castManager.selectSubtitle(selectedTrackId);
            }
        }
        // Clears any subtitle text still on screen when subtitles are turned off.
        if (selectedTrackId == -1)
        {
            this.playerView.setSubtitleText("");
        }
        return selectedTrackId;
    }


    private int getDefaultSubtitleId()
    {
        // -1000 is kept when the item has no subtitles, so applySubtitleTrack leaves the tracks
        // untouched.
        int defaultValue = -1000;

        if (this.playableItem != null && this.playableItem.subtitles != null && this.playableItem.subtitles.size() > 0)
        {
            // The first entry wins. For subtitles with ids 7 and 9, the default is 7.
            defaultValue = (int) this.playableItem.subtitles.get(0).id;
        }

        return defaultValue;
    }

    /**
     * Raised when the user requests to close the player window
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickCloseButtonEvent(CloseButtonEvent event)
    {
        // Stop playback from Close button touch
        this.stopRequested = true;
        // The flag makes onPause skip pausing the player while the screen closes.
        stopPlayback();
    }


    final void scheduleResume()
    {
        // The flag is set before posting, and the runnable is posted with no delay.
        this.resumePending = true;
        getBackgroundHandler().post(this.resumeRunnable);
    }

    /**
     * A single instance is kept so cancelPendingResume can remove it from the handler.
     */
    final Runnable resumeRunnable = new PendingResumeRunnable(this);


    protected final void notifyResume()
    {
        // Trailers never notify resume to the server.
        if (this.mediaType != MediaType.TRAILER)
        {
            GvpApi.withSession(getActivity(), new NotifyResumeSessionCallback(this));
        }
    }


    final Handler getBackgroundHandler()
    {
        if (this.backgroundHandler == null)
        {
            // Created on first use and bound to the calling thread's looper, so the first call
            // decides where resume runnables run.
            this.backgroundHandler = new Handler();
        }
        return this.backgroundHandler;
    }



    protected final void reportEventWithHexCode(EventType eventType, int errorCode, String debugInfo)
    {
        // Error codes are sent as hexadecimal text. For example, 255 becomes "ff".
        reportEventWithParams(eventType, String.valueOf(Integer.toHexString(errorCode)), debugInfo);
    }


    /**
     * Audio tracks received from the cast receiver
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastAudiosReceived(CastAudiosReceivedEvent event)
    {
        if (event == null)
        {
            return;
        }

        // A language chosen before or during the session is applied as soon as the receiver
        // reports its audio tracks.
        if (audioCode != AUDIO_UNSET)
        {
            this.castManager.selectAudio(audioCode);
        }

        this.audiosReceived = true;
        // Tracks are applied only once both audio and subtitle lists have arrived.
        if (this.subtitlesReceived)
        {
            applyCastTracks();
        }
    }


    /**
     * Subtitle tracks received from the cast receiver
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastSubtitlesReceived(CastSubtitlesReceivedEvent event)
    {
        if (event == null)
        {
            return;
        }
        int subtitleIndex = subtitleId;

        // A stored subtitle is selected by id. With no choice, index 0 is selected, which
        // updateTrackPopover maps to subtitleId -1 (off).
        if (subtitleIndex != -1000)
            this.castManager.selectSubtitle(subtitleIndex);
        else
            this.castManager.selectSubtitleIndex(0);

        this.subtitlesReceived = true;
        if (this.audiosReceived)
        {
            applyCastTracks();
        }
    }


    /**
     * Raised when the Cast receiver is ready to play
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastReady(CastReadyEvent event)
    {
        if (event == null)
        {
            return;
        }

        // The receiver is ready, so the current item is loaded there at the stored position.
        playOnCast();
    }


    final void playOnCast()
    {
        MediaInfo mediaInfo = buildCastMediaInfo();

        // The preparing state is shown until the receiver reports back through the cast events.
        this.playerView.showPreparing();

        // The stored audio, subtitle and trailer choices go to the receiver as custom data.
        // onUpdatePlayerWithNewContent reads an "isTrailer" boolean from the receiver's custom
        // data to restore the media type.
        JSONObject customData = CastMediaHelper.buildCustomData(this.audioCode, this.subtitleId, this.mediaType == MediaType.TRAILER);
        // The position is sent in milliseconds. For example, 120 seconds becomes 120000.
        this.castManager.load(mediaInfo, (int) (positionSeconds * 1000L), customData);
    }


    /**
     * Builds the media information of the "Playable Item" to be played on CHROMECAST
     */
    private MediaInfo buildCastMediaInfo()
    {
        // Builds a buffered movie-type MediaInfo whose content id is the item id as a string.
        // onUpdatePlayerWithNewContent parses that string back into the item id.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        MovieType movieType = this.playableItem.movieType;
        // The movie type is stored as its int value in the metadata.
        mediaMetadata.putInt("movieType", movieType.value());

        // Select "Playable Item" metadata.. if its an episode or not
        if (movieType == MovieType.EPISODE)
        {
            // For episodes the parent title is read from the toolbar, which requires the host
            // activity to be a BaseActivity, and the episode title becomes the subtitle.
            String parentTitle = ((BaseActivity) getActivity()).getToolbarTitle();
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, this.playableItem.title);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, parentTitle);
        }
        else
        {
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, this.playableItem.title);
        }

        // Add cover and thumb image
        if (this.coverUri != null)
        {
            // onUpdatePlayerWithNewContent reads image 0 as the cover and image 1 as the
            // thumbnail. Keep this order.
            mediaMetadata.addImage(new WebImage(this.coverUri));
        }
        // If the cover is missing, the thumbnail becomes image 0 and is read back as the cover.
        if (this.thumbUri != null)
        {
            mediaMetadata.addImage(new WebImage(this.thumbUri));
        }


        // Build CHROMECAST "Media Info"
        return new MediaInfo.Builder(String.valueOf(this.playableItem.id))
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(mediaMetadata)
                .build();
    }

    @Override
    public final void onReplayRequested()
    {
        // The UI is refreshed before play() so the view shows the current item while the gates
        // run.
        refreshUi();

        play();
    }

    /**
     * Updates the current playable item from the media loaded on the cast receiver and refreshes the UI
     */
    @Override
    public final void onUpdatePlayerWithNewContent(String title, int playableItemId, String contentType)
    {
        // Live content on the receiver only closes the dialogs. Nothing about the current item
        // changes.
        if (contentType.equals("live") || contentType.equals(ContentTypes.LIVE_PROGRAM))
        {
            DialogHelper.dismissAll();
        }
        else
        {
            // Only the receiver's current media is used. If there is none, nothing is updated.
            MediaInfo mediaInfo = this.castManager.getMediaInfo();
            if (mediaInfo != null)
            {
                ContentItem playableItem = new ContentItem();

                if (mediaInfo != null)
                {
                    MediaMetadata metaData = mediaInfo.getMetadata();
                    // The receiver's content id is parsed back into the item id, so it must be the
                    // numeric string set by buildCastMediaInfo.
                    playableItem.id = Long.valueOf(mediaInfo.getContentId());
                    playableItem.title = metaData.getString(MediaMetadata.KEY_TITLE);
                    playableItem.subtitle = metaData.getString(MediaMetadata.KEY_SUBTITLE);

                }

                // Images are read by position: 0 is the cover and 1 is the thumbnail.
                List<WebImage> images = mediaInfo.getMetadata().getImages();

                // Load cover image
                Uri coverUri = images.size() > 0 ? images.get(0).getUrl() : null;

                // Load thumb image
                Uri thumbUri = images.size() > 1 ? images.get(1).getUrl() : null;

                // Initialize "Video Type"
                MediaType mediaType = MediaType.UNKNOWN;
                // A trailer flag in the custom data wins. Otherwise a buffered stream is treated
                // as a movie, and anything else stays UNKNOWN.
                if (mediaInfo.getCustomData() != null && mediaInfo.getCustomData().optBoolean("isTrailer"))
                {
                    mediaType = MediaType.TRAILER;
                }
                else if (mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_BUFFERED)
                {
                    mediaType = MediaType.MOVIE;
                }

                // Going through setPlayableItem also checks the continuation store for the new id.
                setPlayableItem(playableItem, mediaType, coverUri, thumbUri, AnalyticsTracker.currentReference, AnalyticsTracker.currentReference);
                refreshUi();
            }
        }
    }

    private void refreshUi()
    {
        // The item and popover are rebound first so both modes show the current content.
        this.playerView.bind(this.playableItem);
        updateTrackPopover();

        // Update player UI given the current playback mode
        if (isCastConnected())
        {
            // Set remote information to the Chromecast
            this.playerView.setChromeCastView(this.playableItem, this.thumbUri);
            this.playerView.setMode(PlayerMode.REMOTE);
            showPlayerUi();

            this.castManager.synchronize();
        }
        else
        {
            this.playerView.setMode(PlayerMode.LOCAL);
            // Local mode refreshes quality items, restarts the auto-hide timer and restarts the
            // progress ticks.
            updateQualityOptions();
            startControlsAutoHide();
            scheduleProgressUpdate();
        }

        // Mute and play-button state are refreshed in both modes.
        setMuted(isMuted());
        updatePlayButton();
    }

    private void updateTrackPopover()
    {
        boolean castConnected = this.isCastConnected();
        // Nothing is built until either the receiver is connected or the local player reports its
        // tracks.
        if (castConnected || (this.videoPlayer != null && this.videoPlayer.tracksAvailable))
        {
            // Build the list of audio tracks from Google Cast or the local player, depending on casting or not.
            List<ActionItem> audioActionItems;
            if (castConnected)
            {
                // While casting, the receiver's active language overwrites the stored audioCode.
                audioCode = this.castManager.getActiveAudioLanguage();
                audioActionItems = CastTrackMapper.toActionItems(this.castManager.audioTracks, TrackType.AUDIO);
            }
            else
            {
                List<Track> tracks = getLocalAudioTracks();

                // Parse the audio tracks from the player
                audioActionItems = LocalTrackMapper.toActionItems(tracks, TrackType.AUDIO, getString(R.string.player_no_subtitles_action_item));
            }

            // Build the list of subtitles (with embedded) from Google Cast or from the player tracks list, depending on casting or not.
            List<ActionItem> subtitleActionItems;
            if (castConnected)
            {
                // Receiver subtitle index 0 is treated as subtitles off.
                if (this.castManager.activeSubtitleIndex == 0)
                {
                    subtitleId = -1;
                }
                subtitleActionItems = CastTrackMapper.toActionItems(this.castManager.subtitleTracks, TrackType.SUBTITLE);
            }
            else
            {
                // Query embedded subtitles when the playable item has none
                if (this.playableItem.subtitles == null || this.playableItem.subtitles.size() == 0)
                {
                    // Embedded text tracks are used only when the item has no subtitles. A
                    // non-empty result is stored on the item, so later calls skip the rebuild, and
                    // the stored subtitle is applied to it.
                    this.playableItem.subtitles = buildEmbeddedSubtitles();
                    subtitleId = applySubtitleTrack(subtitleId);
                }
                // Filtering runs on every refresh, after the embedded tracks were added.
                this.playableItem.filterSubtitles();

                // Parse the subtitle tracks from the player
                subtitleActionItems = LocalTrackMapper.toSubtitleItems(this.playableItem.subtitles,
                        getString(R.string.player_no_subtitles_action_item));
            }
            // The view receives both the current choices and the item lists, so it can mark what
            // is selected.
            this.playerView.setTracks(audioCode, audioActionItems,
                    subtitleId, subtitleActionItems);
        }
    }

    /**
     * Updates video quality options
     */
    private void updateQualityOptions()
    {
        if (this.videoPlayer != null)
        {
            // Quality items come from the current media list, and the player's current index marks
            // the selected one.
            setQualityItems(ScreenUtils.toQualityItems(getMediaList()), this.videoPlayer.currentMediaIndex);
        }
    }

    private void updatePlayButton()
    {
        this.playerView.setPlaying(this.playing);
    }

    private List<Track> getLocalAudioTracks()
    {
        // Keeps one track per language first and only then orders them, so each language appears
        // once in the preferred position. The caller must ensure videoPlayer is non-null.
        return orderTracksByLanguage(keepBestTrackPerLanguage(this.videoPlayer.getAudioTracks()));
    }

    // Keeps, for each language, the track with the highest bitrate
    private static List<Track> keepBestTrackPerLanguage(List<Track> list)
    {
        // Keyed by language, with a null language grouping together. HashMap order is unspecified,
        // so the list has no defined order until orderTracksByLanguage runs.
        Map<String, Track> map = new HashMap<>();
        for (Track track : list)
        {
            if (map.containsKey(track.language))
            {
                Track oldTrack = map.get(track.language);
                // A strictly higher bitrate replaces the kept track, so on ties the first one
                // stays. For example, es/128, en/96, es/192 keeps es/192 and en/96.
                if (track.bitrate > oldTrack.bitrate)
                {
                    map.put(track.language, track);
                }
            }
            else
            {
                map.put(track.language, track);
            }
        }
        return new ArrayList<>(map.values());
    }

    private List<Subtitle> buildEmbeddedSubtitles()
    {
        // Returns an empty list when tracks are not available or there is no engine.
        List<Subtitle> subtitles = new ArrayList<>();

        if (videoPlayer != null && videoPlayer.tracksAvailable)
        {
            List<Track> embeddedTracks;
            // Without an engine there are no embedded tracks to read.
            if (videoPlayer.engine != null)
            {
                embeddedTracks = videoPlayer.engine.getTextTracks();
            }
            else
            {
                embeddedTracks = new ArrayList<>();
            }
            if (embeddedTracks != null)
            {
                for (Track embeddedTrack : embeddedTracks)
                {
                    Subtitle subtitle = new Subtitle();
                    // The track id serves as both the subtitle id and the language id, so
                    // applySubtitleTrack can select the embedded track by this id.
                    subtitle.id = embeddedTrack.id;
                    subtitle.language = new Language();
                    subtitle.language.code = embeddedTrack.language;
                    subtitle.language.title = embeddedTrack.getTitle();
                    subtitle.language.id = embeddedTrack.id;

                    subtitles.add(subtitle);
                }
            }
        }

        // Embedded subtitles get the same ordering and Off entry as subtitles from the server.
        List<Subtitle> ordered = orderSubtitles(subtitles, this.languageOrder);
        return ordered;
    }


    private List<Track> orderTracksByLanguage(List<Track> tracks)
    {
        // With no audio order configured, the input is returned as it is.
        if (this.languageOrder == null || this.languageOrder.audio == null || this.languageOrder.audio.isEmpty())
        {
            return tracks;
        }
        // For example, the order "spa|esp,eng" with tracks eng, spa and fra gives spa, eng, then
        // fra.
        String languageOrder = this.languageOrder.audio;

        List<Track> ordered = new ArrayList<>();

        // Map of the available tracks by language code
        Map<String, Track> tracksLangMap = new HashMap<>();

        // When an order is configured, a null track list yields an empty list.
        if (tracks != null)
        {
            for (Track track : tracks)
            {
                // Tracks without a language are left out of the map, so they always end up among
                // the remaining tracks.
                if (track.language != null && !track.language.isEmpty())
                    tracksLangMap.put(track.language, track);
            }

            // Languages are separated by "," and alternatives by "|"
            for (String langOrdered : languageOrder.split(","))
            {
                // Every alternative present in a group is added, in the order the alternatives are
                // written.
                for (String alternativeLangCode : langOrdered.split("\\|"))
                {
                    if (tracksLangMap.containsKey(alternativeLangCode))
                    {
                        ordered.add(tracksLangMap.get(alternativeLangCode));
                        // The matched track is removed from the caller's list, so the input list
                        // is changed and what is left is appended afterwards.
                        tracks.remove(tracksLangMap.get(alternativeLangCode));
                    }
                }
            }

            // Add all remaining tracks that where not in the order list
            ordered.addAll(tracks);
        }

        return ordered;
    }

    /**
     * Orders the list of subtitles by the given language order
     *
     * @param subtitles     The list of subtitles to order
     * @param languageOrder The language order, format "languageCode|languageCode,languageCode"
     **/
    protected static List<Subtitle> orderSubtitles(List<Subtitle> subtitles, LanguageOrder languageOrder)
    {
        // Null and empty lists are returned unchanged, so no Off entry is added to an empty list.
        if (subtitles == null || subtitles.size() == 0)
        {
            return subtitles;
        }
        String languageOrderProcessing;
        // Has not a language order set
        if (languageOrder == null || languageOrder.subtitle == null || languageOrder.subtitle.trim().isEmpty())
        {
            // Then simply the "Off" first
            List<Subtitle> ordered = new ArrayList<>(subtitles);

            // Without an order, only an Off entry is put first. The list counts as already having
            // one when an entry has id -1.
            boolean hasOffSubtitle = false;
            for (Subtitle subtitle : subtitles)
            {
                if (subtitle.id == -1L)
                {
                    hasOffSubtitle = true;
                    break;
                }
            }
            if (!hasOffSubtitle)
            {
                ordered.add(0, CastTrackMapper.createOffSubtitle());
            }
            return ordered;
        }

        // For example, with "OFF,spa|esp,eng" and subtitles eng and por, the result is Off, eng,
        // por.
        languageOrderProcessing = languageOrder.subtitle;

        List<Subtitle> unordered = new ArrayList<>(subtitles);

        List<Subtitle> ordered = new ArrayList<>();

        // A fresh Off entry is created here, and the no-order branch adds one from the same
        // factory.
        Subtitle offSubtitle = CastTrackMapper.createOffSubtitle();

        // Map of the available subtitles by language code
        Map<String, Subtitle> subtitleLangMap = new HashMap<>();
        for (Subtitle subtitle : subtitles)
        {
            // Subtitles are keyed by language code, so for a duplicate code only the last one is
            // placed by the order. The earlier one stays among the remaining subtitles.
            if (subtitle.language != null && subtitle.language.code != null && !subtitle.language.code.isEmpty())
            {
                subtitleLangMap.put(subtitle.language.code, subtitle);
            }
            else if (subtitle.id == offSubtitle.id)
            {
                // An existing entry without a language code and with the Off id is dropped,
                // because the fresh Off entry replaces it.
                unordered.remove(subtitle);
            }
        }


        // Languages are separated by "," and alternatives by "|"
        for (String langOrdered : languageOrderProcessing.split(","))
        {
            // If language "OFF" and the OFFSubtitle is not yet in the list...
            if (langOrdered.equalsIgnoreCase("OFF") && !ordered.contains(offSubtitle))
            {
                // "OFF" in the order list places the Off entry at that position, once.
                ordered.add(offSubtitle);
            }
            else
            {
                for (String alternativeLangCode : langOrdered.split("\\|"))
                {
                    // Subtitles without a language code cannot match here and end up at the end.
                    if (subtitleLangMap.containsKey(alternativeLangCode))
                    {
                        ordered.add(subtitleLangMap.get(alternativeLangCode));
                        // Removing placed subtitles from the copy keeps them from being appended
                        // twice.
                        unordered.remove(subtitleLangMap.get(alternativeLangCode));
                    }
                }
            }
        }

        // Add all remaining subtitles that where not in the order list
        ordered.addAll(unordered);

        // Always has the "Off" option, just in case it was not in language order list add it as a first subtitle.
        if (!ordered.contains(offSubtitle))
        {
            // When the order never mentions OFF, the Off entry is put first.
            ordered.add(0, offSubtitle);
        }
        return ordered;
    }




    @Override
    public final void onPlayerStopped()
    {
        // Stops are reported only for local playback, matching the check inside
        // reportEventWithParams.
        if (!isCastConnected())
        {
            reportEvent(AnalyticsEventType.PLAYER_STOP);
        }
    }


    @Override
    public final void onControlsTimeout() {
        super.onControlsTimeout();

        if (this.isCastConnected())
        {
            // While casting, the timeout keeps the controls visible instead of hiding them.
            showControls(this.isCastConnected());
        }
        else
        {
            hideControls();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Register broadcast event bus
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        // A network dialog left from an earlier pause is closed once the device is no longer on a
        // mobile network.
        if (this.videoPlayer != null && !NetworkUtils.isMobileNetwork(getActivity()))
        {
            dismissNetworkDialog();
        }

        // Update cast manager
        initCastManager();

        // The UI is refreshed before any playback decision so the mode matches the current cast
        // state.
        refreshUi();

        if (this.videoPlayer != null)
        {
            this.videoPlayer.onHostResume();
        }

        if (isCastConnected())
        {
            MediaInfo mediaInfo = this.castManager.getMediaInfo();

            // A receiver already playing media takes over the screen. Otherwise play() runs the
            // gates for the receiver.
            if (this.castManager.isRemotePlaying() && mediaInfo != null)
            {
                switchToCastPlayback();
            }
            else
            {
                play();
            }
        }
        else
        {
            // Local playback
            if (this.playing)
            {
                // playing starts as true, so the first resume starts playback. A local pause sets
                // it to false, so resuming after a pause waits for the user.
                play();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause()
    {
        super.onPause();

        // Unregister broadcast event bus
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        cancelPendingResume();
        // After a close request the player is not paused, because the screen is going away anyway.
        if (!stopRequested)
        {
            if (this.videoPlayer != null)
            {
                this.videoPlayer.onHostPause();
                this.stopRequested = false;
            }
            if (!isCastConnected())
            {
                pausePlayback();
            }
            this.stopRequested = false;
        }
        // The resume position is sent to the server on every pause, within sendResumeHeartbeat's
        // limits.
        sendResumeHeartbeat();
        MyContentsManager.refresh();
        playerView.release();
        // The progress ticks stop while paused and are restarted by refreshUi or play().
        this.progressHandler.removeCallbacks(this.progressRunnable);

        // Save the playback context while the cast device plays this content
        if (this.castManager != null &&
                this.castManager.isPlayingContent(this.playableItem.id, this.mediaType))
        {
            // Saved only while the receiver still plays this content, so setPlayableItem can
            // restore the PIN, position and tracks when the screen comes back.
            ContinuationStore.save(this.playableItem.id, pin, parentalPinChecked, positionSeconds, audioCode, subtitleId);
        }
        else
        {
            // In every other case the stored continuation is cleared, so stale data cannot apply
            // to another item.
            ContinuationStore.clear();
        }
    }


    @Override
    public final boolean isMuted()
    {
        if (isCastConnected())
        {
            // While casting, the receiver's mute state is reported.
            return this.castManager.isMuted();
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Locally, a music-stream volume of 0 counts as muted.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
    }

    @Override
    public final void onPlaybackAllowedChanged(boolean allowed)
    {
        // Only a loss of permission pauses. Regaining it does not restart playback.
        if (!allowed)
        {
            pausePlayback();
        }
    }

    private void pausePlayback()
    {
        // The progress ticks are stopped first so the stored position is not overwritten after the
        // pause.
        this.progressHandler.removeCallbacks(this.progressRunnable);

        if (isCastConnected())
        {
            this.castManager.pause();
        }

        else
        {
            if (this.videoPlayer != null && this.videoPlayer.prepared)
            {
                // The position is stored in whole seconds before pausing, so 95400 ms becomes 95.
                // This happens only when the player is prepared.
                this.positionSeconds = Math.round(this.videoPlayer.getCurrentPosition() / 1000L);
                this.videoPlayer.pause();
            }
        }

        // playing is cleared in both modes, which is why onResume does not restart local playback.
        this.playing = false;
        this.playerView.setPlaying(this.playing);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The network dialog is closed before the player is detached.
        dismissNetworkDialog();

        detachPlayer();
    }

    protected final void dismissNetworkDialog()
    {
        if (networkDialog != null)
        {
            // The field is cleared after dismissing, so a later showNetworkDialog creates a new
            // dialog.
            networkDialog.dismiss();
            networkDialog = null;
            reportEvent(DialogEvent.DIALOG_NETWORK_END);
            if (videoPlayer != null)
            {
                // Only a player paused for the dialog is resumed here. Playback paused by other
                // means stays as it is.
                videoPlayer.resumeFromDialog();
            }
        }
    }

    private void detachPlayer()
    {
        if (this.videoPlayer != null)
        {
            // The listener is cleared after release so late callbacks do not reach this fragment.
            // The field itself keeps the released player.
            this.videoPlayer.release();

            this.videoPlayer.setListener(null);
        }
    }

    @Override
    public final void showErrorMessage(String message)
    {
        super.showErrorMessage(message);
        // Any error message also cancels a pending resume, so the error is not followed by
        // playback.
        cancelPendingResume();
    }


    /**
     * DRM license request has finished
     */
    @Override
    public final void onLicenseResult(boolean drmAvailable)
    {
        reportEvent(DialogEvent.LICENSE_END);
        if (drmAvailable)
        {
            // Starts at the stored position. The initial -1 skips the seek, and the seek happens
            // only once readyToPlay is set.
            startPlayback(this.positionSeconds);

            // Sets the seekbar information if it was not received already
            if (this.durationSeconds <= 0)
            {
                // If no progress tick has set the duration yet, it is taken from the player in
                // whole seconds. For example, 5400500 ms gives 5400.
                this.durationSeconds = (int) Math.floor(this.videoPlayer.getDuration() / 1000L);
            }
        }
        else
        {
            // Without a DRM license the player is stopped and the failure reported, but the track
            // and UI updates below still run.
            this.videoPlayer.stop();

            reportEvent(AnalyticsEventType.PLAYER_ERROR_PLAYREADY);
        }

        // The fallback flag covers only the license round that followed the quality change.
        this.drmFallback = false;

        // Update Subtitles
        this.subtitleId = applySubtitleTrack(this.subtitleId);

        // Update Language, selecting the first one available
        this.audioCode = selectAudioLanguage(this.audioCode);
        // The refresh after the track choices lets the popover show the selected audio and
        // subtitle.
        refreshUi();

    }

    /**
     * DRM license is requested
     */
    @Override
    public final void onLicenseRequested()
    {
        reportEvent(DialogEvent.LICENSE_START);
    }

    /**
     * Recovered from buffering state
     */
    @Override
    public final void onBufferingEnd()
    {
        hideControls();
        hideLoading();
        hideRetryView();
        // Buffering can end several times. The flag keeps a single resume runnable queued.
        if (!this.resumePending)
        {
            scheduleResume();
        }
        reportEvent(DialogEvent.BUFFERING_END);
    }

    /**
     * Player is buffering
     */
    @Override
    public final void onBufferingStart()
    {
        // Buffering is reported twice: as a player analytics event and as a dialog event.
        reportEvent(AnalyticsEventType.PLAYER_BUFFERING);
        hideControls();
        showLoading();
        reportEvent(DialogEvent.BUFFERING_START);
    }

    /**
     * DRM has started
     */
    @Override
    public final void onDrmStart()
    {
        reportEvent(DialogEvent.DRM_START);
    }

    /**
     * DRM has finished
     */
    @Override
    public final void onDrmEnd()
    {
        reportEvent(DialogEvent.DRM_END);
    }

    @Override
    public final void onPlaybackCompleted()
    {
    }

    /**
     * Player error
     *
     * @param errorType        type of the error
     * @param errorCode        error code to report
     * @param showMessage      flag to show message if needed
     * @param debugInformation extra information to report
     */
    @Override
    public final void onError(ErrorType errorType, String errorCode, boolean showMessage, String debugInformation)
    {
        int errorMessageId;
        switch (errorType)
        {
            case ERRORPLAYREADY:
                reportEventWithParams(AnalyticsEventType.PLAYER_ERROR_PLAYREADY, errorCode, debugInformation);
                // When DrmStatus reports an error code, two specific codes each map to their own
                // message, and any other code maps to a generic DRM message.
                int error = DrmStatus.getInstance().getErrorCode();
                if (error != -1)
                {
                    switch (error)
                    {
                        case -1001:
                            errorMessageId = R.string.player_incompatible_drm_insecure_ui;
                            break;
                        case -1000:
                            errorMessageId = R.string.player_incompatible_drm_rooted_ui;
                            break;
                        default:
                            errorMessageId = R.string.player_incompatible_drm_ui;
                            break;
                    }
                }
                else
                {
                    // With no DRM status code (-1), the personalisation message is used.
                    errorMessageId = R.string.player_incompatible_drm_personalisation_ui;
                }
                break;
            case ERRORMEDIAPLAYER:
                reportEventWithParams(AnalyticsEventType.PLAYER_ERROR_MEDIAPLAYER, errorCode, debugInformation);
                errorMessageId = R.string.player_error_playback;
                break;
            case NETWORK_ERROR:
                errorMessageId = R.string.dialog_connection_text;

                // A network error stops the player only when the message is also shown.
                if (this.videoPlayer != null && showMessage)
                {
                    this.videoPlayer.stop();
                }
                // Network errors are reported as a network change with the value "NONE", not with
                // the player's error code.
                reportEventWithParams(AnalyticsEventType.CHANGE_NETWORK, "NONE", debugInformation);
                break;
            default:
                reportEventWithParams(AnalyticsEventType.PLAYER_ERROR_ANDROID_SYSTEM, errorCode, debugInformation);
                errorMessageId = R.string.player_error_playback;
                break;
        }

        // The error is always reported, but the message is shown only when the player asks for it.
        if (showMessage)
        {
            showErrorToast(errorMessageId);
        }
    }

    /**
     * Network is changed
     */
    @Override
    public final void onNetworkChanged()
    {
        // When wifi-only is off and data saving is off, a network change picks a quality for the
        // new network. Otherwise nothing is reselected.
        if (!PlayerPreferences.isWifiOnly(getActivity()))
        {
            if (!PlayerPreferences.isDataSaving(getActivity()))
            {
                // selectQuality decides the target quality from the current network and the
                // available medias.
                QualityType quality = CastTrackMapper.selectQuality(getActivity(), getMediaList());

                List<Media> mediaList = this.getMediaList();

                // Select quality
                for (int trackId = 0; trackId < mediaList.size(); trackId++)
                {
                    if (((Video) mediaList.get(trackId)).getQuality() == quality)
                    {
                        // The media is reloaded only when it differs from the current one or the
                        // player is not playing.
                        if (this.qualityIndex != trackId || !this.videoPlayer.isPlaying())
                        {
                            showLoading();

                            // Request playback to player
                            this.videoPlayer.selectMedia(trackId);
                            setQualityLabel(quality.name());

                            // Update UI
                            updateQualityOptions();
                        }
                    }
                }
            }
        }
        else
        {
            // With wifi-only on, any network change while playing locally pauses the player. The
            // warning is skipped while the retry view is showing.
            if (!remoteFlag && this.videoPlayer != null && this.videoPlayer.isPlaying())
            {
                // Show network warning
                if (!retryView.isVisible() && PlayerPreferences.isWifiOnly(getActivity()))
                {
                    showNetworkDialog();
                }
                // Pause video on mobile
                this.videoPlayer.pause();
            }
        }
    }

    /**
     * Network is connected again
     */
    @Override
    public final void onNetworkConnected()
    {
        // Returning connectivity closes a showing network dialog.
        if (networkDialog != null && networkDialog.isShowing())
        {
            dismissNetworkDialog();
        }

        // Playback is resumed and reported only if it was already active.
        if (isPlaybackActive())
        {
            reportEvent(AnalyticsEventType.PLAYER_RESUME);
            resumePlayback();
        }
    }

    /**
     * Player is preparing
     */
    @Override
    public final void onPreparing()
    {
        // The preparation window is bracketed by PREPARE_START and PREPARE_END events.
        reportEvent(DialogEvent.PREPARE_START);
    }

    /**
     * Player preparation has finished
     */
    @Override
    public final void onPrepared()
    {
        // Callbacks that arrive after the player was detached or the fragment lost its activity
        // are ignored.
        if (getActivity() == null || this.videoPlayer == null)
        {
            return;
        }

        reportEvent(DialogEvent.PREPARE_END);

        if (this.videoPlayer != null)
        {
            // Rendering starts as soon as preparation ends, so the first frame can show while the
            // license request runs.
            this.videoPlayer.startRendering();
        }
    }

    /**
     * Player is rendering
     */
    @Override
    public final void onRenderStart()
    {
        reportEvent(DialogEvent.RENDER_START);
    }

    /**
     * Player has changed the video quality
     */
    @Override
    public final void onQualityChanged(int mediaIndex, String qualityLabel, boolean isAutoQuality)
    {
        // An automatic change just schedules a resume. A manual one clears the deduplication state
        // and marks drmFallback, so the next start is reported as a fresh play.
        if (isAutoQuality)
        {
            scheduleResume();
        }
        else
        {
            this.drmFallback = true;
            this.lastPlayerEvent = null;
        }

        // Stored before the UI update so later quality comparisons use the new index.
        this.qualityIndex = mediaIndex;

        // The base class is told about the new index before the quality options are rebuilt.
        onQualityIndexChanged(mediaIndex, ScreenUtils.toQualityItems(this.getMediaList()));

        updateQualityOptions();
    }

    /**
     * Player has changed the bandwidth
     */
    @Override
    public final void onBandwidthChanged(int currentBandwidth)
    {
        if (!"release".contains("release"))
        {
            reportEventWithParams(DialogEvent.STREAM_QUALITY_CHANGED, String.valueOf(currentBandwidth), null);
        }
    }

    @Override
    public final void onRenderEnd()
    {

    }

    @Override
    public final void onSeekStarted()
    {

    }

    @Override
    public final void onSeekFinished()
    {

    }

    @Override
    public final void onPlayerReleased()
    {

    }



    //-------------------                        SYSTEM UI                       --------------- //

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemUiVisibilityChangeEvent(SystemUiEvent event)
    {
        if (event == null)
        {
            return;
        }

        // Controls and the back button appear when the system bars return (the fullscreen flag is
        // cleared) and the UI is not locked.
        if (((event.visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) && !uiLocked)
        {
            showControls(isCastConnected());

            // Show back button
            showBackButton();
        }

    }

    protected final void closePlayerDialogs()
    {
        // The network dialog is closed first so its end event is reported and the player resumed,
        // and then all other dialogs are closed.
        dismissNetworkDialog();
        DialogHelper.dismissAll();
    }

    protected final void onHeartbeatKickout()
    {
        // Stop the player and remove listener
        detachPlayer();

        // Display toast with kickout message.
        showErrorToast(R.string.player_error_heartbeat_kickout);
    }

    /**
     * Shows a network dialog
     */
    private void showNetworkDialog()
    {
        if (getActivity() == null)
        {
            return;
        }

        // A showing dialog is not shown again, and the start event and the pause happen only for a
        // new dialog.
        if (networkDialog == null || !networkDialog.isShowing())
        {
            networkDialog = PlayerDialogs.showNetworkDialog(getActivity(), new NetworkDialogCallback(this));

            reportEvent(DialogEvent.DIALOG_NETWORK_START);

            if (this.videoPlayer != null)
            {
                // Only the local player is paused for the dialog. A receiver keeps playing.
                this.videoPlayer.pauseForDialog();
            }
        }
    }

    protected final void requestHeartbeat(UserSession userSession)
    {
        HeartbeatCallback callback = new HeartbeatCallback(this);

        GvpRequest request = null;

        if (!this.isCastConnected())
        {
            // Heartbeats are sent only for local playback once a media is chosen. While casting
            // the request stays null and nothing is sent.
            if (this.playableItem != null && this.videoPlayer != null && this.videoPlayer.currentMediaIndex >= 0)
            {
                String contentID = String.valueOf(this.playableItem.id);
                String mediaID = String.valueOf(this.playableItem.getMedias(this.mediaType).get(this.videoPlayer.currentMediaIndex).getId());
                // The subscription id is sent only for subscription and playlist products. All
                // others send "0".
                String subscriptionID = this.playableItem.productType == ProductType.SUBSCRIPTION.value() || this.playableItem.productType == ProductType.PLAYLIST.value() ? String.valueOf(this.playableItem.subscriptionId) : "0";
                String interval = String.valueOf(AppConfig.getCurrent().playbackHeartbeatInterval);

                // The heartbeat carries the configured interval and the current resume time.
                request = new HeartbeatRequest(userSession, contentID, mediaID, subscriptionID, interval, getResumeTime());
            }
        }
        if (request != null)
        {
            // The play-session id from analytics ties the heartbeat to the current play session.
            request.addHeader("X-PlaySessionId", String.valueOf(AnalyticsTracker.getPlaySessionId()));
            GvpApi.execute(request, callback);
        }
    }



    /**
     * Gets the position to resume from, in seconds; 0 when unknown, -1 when close to the end
     */
    final int getResumeTime()
    {
        int resumeTime;

        // The result is 0 when the duration is unknown. With duration 3600 and a threshold of 60,
        // position 1200 gives 1200, position 3580 gives -1, and position 0 near the end gives 0.
        if (this.durationSeconds == 0)
        {
            resumeTime = 0;
        }
        else if (this.durationSeconds - this.positionSeconds > PlayerConfig.getResumeEndThreshold())
        {
            resumeTime = this.positionSeconds;
        }
        else if (this.positionSeconds == 0)
        {
            resumeTime = 0;
        }
        else
        {
            // Positions within the end threshold report -1 instead of the position.
            resumeTime = -1;
        }

        return resumeTime;
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPlayer(PlayerClickEvent event)
    {
        if (event == null)
        {
            return;
        }

        // While casting, the click is handed to the cast manager, and the retry view is not
        // considered.
        if (isCastConnected())
        {
            this.castManager.onPlayerClicked();
        }
        else
        {

            // Toggle player UI visibility
            if (!retryView.isVisible())
            {
                // Without the retry view, a click toggles the controls.
                if (controlsVisible)
                {
                    hideControls();
                }
                else
                {
                    showControls(isCastConnected());
                }
            }
            else
            {
                // Retry with a new player
                detachPlayer();
                // Clearing the field after detaching makes play() create a new player. That player
                // must exist before the retry event, or reportEventWithParams would drop it.
                this.videoPlayer = null;

                hideRetryView();
                hideControls();
                play();
                // The retry event is reported after play(), and reportEventWithParams sends it
                // through trackRetry.
                reportEvent(retryEvent);
            }
        }
    }


    /**
     * Raised when ready to show user interface.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPlayerUserInterface(PlayerUiEvent event)
    {
        if (event == null)
        {
            return;
        }

        // The base class decides what the player UI shows.
        showPlayerUi();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPlaying(CastPlayingEvent event)
    {
        if (event == null)
        {
            return;
        }

        // The receiver has started playing, so the local player is torn down.
        switchToCastPlayback();
    }

    private void switchToCastPlayback()
    {
        // The local player is stopped, released, detached from this listener and cleared, so
        // play() would build a new one.
        if (this.videoPlayer != null)
        {
            this.videoPlayer.stop();
            this.videoPlayer.release();
            this.videoPlayer.setListener(null);
            this.videoPlayer = null;
        }
        // If the receiver plays this item, the cast playback view is shown. Otherwise a dialog
        // about the receiver's content is shown, which this fragment answers as a listener.
        if (this.castManager.isPlayingContent(this.playableItem.id, this.mediaType))
        {
            refreshUi();
            this.playerView.showCastPlayback();
        }
        else
        {
            PlayerDialogs.showCastContentDialog(getActivity(), this.castManager.getMediaInfo(), this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastDisconnect(CastDisconnectEvent event)
    {
        Activity activity = getActivity();
        // Connectivity is checked to choose the message: no connection when offline, and a cast
        // error when online with a non-zero disconnect reason.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        boolean userOnline = netInfo != null && netInfo.isConnectedOrConnecting();

        if (!userOnline)
        {
            ErrorDialog.showNoConnection(activity);
        }
        else if (event != null && event.reason != 0)
        {
            ErrorDialog.show(activity, R.string.detail_error_dialog_title, R.string.ccl_failed_no_connection_short);
        }
        refreshUi();
        // Marking a continuation lets play() skip the PIN dialog when a PIN is stored, and the
        // resume dialog, as local playback takes over.
        this.isContinuation = true;
        play();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastProgressEvent(CastProgressEvent event)
    {
        if (event == null)
        {
            return;
        }
        long xPosition = event.position;
        long xDuration = event.duration;
        // Receiver values come in milliseconds and are stored in whole seconds. For example,
        // 125400 becomes 125.
        this.positionSeconds = (int) (xPosition / 1000L);
        this.durationSeconds = (int) (xDuration / 1000L);

        // The same end-of-stream handling as local playback applies to cast progress.
        updateProgress(this.positionSeconds);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastBuffering(CastBufferingEvent event)
    {
        // The receiver's buffering state shows the loading indicator. onCastPaused hides it again.
        showLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPaused(CastPausedEvent event)
    {
        hideLoading();
        // A pause on the receiver also clears the local playing flag and the button state.
        this.playing = false;
        this.playerView.setPlaying(this.playing);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastVolumeChangedEvent(CastVolumeChangedEvent event)
    {
        if (event == null)
        {
            return;
        }
        // The mute icon follows the receiver's volume state.
        setMuted(event.muted);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastIdleEvent(CastIdleEvent event)
    {
        if (event == null)
        {
            return;
        }

        // Only idle reason 2 is handled. All other idle reasons are ignored.
        if (event.idleReason == 2)
        {
            CastPlayerHelper.onPlaybackCancelled();
        }
    }


    static boolean resetParentalPinChecked(VoDPlayerFragment fragment)
    {
        // Clears the flag so the next play() asks for the PIN again. It always returns false.
        fragment.parentalPinChecked = false;
        return false;
    }

    // Periodic progress update of the local player
    static void updatePlaybackProgress(VoDPlayerFragment fragment)
    {
        // Runs only while not casting. Once connected it stops rescheduling, and cast progress
        // arrives through CastProgressEvent.
        if (!fragment.isCastConnected())
        {
            // No sample is taken while the user drags the seek bar or while the player is not
            // playing, so the stored position is not overwritten.
            if (!fragment.playerView.isUserSeeking() && fragment.videoPlayer != null && fragment.videoPlayer.isPlaying())
            {
                // Both values are stored in whole seconds. For example, 95400 ms gives 95.
                fragment.positionSeconds = (int) Math.floor(fragment.videoPlayer.getCurrentPosition() / 1000L);
                fragment.durationSeconds = (int) Math.floor(fragment.videoPlayer.getDuration() / 1000L);
                fragment.updateProgress(fragment.positionSeconds);
            }
            // Reschedules on every local tick, even when no sample was taken.
            fragment.scheduleProgressUpdate();
        }
    }

    static void sendHeartbeat(VoDPlayerFragment fragment)
    {
        // The heartbeat needs a user session, so it goes through GvpApi.withSession.
        GvpApi.withSession(fragment.getActivity(), new HeartbeatSessionCallback(fragment));
    }

    static void sendResumeTime(VoDPlayerFragment fragment, UserSession userSession)
    {
        // Sends the resume time together with the current subtitle and audio choices. The request
        // id is passed to the callback so it can match the answer to this request.
        ResumeTimeRequest request = new ResumeTimeRequest(userSession, String.valueOf(fragment.playableItem.id),
                fragment.getResumeTime(), fragment.subtitleId, fragment.audioCode);
        String requestId = request.getRequestId();
        GvpApi.execute(request, new ResumeTimeCallback(fragment, requestId));
    }

    static void stopWithError(VoDPlayerFragment fragment, String message)
    {
        // The player is stopped before the message. showErrorMessage also cancels a pending
        // resume.
        fragment.releasePlayer();
        fragment.showErrorMessage(message);
    }

    // Applies the resume data received from the server, asking the user where to start from
    static void processResumeData(VoDPlayerFragment fragment, ResumeData data)
    {
        // A resume position applies only to non-trailers with a positive saved time. Otherwise
        // playback starts from the beginning.
        if (fragment.mediaType != MediaType.TRAILER && data != null && data.time > 0)
        {
            fragment.positionSeconds = data.time;
            fragment.subtitleId = data.subtitleId;
            fragment.audioCode = data.audioCode;
            // Continuations accept the saved position without asking, and then re-enter playback.
            if (fragment.isContinuation)
            {
                fragment.onResumeDialogFinished();
                return;
            }
            Activity activity = fragment.getActivity();
            // On a finishing activity nothing happens. No dialog is shown and playback is not
            // started.
            if (activity != null && !activity.isFinishing())
            {
                PlayerDialogs.showResumeDialog(fragment.getActivity(), fragment.positionSeconds, fragment);
                fragment.reportEvent(DialogEvent.DIALOG_RESUME_START);
                fragment.pausePlayerForDialog();
            }
            return;
        }
        // Reached for trailers, missing data and a time of 0 or less.
        fragment.startFromBeginning();
    }

    static void reportErrorAndStop(VoDPlayerFragment fragment, AnalyticsEventType eventType, int errorCode, String debugInfo)
    {
        // The error is reported in hex before playback is stopped.
        fragment.reportEventWithHexCode(eventType, errorCode, debugInfo);
        fragment.showPlaybackError();
    }

    static void requestMediaUrls(VoDPlayerFragment fragment, UserSession userSession, List<Media> medias)
    {
        MediaUrlsRequest request = new MediaUrlsRequest(userSession, fragment.playableItem.id, medias);
        String requestId = request.getRequestId();
        // The media URL request gets a 60000 ms (60 s) timeout, and the media list is passed to
        // the callback.
        GvpApi.executeWithTimeout(request, new MediaUrlsCallback(fragment, requestId, medias), 60000L);
    }

    static void requestResumeData(VoDPlayerFragment fragment, UserSession userSession)
    {
        ResumeDataRequest request = new ResumeDataRequest(userSession, fragment.playableItem.id);
        String requestId = request.getRequestId();
        // The request id lets the callback ignore answers that do not belong to this request.
        GvpApi.execute(request, new ResumeDataCallback(fragment, requestId));
    }

    // Loads the medias of the playable item in the local player
    static void playLocal(VoDPlayerFragment fragment, UserSession userSession)
    {
        // Shows the preparing state. Then a missing player is created through play(), a prepared
        // one is resumed, and an unprepared one gets its medias loaded.
        fragment.playerView.showPreparing();
        if (fragment.videoPlayer != null)
        {
            if (!fragment.videoPlayer.prepared)
            {
                // The default index comes from the item. The preferred index comes from LD quality
                // when data saving is on, or from the quality chosen for the current network.
                fragment.videoPlayer.defaultMediaIndex = fragment.playableItem.getDefaultMediaIndex(fragment.mediaType);
                QualityType quality = PlayerPreferences.isDataSaving(fragment.getActivity()) ? QualityType.LD
                        : CastTrackMapper.selectQuality(fragment.getActivity(), fragment.getMediaList());
                fragment.videoPlayer.preferredMediaIndex = fragment.playableItem.getMediaIndex(fragment.mediaType, quality);
                String contentId = String.valueOf(fragment.playableItem.id);
                AppConfig config = userSession.config;
                YouboraData youboraData;
                // The analytics payload is built only for movies. Other media types load with
                // null.
                if (MediaType.MOVIE.equals(fragment.mediaType))
                {
                    User user = fragment.user;
                    ContentItem playableItem = fragment.playableItem;
                    List<Media> medias = fragment.getMediaList();
                    String playSessionId = String.valueOf(AnalyticsTracker.getPlaySessionId());
                    youboraData = new YouboraData();
                    youboraData.transactionId = "";
                    // An empty user id is sent when no user is loaded.
                    youboraData.userId = user != null ? String.valueOf(user.id) : "";
                    youboraData.title = playableItem.title;
                    youboraData.subscriberId = String.valueOf(config.subscriberId);
                    youboraData.deviceModel = ScreenUtils.getDeviceModel();
                    youboraData.deviceId = config.deviceId;
                    youboraData.remotePlayback = ScreenUtils.toFlagString(fragment.remoteFlag);
                    youboraData.contentId = contentId;
                    youboraData.operator = ScreenUtils.getOperator(config);
                    youboraData.profileId = String.valueOf(config.profileId);
                    youboraData.country = ScreenUtils.getCountry(config);
                    youboraData.osVersion = ScreenUtils.getOsVersion();
                    youboraData.programId = "";
                    youboraData.qualities = CastTrackMapper.getQualitySummary(medias);
                    youboraData.playSessionId = playSessionId;
                    CommercializationType commercialization = playableItem.commercialization;
                    // Sends the commercialization as its int value, or the UNKNOWN constant's
                    // string form when the item has none.
                    youboraData.commercialization = String.valueOf(commercialization != null ? (Object) Integer.valueOf(commercialization.value())
                            : (Object) CommercializationType.UNKNOWN);
                }
                else
                {
                    youboraData = null;
                }
                // The same list returned by getMedias, so load order matches the indices used for
                // quality and media ids.
                List<Media> medias = fragment.playableItem.getMedias(fragment.mediaType);
                if (medias.size() > 0)
                {
                    String sessionToken = userSession.account.token;
                    // A LinkedHashMap keeps the media order, so player indices line up with the
                    // item's media list. A repeated URL replaces the earlier entry.
                    LinkedHashMap<String, Pair<String, String>> mediaUrls = new LinkedHashMap<>(medias.size());
                    for (Video video : medias)
                    {
                        String customData;
                        // A media token wins over the session token, unless it is blank.
                        if (video.getToken() != null && !video.getToken().trim().equals(""))
                        {
                            customData = video.getToken();
                        }
                        else
                        {
                            customData = sessionToken;
                        }
                        String licenseServerUrl;
                        if (video.getLicenseServerUrl() != null && !video.getLicenseServerUrl().equals(""))
                        {
                            licenseServerUrl = video.getLicenseServerUrl().trim();
                        }
                        else
                        {
                            licenseServerUrl = null;
                        }
                        // Only valid http(s) license server URLs are used
                        if (licenseServerUrl == null || licenseServerUrl.length() == 0 || licenseServerUrl.contains(" ")
                                || !Patterns.WEB_URL.matcher(licenseServerUrl).matches()
                                || !URLUtil.isHttpUrl(licenseServerUrl) && !URLUtil.isHttpsUrl(licenseServerUrl))
                        {
                            // Reached when the URL is empty, contains a space, does not match
                            // WEB_URL, or is neither http nor https. The player then gets no
                            // license server for this media.
                            licenseServerUrl = null;
                        }
                        mediaUrls.put(video.getUrl(), new Pair<>(customData, licenseServerUrl));
                    }
                    // Each media's URL maps to its custom data and license server. The player
                    // draws on the surface supplied by the base class.
                    fragment.videoPlayer.load(MediaKind.MOVIE, String.valueOf(fragment.playableItem.id), fragment.context, mediaUrls,
                            fragment.getPlayerSurface(), youboraData);
                    return;
                }
                // With no medias, only a retry message is shown and no player is loaded.
                fragment.showErrorToast(R.string.player_error_retry_question);
                return;
            }
            // An already prepared player simply resumes.
            fragment.videoPlayer.resume();
            return;
        }
        // With no player, play() creates one and runs the gates again.
        fragment.play();
    }

    static void checkParentalPin(VoDPlayerFragment fragment, UserSession userSession, String pinCode)
    {
        // The server checks the PIN for the parental-control type. The callback receives the
        // request id to match the answer.
        ParentalPinRequest request = new ParentalPinRequest(userSession, PinType.PARENTALCONTROL, pinCode);
        String requestId = request.getRequestId();
        GvpApi.execute(request, new PinCheckCallback(fragment, requestId));
    }

    static void sendTagProduct(VoDPlayerFragment fragment, UserSession userSession, long productId, ProductType productType,
            TagType tagType, Object value)
    {
        // The product, type, tag and value are sent as one request, and the callback gets the
        // request id.
        TagProductRequest request = new TagProductRequest(userSession, productType, productId, tagType, value);
        String requestId = request.getRequestId();
        GvpApi.execute(request, new TagProductCallback(fragment, requestId));
    }

}
