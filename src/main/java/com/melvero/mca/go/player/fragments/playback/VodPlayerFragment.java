/*
 * Plays one VOD item in one of two ways: on the device, through a PlaybackController fed with
 * streamed or downloaded media, or on a paired send-to-TV or Cast receiver. isCasting() chooses
 * the path at every step. playContent works as a re-entrant gate: each asynchronous step it starts
 * (mobile-data dialog, user fetch, parental PIN check, media URL request, resume-position lookup,
 * session sign-in) leads back into it until playback can begin. Fields such as playbackPosition,
 * durationSeconds, wasPlaying, pinChecked, useServerPosition and restartPending carry that
 * progress between callbacks and lifecycle methods. EventBus subscriptions, registered in onResume
 * and removed in onPause, deliver taps and remote-device events. A one-second handler loop tracks
 * progress, tags the item as watched and drives binge watching, a second handler sends heartbeats,
 * and analytics events are filtered against the last one sent.
 */
package com.melvero.mca.go.player.fragments.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import cl.movistarplay.R;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics.events.PlayerTimingEvent;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.cast.CastJsonKt;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.detail.EpisodeListView;
import com.melvero.mca.go.common.detail.SeasonSelectListener;
import com.melvero.mca.go.common.util.NetworkUtils;
import com.melvero.mca.go.common.util.PlaybackUtils;
import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;
import com.melvero.mca.go.data.download.DownloadCallbacks;
import com.melvero.mca.go.data.download2.EpisodeItem;
import com.melvero.mca.drm.model.MediaSource;
import com.melvero.mca.gvpclient.model.CurrentEpisode;
import com.melvero.mca.gvpclient.model.MediaUrl;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.go.user.UserContentManager;
import com.melvero.mca.go.di2.DispatcherModule;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.navigation.player.PlayerNavigation;
import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.go.player.overlay.state.BufferingState;
import com.melvero.mca.go.player.overlay.state.UIVisibilityChange;
import com.melvero.mca.go.player.cast.events.AudiosReceivedEvent;
import com.melvero.mca.go.player.cast.events.CastBufferingEvent;
import com.melvero.mca.go.player.cast.events.CastPausedEvent;
import com.melvero.mca.go.player.cast.events.CastPlayingEvent;
import com.melvero.mca.go.player.cast.events.CastReadyEvent;
import com.melvero.mca.go.player.cast.events.CastSubtitlesEvent;
import com.melvero.mca.go.player.cast.events.CCNewContentEvent;
import com.melvero.mca.go.player.cast.events.OnCastDisconnectEvent;
import com.melvero.mca.go.player.cast.events.OnCastIdleEvent;
import com.melvero.mca.go.player.cast.events.OnCastProgressEvent;
import com.melvero.mca.go.player.cast.events.OnCastStateChangedEvent;
import com.melvero.mca.go.player.cast.events.OnCastVolumeChangedEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerRetryEvent;
import com.melvero.mca.go.player.ui.events.OnClickAudioSubtitlesActionItemEvent;
import com.melvero.mca.go.player.ui.events.OnClickQualityActionItemEvent;
import com.melvero.mca.go.player.ui.events.OnSeekBarNewPositionEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerCompletedEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerReadyEvent;
import com.melvero.mca.go.player.ui.events.StopButtonEvent;
import com.melvero.mca.go.player.events.messages.ui.PlayerIdleEvent;
import com.melvero.mca.go.player.parental.ParentalPinStore;
import com.melvero.mca.go.player.parental.PlayerSettings2;
import com.melvero.mca.go.player.fragments.BasePlayerFragment;
import com.melvero.mca.go.player.models.PlayerContinuationExtras;
import com.melvero.mca.go.player.models.PlayerErrorCode;
import com.melvero.mca.go.player.parental2.ParentalPinChecker;
import com.melvero.mca.go.player.parental2.ParentalPinListener;
import com.melvero.mca.go.player.parental2.ParentalPinResult;
import com.melvero.mca.go.player.playback.PlaybackTrackUtils;
import com.melvero.mca.go.player.playback.VideoSourceFactory;
import com.melvero.mca.go.player.resume.ResultCallback2;
import com.melvero.mca.go.player.resume.HeartbeatManager;
import com.melvero.mca.go.player.resume.ResumeCallback;
import com.melvero.mca.go.player.resume.ResumeDataManager;
import com.melvero.mca.go.player.track.TrackSelector;
import com.melvero.mca.go.player.ui.VoDPlayerView;
import com.melvero.mca.go.player.ui.model.PlaybackLocation;
import com.melvero.mca.go.player.ui.model.PlayerMode;
import com.melvero.mca.go.preferences.alerts.AlertPreferences;
import com.melvero.mca.go.send2tv.Send2TVExtensionsKt;
import com.melvero.mca.go.send2tv.analytics.AnalyticsModelsKt;
import com.melvero.mca.go.send2tv.api.discover.RemoteType;
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice;
import com.melvero.mca.go.send2tv.api.discover.Send2TVDeviceKt;
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing;
import com.melvero.mca.go.send2tv.listeners.launch.Send2TVLaunch;
import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder;
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContentKt;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContentObserver;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerListener;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerManager;
import com.melvero.mca.go.send2tv.usecases.GetContentByIDUseCase;
import com.melvero.mca.go.send2tv.usecases.GetContentByIDUseCaseListener;
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteListener;
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteVoDContentUseCase;
import com.melvero.mca.go.send2tv.utils.MediaInfoUtilsKt;
import com.melvero.mca.go.send2tv.view.MapperKt;
import com.melvero.mca.go.send2tv.view.error.ErrorState;
import com.melvero.mca.go.preferences.AppPreferences;
import com.melvero.mca.go.data.preferences.local.SharedPreferencesManager;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.InstanceSettings;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.config.LanguageOrder;
import com.melvero.mca.gvpclient.model.interfaces.ResumeItem;
import com.melvero.mca.gvpclient.model.interfaces.Video;
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.EventType;
import com.melvero.mca.gvpclient.model.type.ItemType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.model.type.TransparentProviderType;
import com.melvero.mca.gvpclient.request.playback.MediaUrlsStbRequest;
import com.melvero.mca.gvpclient.request.user.TagProductRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.player.analytics.PlaybackAnalyticsData;
import com.melvero.mca.player.PlaybackController;
import com.melvero.mca.player.PlayerListener;
import com.melvero.mca.drm.agent.DrmManager;
import com.melvero.mca.playlist.type.ContentType;
import com.melvero.mca.playlist.type.ErrorType;
import com.melvero.mca.playlist.type.TrackType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.java.KoinJavaComponent;

/**
 * Vista de reproducción del player para un VOD.
 */
public class VodPlayerFragment extends BasePlayerFragment implements PlayerListener, AlertDialogHelper.PinEntryListener, AlertDialogHelper.PinNotConfiguredListener,
    AlertDialogHelper.ResumeDialogListener, ParentalPinListener, Send2TVPlayerListener, KoinComponent {

    static final String TAG = "b";

    /** Tiempo entre cada actualización de la barra de progreso de playback *en milliseconds*.*/
    private static final int UPDATE_INTERVAL = 1000;

    /**
     * Compared exactly with the closing-credits ratio in finishPlay. With a ratio of 1 and no
     * closingCreditsStartTime, the progress loop's threshold equals the full duration. That
     * threshold is not passed before updateWatchedProgress ends playback in the last two seconds,
     * so finishPlay shows the binge button itself in that case.
     */
    private static double defaultBingeRatio = 1;

    /** Referencia al reproductor de vídeo. */
    private VoDPlayerView vodPlayerView;

    /**
     * Set only when the user accepts the mobile-data dialog. Once true, playContent and
     * onSeekComplete stop asking, and nothing in this class sets it back to false.
     */
    protected boolean networkDialogDismissed = false;

    /** Indica si la url del vídeo ha cambiado (en cuyo caso no se considerará una reanudación) */
    protected boolean urlChanged = false;

    /**
     * Replaced in setPlayableItem, either from the fragment arguments (MOVIE when the argument is
     * missing) or from the remote content. Every media list, media URL status and trailer check is
     * keyed on it.
     */
    protected MediaType mediaType = MediaType.UNKNOWN;

    /**
     * Season of the playing episode, filled only by the episode-list callback in
     * onActivityCreated. hasNextSeasonItems treats a null season as having no further episodes.
     */
    ItaasSeason season;

    /** Se utiliza para enviar mensajes en tiempos programados. En este caso sirve para actualizar el estado de la barra de progreso de playback periodicamente. */
    private Handler progressHandler;

    /** Instancia de GVP para comprobar el usuario logueado */
    User user;

    /**
     * Mobile-data warning dialog currently on screen, or null. showNetworkDialog does not stack a
     * second one while this is showing, and dismissNetworkDialog clears it.
     */
    private AlertDialog networkDialog;

    /** Indica si nos encontramos en posición DTP */
    boolean isDownloaded;

    /** Identificador del track, dependiendo de donde se reproduzca puede proceder de un carrucel, de un player tracker ... */
    private String trackId;

    /** Tipo de id, carrucel, player tracker ...*/
    private String uxReference;

    /**
     * Scope handed to every remote command (launch, play, pause, seek, stop). onDestroy cancels it
     * before releasing anything else.
     */
    private Lazy<CoroutineScope> coroutineScope = KoinJavaComponent.inject(CoroutineScope.class, DispatcherModule.defaultScopeQualifier);

    /**
     * Remote playback state and commands. isCasting, isPlaying, shouldPlay and the remote track
     * lists all read from it.
     */
    private Lazy<Send2TVPlay> send2TVPlay = KoinJavaComponent.inject(Send2TVPlay.class);

    private Lazy<Send2TVLaunch> send2TVLaunch = KoinJavaComponent.inject(Send2TVLaunch.class);

    /**
     * Used only to read the paired device for the send-to-TV analytics in logBrowserSend2TVPlay.
     */
    private Lazy<Send2TVPairing> send2TVPairing = KoinJavaComponent.inject(Send2TVPairing.class);

    /**
     * Runs the parental PIN check. requestPin passes this fragment as the listener, so the outcome
     * comes back through this fragment's listener callbacks.
     */
    private Lazy<ParentalPinChecker> pinPresenter = KoinJavaComponent.inject(ParentalPinChecker.class);

    /** Último evento lanzado, sirve para comprobar que no enviamos eventos repetidos al backend */
    private PlayerEventType lastEvent = null;

    /** Indica si teníamos el reproductor en pausa o no, sirve para saber si hay que mostrar los controles */
    private boolean wasPlaying = true;

    /** Indica si hemos marcado el contenido como visto */
    private boolean watchedTagged = false;

    /** Indica que hemos llegado al final del vídeo o estamos a los últimos segundos o milisegundos del mismo */
    private boolean playbackFinished = false;

    /**
     * Set by goToNextEpisode and consumed once by onTrackChanged, which logs the next-episode
     * analytics event for the new stream and clears the flag.
     */
    private boolean goingToNextEpisode = false;

    /** Indica si hemos pulsado el botón de cerrar o está pendiente de ser destruido el reproductor */
    private boolean stopRequested = false;

    /** Indica si al volver a reproducir hay que reiniciar la reproducción local */
    private boolean restartPending;

    /**
     * Item being played. setPlayableItem replaces it when the fragment starts, when a new episode
     * begins and when the remote device reports other content.
     */
    public ContentItem playableItem;

    /**
     * Audio and subtitle selection for the current item. setPlayableItem builds a fresh selector
     * when restoring a continuation; otherwise it keeps the existing instance and creates one only
     * when null.
     */
    TrackSelector playerState;

    /**
     * Índice del vídeo seleccionado.
     */
    protected int selectedVideoIndex;

    /**
     * Servicio de reproducción de vídeo.
     */
    protected PlaybackController player;

    /**
     * Posición de reproducción.
     *
     * En el caso de reproducción local, es valor obedecerá a la posición del reproductor.
     *
     * En el caso de reproducción remota (Chromecast), se actualizará en el onEvent que recibirá los cambios de estado del remoteMediaPlayer
     *
     * -1 valor por defecto o valor actual si el reproductor está preparado.
     */
    int playbackPosition = -1;

    /**
     * Duración del contenido en segundos
     */
    private int durationSeconds = 0;

    /**
     * Evento que se registra como reintento de reproducción
     */
    private EventType errorEventType = PlayerEventType.BROWSE_RETRY_VOD_PLAY;

    /**
     * Indica si ya se ha resuelto la posición desde la que reanudar la reproducción
     */
    private boolean useServerPosition = false;

    /** Indica url de la carátula del contenido en reproducción */
    private Uri coverUri;

    /** Indica url de la imagen horizontal del contenido en reproducción */
    private Uri landscapeCoverUri;

    /** Indica si el player se abre desde el miniplayer */
    private boolean fromMiniplayer;

    /**
     * Gate in playContent: while false, the flow goes to requestPin. It becomes true in
     * onPinChecked or is copied from a saved continuation, and goToNextEpisode does not reset it,
     * so later episodes skip the PIN step.
     */
    private boolean pinChecked = false;

    /**
     * True when state was restored from a saved continuation or after the remote device
     * disconnected. continueWithoutResume then keeps playbackPosition instead of zeroing it, and
     * processResumeTime does not offer the resume dialog.
     */
    boolean isContinuation = false;

    /**
     * Created on first use by getHeartbeatHandler. cancelHeartbeat works even while it is still
     * null.
     */
    private Handler heartbeatHandler;

    /**
     * Set when the user taps the player while the binge-watching title is visible.
     * shouldShowBingeWatching then returns false, and nothing in this class clears it.
     */
    private boolean bingeInvalidated = false;

    /**
     * Lets notifyPlayStart send the start event only once. The binge button and the countdown
     * clear it before moving on, so the next episode reports its own start.
     */
    private boolean playStartSent = false;

    /**
     * Registered with this fragment as listener in onResume and again after a remote launch
     * reports back. It is unregistered in onPause, releasePlayer and onDestroy.
     */
    private Lazy<Send2TVPlayerManager> playerManager = KoinJavaComponent.inject(Send2TVPlayerManager.class);

    /**
     * Started by startCastSession and stopped in onDestroy.
     */
    private Lazy<Send2TVPlayerContentObserver> contentObserver = KoinJavaComponent.inject(Send2TVPlayerContentObserver.class);

    /**
     * PIN last entered or restored from a continuation. It is sent to the PIN check and to the
     * remote launch, and saved with the continuation in onPause.
     */
    private String pin = null;

    private io.reactivex.disposables.Disposable subscription = null;

    /* Runnables *********************************************************************************************************************/

    /** Cada segundo, actualiza la barra de progreso de playback si el reproductor está en modo "playing". */
    private final Runnable updateTask = this::updatePlaybackProgress;

    /** Envía periódicamente el heartbeat de reproducción. */
    private final Runnable heartbeatTask = this::sendPlaybackHeartbeat;

    /**
     * Packs the arguments read later: "fromMiniplayer" in onCreate, "playableItem" in
     * onActivityCreated, and "trackID", "uxReference" and "mediaType" in initPlayableItem, so the
     * keys must stay in step with those reads. The media type travels as its int value and is
     * restored with MediaType.fromInt. setRetainInstance(true) keeps this instance and its fields
     * across configuration changes.
     */
    public static VodPlayerFragment newInstance(ContentItem playableItem, MediaType mediaType, String trackId, String uxReference, boolean fromMiniplayer) {

        VodPlayerFragment fragment = new VodPlayerFragment();

        Bundle args = new Bundle();
        args.putSerializable("playableItem", playableItem);
        args.putInt("mediaType", mediaType.value());
        args.putString("trackID", trackId);
        args.putString("uxReference", uxReference);
        args.putBoolean("fromMiniplayer", fromMiniplayer);

        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /* Métodos sobreescritos ******************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fromMiniplayer later decides whether startCastPlayback only refreshes the controls
        // instead of launching the content on the remote device.
        if (getArguments() != null) {
            fromMiniplayer = getArguments().getBoolean("fromMiniplayer");
        }
    }

    /**
     * Inflates the VOD layout and hands the player view to the base class through initPlayer.
     * progressHandler is created here, which is why scheduleProgressUpdate returns early if it
     * runs before the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_player_vod, container, false);

        vodPlayerView = rootView.findViewById(R.id.widget_player_view);

        // Establecer como receptor de los eventos táctiles
        vodPlayerView.setOnTouchListener(new VoDPlayerView.PlaybackTouchListener());
        vodPlayerView.setPlayerMode(PlayerMode.VOD);

        // Handler de los controles
        progressHandler = new Handler();

        // Carga el reproductor de vídeo
        initPlayer(vodPlayerView, container);

        return rootView;
    }

    /**
     * Reads the item from the arguments, reports the send-to-TV play analytics event and installs
     * the item. For a series played on the device, it also requests the series' episode list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {

            ContentItem playableItem = (ContentItem) getArguments().getSerializable("playableItem");

            logBrowserSend2TVPlay(PlayerEventType.BROWSE_SEND2TV_PLAY, playableItem);

            initPlayableItem(playableItem);

            // Of the episode-list callbacks, only showEpisodes stores data. It fills episodes and
            // season, which findNextEpisode and hasNextSeasonItems need before binge watching can
            // offer a next episode.
            if (this.playableItem.isSeries() && !isCasting()) {
                long seriesId = this.playableItem.id;
                KoinJavaComponent.get(SeasonSelectListener.class).onSeasonSelected(new EpisodeListView() {
                    @Override
                    public void hideProgress() {
                    }

                    @Override
                    public void showError() {
                    }

                    @Override
                    public void showCatalogItem(ItaasVodCatalogItem item) {
                        String message = "[getEpisodeInfo.updateNoDataAvailable] simpleItem: " + item.id + " :: " + item.getTitle();
                    }

                    @Override
                    public void showSeasons(ArrayList<ItaasSeason> seasons, ItaasSeason currentSeason) {
                        String message = "[getEpisodeInfo.setSeasons] seasons: " + seasons.size();
                    }

                    @Override
                    public void showEpisodes(List<EpisodeItem> episodeItems, CurrentEpisode currentEpisode, ItaasSeason itaasSeason) {
                        String message = "[getEpisodeInfo.setEpisodes] episodeList: " + episodeItems.size();
                        episodes = episodeItems;
                        season = itaasSeason;
                    }
                }, seriesId);
            }
        }
    }

    /**
     * While casting, the controls stay hidden whatever the base class decides.
     */
    @Override
    public final boolean shouldShowControls() {
        return !isCasting() && super.shouldShowControls();
    }

    /**
     * Tracks the event only when a device is paired, a PID can be built from the item's id and
     * movie type, and the fragment still has a context. Otherwise nothing is sent.
     */
    private void logBrowserSend2TVPlay(PlayerEventType eventType, ContentItem playableItem) {

        Send2TVDevice device = send2TVPairing.getValue().getCurrentPairedDevice().orNull();
        String currentPid = ChannelIdParser.buildPid(playableItem.id, playableItem.movieType);
        if (device != null && currentPid != null && getContext() != null) {
            AnalyticsTracker.trackSend2TvDevicePid(eventType, getContext(), AnalyticsModelsKt.toAnaliticsSend2TVDevice(device), currentPid);
        }
    }

    /**
     * Reads the remaining arguments and picks one image: the cover URL, or the landscape URL when
     * the cover is null or empty, or no image when both are. Example: an empty cover and a set
     * landscape URL give the landscape URI for both coverUri and landscapeCoverUri.
     */
    private void initPlayableItem(ContentItem playableItem) {
        String trackID = getArguments().getString("trackID");
        String uxReference = getArguments().getString("uxReference");

        // A missing "mediaType" argument falls back to MOVIE.
        MediaType mediaType = MediaType.fromInt(getArguments().getInt("mediaType", MediaType.MOVIE.value()));
        Uri coverUri = null;

        if (playableItem != null) {
            String url = playableItem.getCoverImageUrl();
            String landscapeUrl = playableItem.getLandscapeCoverImageUrl();

            if (url == null || url.isEmpty()) {
                url = landscapeUrl;
            }

            if (url != null && !url.isEmpty()) {
                coverUri = Uri.parse(url);
            }
        }
        // La misma imagen se usa como carátula y como imagen horizontal
        setPlayableItem(playableItem, mediaType, coverUri, coverUri, trackID, uxReference);
    }

    /**
     * Installs a new item and rebuilds the track state. A saved continuation is used only when it
     * belongs to this item and the remote device reports this same item; then PIN, PIN check,
     * position and tracks are restored. Otherwise the user's and the item's language orders are
     * applied, and any continuation is cleared so a later item cannot pick it up.
     */
    private void setPlayableItem(ContentItem playableItem, MediaType mediaType, Uri coverUri, Uri landscapeCoverUri, String trackId, String uxReference) {
        PlaybackTrackUtils.prepareMedia(playableItem);

        this.playableItem = playableItem;

        isDownloaded = this.playableItem.isDownloaded();

        // The send-to-TV button is hidden for downloaded or locked items.
        if (isDownloaded || this.playableItem.isLocked()) {
            send2TVButton.hideButton();
        }

        this.mediaType = mediaType;

        // Recupera los datos actuales (si disponibles) del cambio de formato del reproductor
        PlayerContinuationExtras continuation = PlaybackContinuation.get();
        // Both conditions are needed: an id match alone could restore state saved while the remote
        // was showing another item.
        if (continuation != null && continuation.contentId == this.playableItem.id && isRemoteContentCurrent()) {
            pin = continuation.pin;
            pinChecked = continuation.pinChecked;
            playbackPosition = continuation.position;
            playerState = new TrackSelector();
            playerState.changeSubtitleTrack(continuation.subtitle);
            playerState.changeAudioTrack(continuation.audio, false);
            isContinuation = true;
        }
        else {
            if (playerState == null)
                playerState = new TrackSelector();

            if (getActivity() != null) {
                Context appContext = getActivity().getApplicationContext();
                playerState.setUserPreferences(new LanguageOrder(SharedPreferencesManager.getAudioLanguage(appContext), SharedPreferencesManager.getSubtitleLanguage(appContext)));
            }

            playerState.setLanguageOrders(this.playableItem.getLanguageOrders());
            playerState.setRemote(isCasting());

            isContinuation = false;
            PlaybackContinuation.clear();
        }

        // Recupera las pistas del remoto si disponible y ajusta el seleccionado en función de ellas
        playerState.changeAudioTrack(send2TVPlay.getValue().getAudioSelected(), false);
        playerState.changeSubtitleTrack(send2TVPlay.getValue().getSubtitleSelected());

        this.coverUri = coverUri;
        this.landscapeCoverUri = landscapeCoverUri;
        this.trackId = trackId;
        this.uxReference = uxReference;
    }

    /**
     * Parses the id of the content the remote device reports and compares it with the current
     * item. Returns false when the remote reports nothing.
     */
    private boolean isRemoteContentCurrent() {

        Send2TVPlayerContent remoteContent = send2TVPlay.getValue().getSend2TVContent().orNull();

        if (remoteContent != null) {
            long remoteId = ChannelIdParser.parseId(remoteContent.getContent().orNull());
            return remoteId == playableItem.id;
        }
        return false;
    }

    /**
     * Runs only while casting with the remote playing. The track lists are reloaded and the
     * receiver's current audio and subtitle become the selection, so the menus match the receiver.
     */
    private void reapplyTracks() {

        if (!isCasting() || !send2TVPlay.getValue().isPlaying()) {
            return;
        }

        // Aplica las pistas del remoto si disponible y ajusta el seleccionado en función de ellas
        playerState.reloadTracks();
        playerState.changeAudioTrack(send2TVPlay.getValue().getAudioSelected(), false);
        playerState.changeSubtitleTrack(send2TVPlay.getValue().getSubtitleSelected());
    }

    /**
     * Asks the remote device while casting and the local controller otherwise. Returns false when
     * neither applies.
     */
    private boolean isPlaying() {
        if (isCasting()) {
            return send2TVPlay.getValue().isPlaying();
        }
        PlaybackController controller = player;
        if (controller != null) {
            return controller.isPlaying();
        }
        return false;
    }

    /**
     * Covers downloaded content played on this device; casting takes precedence, so a downloaded
     * item being cast does not count. Local playback skips the network, user, PIN and media URL
     * steps, and scheduleHeartbeat posts nothing for it.
     */
    private boolean isLocalPlayback() {
        return !isCasting() && isDownloaded;
    }

    /**
     * Re-entrant gate called again after most asynchronous steps. The if-else chain is ordered, so
     * each call performs only the first pending step, and that step's callback leads back here.
     * Downloaded items bypass the chain. The order matters: the mobile warning comes before the
     * user fetch, the user before the PIN check, and the resume position is resolved before the
     * final sign-in starts playback.
     */
    protected final void playContent() {

        // Without an activity or an item nothing can be built, so the call ends as a playback
        // error reported once to analytics.
        if (getActivity() == null || playableItem == null) {
            showPlaybackError();
            sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
            return;
        }

        // Inicializa el player si es necesario
        if (!isCasting() && player == null) {
            player = new PlaybackController(getActivity(), this, PlayerSettings2.INSTANCE.getRetryLimit(), PlayerSettings2.INSTANCE.getRetryCount(), PlayerSettings2.INSTANCE.getTimeoutMillis(), PlayerSettings2.INSTANCE.getYouboraIntegrationLevel(), "exampletv");
            // The configured audio language order is stored in the controller's mediaId field, and
            // the subtitle order goes through setSubtitleLanguageOrder. Either is skipped when
            // absent.
            LanguageOrder languages = GvpConfigManager.INSTANCE.getLanguageOrder();
            if (languages != null) {
                if (languages.audio != null) {
                    player.mediaId = languages.audio;
                }
                if (languages.subtitle != null) {
                    player.setSubtitleLanguageOrder(languages.subtitle);
                }
            }

            player.playerOptions = PlaybackTrackUtils.createPlayerConfig(playableItem.getStreamingType(mediaType));
        }

        // A downloaded item plays from its local media file, placed in a one-entry source map, and
        // the method returns before any network step. The controller is not null here:
        // isLocalPlayback implies not casting, so the block above has created it.
        if (isLocalPlayback()) {

            // restartPending is set by the play button while paused. The restart starts the
            // controller again without seeking and restarts the heartbeat.
            if (restartPending) {
                restartPending = false;
                restartLocalPlayback();
            }
            else {
                LinkedHashMap map = new LinkedHashMap<>();
                Media media = playableItem.getMedia();

                // Without media the item cannot play, and the retry-question error is shown
                // instead.
                if (media != null) {
                    map.put(media.getLocalMediaFile(), VideoSourceFactory.createVideoSource(media));

                    player.initPlayback(ContentType.MOVIE, String.valueOf(playableItem.id), wasPlaying, map, getControlsLayout(), null, true);

                    notifyPlayStart();
                    wasPlaying = true;
                } else {
                    showErrorToast(R.string.player_error_retry_question);
                    sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
                }
            }
            return;
        }

        // A media URL status of exactly -2 aborts with a playback error. Any value of 0 or more sends
        // the item through a media URL request first, before the resume branches are reached.
        long mediaUrlStatus = playableItem.getMediaUrlStatus(mediaType);
        if (mediaUrlStatus == -2L) {
            showPlaybackError();
            sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
        }
        // Si el usuario no ha aceptado el modal de conexión móvil, lo muestra.
        else if (NetworkUtils.isMobileConnected(getActivity()) && !networkDialogDismissed && AlertPreferences.isMobileWarningEnabled(getActivity())) {
            showNetworkDialog();
        }
        else if (user == null) {
            fetchUser();
        }
        // Si no ha chequeado el pin
        else if (!pinChecked) {
            requestPin();
        }
        else if (!isCasting() && mediaUrlStatus >= 0L) {
            requestMediaUrls(playableItem.getMediaList(mediaType), true);
        }
        else if (!isCasting() && player.prepared) {
            if (restartPending) {
                restartPending = false;
                restartLocalPlayback();
            } else {
                scheduleProgressUpdate();
                player.resume();
            }
        }
        else if (!useServerPosition) {
            // Reached only once the PIN is checked and useServerPosition is still false.
            // processResumeTime either shows the resume dialog or sets useServerPosition through
            // continueWithoutResume, so this load runs once per start.
            // Every failure or unusable result falls back to playing from the start.
            ResumeDataManager.loadItemResumeData(playableItem, new ResumeCallback() {
                @Override
                public void onError(String methodName, GvpException exception) {
                    // A missing exception is logged with code -1, which logErrorWithCode writes as
                    // "ffffffff".
                    int errorCode = exception != null ? exception.getErrorCode() : -1;
                    logErrorWithCode(PlayerEventType.PLAYER_ERROR_GVP, errorCode, methodName + ": " + (exception != null ? exception.getMessage() : ""));
                    continueWithoutResume();
                }

                @Override
                public void onResumeItem(ResumeItem item) {
                    // A null item or a negative time means there is no usable resume point.
                    if (item == null || item.getTime() < 0) {
                        continueWithoutResume();
                        return;
                    }
                    processResumeTime(item);
                }
            });
        }
        else {
            // Final step, reached once the PIN is checked and the resume position resolved. After
            // sign-in, casting launches on the receiver; otherwise the local controller is
            // prepared from the streamed sources. The activity must implement GvpSessionListener,
            // since session errors are forwarded to it through a cast.
            GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
                @Override
                public void onSessionReady(GvpSession session) {
                    if (isCasting()) {
                        startCastPlayback(false);
                    } else {
                        playLocalFromStreaming(session);
                    }
                }

                @Override
                public void onSessionError(GvpException exception) {
                    logErrorWithCode(PlayerEventType.PLAYER_ERROR_GVP, exception.getErrorCode(), "Play: " + exception.getMessage());
                    if (getActivity() != null) {
                        ((GvpSessionListener) getActivity()).onSessionError(exception);
                    }
                }
            });
        }
    }

    /**
     * When a continuation is saved, its PIN replaces the current field value before the check
     * runs.
     */
    private void requestPin() {

        if (PlaybackContinuation.get() != null) {
            pin = PlaybackContinuation.get().pin;
        }

        pinPresenter.getValue().requestPinCheck(pin, this.playableItem.ageRating, this);
    }

    /**
     * Reports the resume position to the server. It does nothing while casting, before the resume
     * point is resolved, or for trailers. The value sent is getResumeTime(): 0, the position in
     * seconds, or -1. A null text from the callback is logged as an Android system error;
     * otherwise it is logged as a GVP error prefixed with the text.
     */
    private void startGvpSession() {
        if (isCasting()) {
            return;
        }
        if (useServerPosition && !MediaType.TRAILER.equals(mediaType)) {
            ResumeDataManager.fetchPlaybackResumeData(playableItem, playerState, getResumeTime(), (text, gvpException) -> {
                if (text == null) {
                    logErrorWithCode(PlayerEventType.PLAYER_ERROR_ANDROID_SYSTEM, gvpException.getErrorCode(), gvpException.getLocalizedMessage());
                } else {
                    logErrorWithCode(PlayerEventType.PLAYER_ERROR_GVP, gvpException.getErrorCode(), text + " " + gvpException.getMessage());
                }
            });
        }
    }

    /**
     * Restarts on-device playback with no seek, because startPlayer gets -1, and resumes the
     * progress loop. It cancels any pending heartbeat before posting a new one, so only one is
     * queued.
     */
    private void restartLocalPlayback() {
        scheduleProgressUpdate();
        startPlayer(-1);
        cancelHeartbeat();
        scheduleHeartbeat();
    }

    /**
     * Signs in, applies the configured language order to the track selector and reorders its
     * subtitles, then requests URLs for the given videos in list order. With startPlayback true,
     * the result feeds the resume step. With false, the running controller only switches sources,
     * as a quality change in selectVideoIndex needs.
     */
    private void requestMediaUrls(List<? extends Video> videos, boolean startPlayback) {
        logEvent(PlayerTimingEvent.GET_MEDIA_URL_START);
        GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
            @Override
            public void onSessionError(GvpException exception) {
                handleGvpError(PlayerEventType.PLAYER_ERROR_GVP, exception.getErrorCode(), "Play: " + exception.getMessage());
                if (getActivity() != null) {
                    ((GvpSessionListener) getActivity()).onSessionError(exception);
                }
            }

            @Override
            public void onSessionReady(GvpSession session) {
                TrackSelector state = playerState;
                LanguageOrder order = GvpConfigManager.INSTANCE.getLanguageOrder();
                state.setOrdinationLanguageOrder(order);
                state.setSubtitles(PlaybackTrackUtils.orderSubtitles(state.getSubtitles(), order));
                List<Long> mediaIds = new ArrayList<>();
                for (Video video : videos) {
                    mediaIds.add(video.getId());
                }
                getMediaUrls(session, mediaIds, startPlayback);
            }
        });
    }

    /**
     * Requests one URL per media id, and an answer with no usable URLs is turned into a failure.
     * URLs are paired with ids by index up to the shorter list: three ids and two URLs set only
     * the first two media. License server URLs are then set before either starting the resume step
     * or handing a rebuilt source map to the running controller.
     */
    private void getMediaUrls(GvpSession session, List<Long> mediaIds, boolean startPlayback) {
        MediaUrlsStbRequest request = new MediaUrlsStbRequest(session, playableItem.id, mediaIds);
        String url = request.getUrl();
        GVPClient.executeRequest(request, new GvpRequestListener<List<MediaUrl>>() {
            @Override
            public void onGvpRequestSuccess(List<MediaUrl> list) {
                if (PlaybackTrackUtils.hasNoUrls(list)) {
                    onGvpRequestFailure(new GvpException("Invalid urls"));
                    return;
                }

                String message = "[getMediasUrls.onGvpRequestSuccess] mediaUrls=" + list;
                message = "[getMediasUrls.onGvpRequestSuccess] mediaIds=" + mediaIds;

                logEvent(PlayerTimingEvent.GET_MEDIA_URL_END);

                for (int i = 0; i < list.size() && i < mediaIds.size(); i++) {
                    playableItem.setMediaUrl(list.get(i), mediaIds.get(i).longValue());
                }

                PlaybackTrackUtils.setLicenseServerUrls(playableItem.getMediaList(mediaType));

                if (startPlayback) {
                    // The first URL's resume data decides where playback starts. processResumeTime
                    // treats null as no resume point.
                    processResumeTime(list.get(0).resumeData);
                    return;
                }

                final LinkedHashMap<String, MediaSource> sourceMap = VideoSourceFactory.createVideoSourceMap(
                        playableItem.getMediaList(mediaType), session.accessToken.token, isTransparentCatchup(), user.playbackId);
                // An empty map leaves the current sources in place and shows the retry-question
                // error.
                if (sourceMap.isEmpty()) {
                    showErrorToast(R.string.player_error_retry_question);
                    sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
                    return;
                }

                player.updatePlaybackUrls(sourceMap, null, null);
            }

            @Override
            public void onGvpRequestFailure(GvpException exception) {
                // On failure, the request URL goes into the log, onError raises the error screen,
                // and the URL timing measurement is closed just as on success.
                logErrorWithCode(PlayerEventType.PLAYER_ERROR_GVP, exception.getErrorCode(), url + ": " + exception.getMessage());
                onError(exception.getMessage());
                logEvent(PlayerTimingEvent.GET_MEDIA_URL_END);
            }
        }, -1L);
    }

    /**
     * Called after sign-in for streamed playback. Without a controller it goes back through
     * playContent, which creates one, and a prepared controller is simply resumed. Otherwise the
     * quality indexes, analytics data and sources are prepared and handed to initPlayback.
     */
    private void playLocalFromStreaming(GvpSession session) {
        if (player != null) {
            if (!player.prepared) {
                player.defaultQualityIndex = playableItem.getDefaultVideoIndex(mediaType);

                QualityType quality;
                // When the roaming warning is enabled, the fallback quality is LD. Otherwise it is
                // whatever findAvailableQuality returns for the item's media.
                if (AlertPreferences.isRoamingWarningEnabled(getActivity())) {
                    quality = QualityType.LD;
                } else {
                    quality = PlaybackTrackUtils.findAvailableQuality(getMediaList());
                }
                player.fallbackQualityIndex = playableItem.getVideoIndexForQuality(mediaType, quality);

                String contentId = String.valueOf(playableItem.id);
                GvpConfiguration configuration = session.gvpConfiguration;
                PlaybackAnalyticsData analyticsData;

                // Analytics data is built only for the MOVIE media type; trailers and other types
                // pass null to initPlayback.
                if (MediaType.MOVIE.equals(mediaType)) {
                    User currentUser = user;
                    ContentItem item = playableItem;
                    boolean mobile = NetworkUtils.isMobileConnected(getActivity());
                    String sessionId = String.valueOf(AnalyticsTracker.getPlaySessionId());

                    analyticsData = new PlaybackAnalyticsData();
                    analyticsData.transactionCode = "";
                    analyticsData.userId = currentUser != null ? String.valueOf(currentUser.id) : "";
                    analyticsData.title = item.title;
                    analyticsData.instanceId = String.valueOf(configuration.instanceId);
                    analyticsData.deviceName = PlaybackUtils.getDeviceName();
                    analyticsData.deviceType = configuration.deviceType;
                    analyticsData.connectionType = PlaybackUtils.getConnectionType(mobile);
                    analyticsData.contentId = contentId;
                    analyticsData.cdnName = PlaybackUtils.getCdnName(configuration);
                    analyticsData.accountId = String.valueOf(configuration.partnerCode);
                    analyticsData.serviceName = PlaybackUtils.getServiceName(configuration);
                    analyticsData.appVersion = PlaybackUtils.getAppVersion();
                    analyticsData.extraParam = "";
                    analyticsData.sessionId = sessionId;
                    CommercializationType commercialization = item.commercializationType;
                    // commercialization becomes the type's int value as text, or the string form
                    // of the UNKNOWN constant when the type is null. itemType falls back to NONE's
                    // value.
                    analyticsData.commercialization = String.valueOf(commercialization != null ? (Object) Integer.valueOf(commercialization.value())
                            : (Object) CommercializationType.UNKNOWN);
                    ItemType itemType = item.itemType;
                    analyticsData.itemType = String.valueOf(itemType != null ? itemType.value() : ItemType.NONE.value());
                } else {
                    analyticsData = null;
                }

                // The play-start notification is sent here, before the source map is built and
                // checked.
                notifyPlayStart();

                // user.playbackId is read here, so user must already have been set by fetchUser or
                // onPinChecked.
                LinkedHashMap map = VideoSourceFactory.createVideoSourceMap(playableItem.getMediaList(mediaType), session.accessToken.token, isTransparentCatchup(), user.playbackId);
                if (map.isEmpty()) {
                    showErrorToast(R.string.player_error_retry_question);
                    sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
                } else {
                    player.initPlayback(ContentType.MOVIE, String.valueOf(playableItem.id), wasPlaying, map, getControlsLayout(), analyticsData, false);
                }
            } else {
                player.resume();
            }
        } else {
            playContent();
        }
    }

    /**
     * Loads the user. Success stores it and re-enters playContent, so the next call moves past the
     * user step. Failure is logged and ends in the playback error screen, with no retry.
     */
    private void fetchUser() {
        Analytics.getUserService().getUser(new UserCallback() {
            @Override
            public void onGetUserFailure(GvpException exception) {
                int errorCode = exception.getErrorCode();
                logErrorWithCode(PlayerEventType.PLAYER_ERROR_GVP, errorCode, "GetUser: " + exception.getMessage());
                showPlaybackError();
            }

            @Override
            public void onGetUserSuccess(User loadedUser) {
                user = loadedUser;
                playContent();
            }
        });
    }

    /**
     * Marks the resume point as resolved and starts from 0, except in a continuation, whose
     * restored position is kept. Because useServerPosition becomes true, the re-entered
     * playContent no longer takes the resume-loading branch.
     */
    final void continueWithoutResume() {
        if (!isContinuation) {
            playbackPosition = 0;
        }
        useServerPosition = true;
        playContent();
    }

    /**
     * A positive resume time outside a continuation is stored and offered in the resume dialog,
     * whose answer arrives in onResumeChosen, onRestart or onResumeDialogCancelled. Trailers, a
     * null item, a negative or zero time, or a continuation all go on without the dialog. Example:
     * a resume time of 600 sets playbackPosition to 600, and the dialog is given 600.
     */
    private void processResumeTime(ResumeItem resume) {
        if (mediaType != MediaType.TRAILER && resume != null && resume.getTime() >= 0) {
            playerState.setResumeItem(resume);
            if (!isContinuation && resume.getTime() > 0) {
                playbackPosition = resume.getTime();
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    AlertDialogHelper.showResumeDialog(getActivity(), playbackPosition, this);
                    logEvent(PlayerTimingEvent.DIALOG_RESUME_START);
                    dismissPlayerDialog();
                }
            } else {
                continueWithoutResume();
            }
        } else {
            continueWithoutResume();
        }
    }

    private void stopWithError(String message) {
        releasePlayer();
        onError(message);
    }

    /**
     * Registration is guarded because onResume runs on every return to the fragment, and EventBus
     * rejects a second registration of the same subscriber. The mobile-data dialog is closed once
     * the device is off mobile data, the UI is refreshed for the current cast state, and
     * resumeIfNeeded restarts what was playing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Ocultar el dialogo de conexión móvil si ya no estamos en una red móvil
        if (player != null && !NetworkUtils.isMobileConnected(getActivity())) {
            dismissNetworkDialog();
        }

        updateCastUi();

        if (player != null) {
            resetControls();
            hideControls();
        }

        if (player != null) {
            player.onPlaybackStarted();
        }

        playerManager.getValue().registerListener(this);

        resumeIfNeeded();
    }

    /**
     * While casting with active remote playback, this only attaches to that session; casting
     * otherwise goes through playContent to launch. On the device, playback restarts only if it
     * was playing, so content paused before leaving stays paused.
     */
    private void resumeIfNeeded() {
        if (isCasting()) {
            if (send2TVPlay.getValue().isPlaybackActive()) {
                startCastSession();
            } else {
                playContent();
            }
        } else if (wasPlaying) {
            playContent();
        }
    }

    /**
     * Unregisters from the bus first, so no events arrive during teardown. A stop requested
     * through the close button skips the pause, since stopPlayback is already closing the player.
     */
    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Elimina las peticiones de heartbeat pendientes.
        cancelHeartbeat();

        if (!stopRequested) {

            if (player != null) {
                player.onPlaybackPaused();
                stopRequested = false;
            }

            if (!isCasting()) {
                pausePlayback();
            }

            stopRequested = false;
        }

        // Reports the current resume position to the server before the progress loop stops.
        startGvpSession();
        vodPlayerView.closeMenus();

        // Deja quieto el handler para actualizar la progressBar
        progressHandler.removeCallbacks(updateTask);

        // A continuation is saved only when the remote device is playing this item, so a player
        // opened next for the same item can restore PIN, position and tracks through
        // setPlayableItem. Otherwise any old continuation is cleared.
        if (playableItem != null && send2TVPlay.getValue().isPlayingNow(playableItem.id, mediaType)) {
            PlaybackContinuation.save(playableItem.id, pin, pinChecked, playbackPosition, playerState.getSelectedAudio(), playerState.getSelectedSubtitle());
        } else {
            PlaybackContinuation.clear();
        }

        // A prepared underlying player is reset while the fragment is paused; the controller
        // object itself is kept.
        PlaybackController controller = player;
        if (controller != null && controller.player != null && controller.prepared) {
            controller.player.reset();
        }
        playerManager.getValue().unregisterListener();

        super.onPause();
    }

    /**
     * The coroutine scope is cancelled first, which cancels pending remote commands running in it.
     * Dialogs, the player listener, the countdown and the remote observer are released after that.
     */
    @Override
    public void onDestroy() {
        CoroutineScopeKt.cancel(coroutineScope.getValue(), null);

        AlertDialogHelper.dismissCurrentDialog();

        super.onDestroy();

        dismissNetworkDialog();

        playerManager.getValue().unregisterListener();

        detachPlayerListeners();

        cancelCountDownTimer();

        contentObserver.getValue().stopObserving();
    }

    /* Send2TVPlayerListener ******************************************************************************************************/

    @Override
    public void onSend2TVUpdatePlayerWithRemoteContent() {
        // Reacts to content reported by the remote device, handling only VOD content with an id.
        // The item is looked up by parsed id and movie type and then checked for remote control.
        // On success, wasPlaying is set and the remote content is loaded into this fragment; any
        // failure detaches the local player's listeners.
        Send2TVPlayerContent playerContent = send2TVPlay.getValue().getSend2TVContent().orNull();

        if (playerContent != null) {
            String id = playerContent.getContent().orNull();
            Send2TVPlayerContent.ContentMode contentMode = playerContent.getContentMode().orNull();

            if (contentMode != null && Send2TVPlayerContentKt.isVod(contentMode) && id != null) {

                long idLong = ChannelIdParser.parseId(id);
                KoinJavaComponent.get(GetContentByIDUseCase.class).setMovieType(playerContent.getMovieType()).setContentId(idLong).invoke(new GetContentByIDUseCaseListener() {
                    @Override
                    public void onResultSuccess(ContentItem contentItem) {
                        KoinJavaComponent.get(CanControlRemoteVoDContentUseCase.class).setVoDPlayableItem(contentItem).invoke(new CanControlRemoteListener() {
                            @Override
                            public void success() {
                                wasPlaying = true;
                                if (MapperKt.isVoD(playerContent)) {
                                    loadSend2TVContent(playerContent);
                                }
                            }

                            @Override
                            public void error(ErrorState errorState) {
                                detachPlayerListeners();
                            }
                        });
                    }

                    @Override
                    public void onResultError() {
                        detachPlayerListeners();
                    }
                });
            }
        }
    }

    @Override
    public void onSend2TVSendContentToRemote() {
        // Called once content has been sent to the remote device. The controls and cast UI are
        // refreshed, and playContent then follows its casting branches.
        resetControls();
        updateCastUi();
        playContent();
    }

    /* PinEntryListener ***************************************************************************************************************/

    @Override
    public final void onPinEntered(String pin) {

        // Stores the typed PIN and runs the check again.
        this.pin = pin;
        requestPin();
    }

    @Override
    public final void onPinDismissed() {
        // Dismissing PIN entry closes the player.
        sendPlayerEventAndClose(PlayerTimingEvent.DIALOG_PIN_END);
    }

    /* ParentalPinListener ********************************************************************************************************/

    @Override
    public final void onPinDialogDismissed() {
        // Shows the pin-not-configured dialog instead, but only while the activity is alive and
        // not finishing.
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            AlertDialogHelper.showPinNotConfigured(getActivity(), this);
            logEvent(PlayerTimingEvent.DIALOG_PIN_START);
            dismissPlayerDialog();
        }
    }

    @Override
    public final void onPinConfirmed() {
        // Records that the not-configured question was asked, then resumes through playContent.
        ParentalPinStore.setPinNeverConfiguredAsked(getActivity(), true);
        resumePlayback();
        logEvent(PlayerTimingEvent.DIALOG_PIN_END);
        dismissPlayerDialog();
    }

    @Override
    public final void onPinCancel() {
        sendPlayerEventAndClose(PlayerTimingEvent.DIALOG_PIN_END);
    }

    /* ResumeDialogListener *******************************************************************************************************/

    @Override
    public final void onResumeChosen() {
        // Keeps the resume position stored by processResumeTime and marks it resolved, so
        // startPlayer later seeks there: 600 becomes a seek to 600000 ms.
        useServerPosition = true;
        resumePlayback();
        logEvent(PlayerTimingEvent.DIALOG_RESUME_END);
        dismissPlayerDialog();
    }

    @Override
    public final void onRestart() {
        // Restart from the beginning: the position is zeroed and resolved. startGvpSession reports
        // 0 to the server, because getResumeTime returns 0 for position 0.
        logBrowserSend2TVPlay(PlayerEventType.BROWSE_SEND2TV_RESTART, playableItem);
        playbackPosition = 0;
        useServerPosition = true;
        startGvpSession();
        resumePlayback();
        logEvent(PlayerTimingEvent.DIALOG_RESUME_END);
        dismissPlayerDialog();
    }

    @Override
    public final void onResumeDialogCancelled() {
        // Cancelling the resume dialog closes the player.
        sendPlayerEventAndClose(PlayerTimingEvent.DIALOG_RESUME_END);
    }

    /* PlayerListener *************************************************************************************************************/

    /** The episode played to its end (a cast error then means it finished on the TV). */
    public boolean isEpisodeFinished() {
        return playbackFinished;
    }

    /**
     * Not an override. On the device it logs the stop event and sends the stop analytics; while
     * casting it does nothing.
     */
    public final void onFinished() {

        if (!isCasting()) {
            logEvent(PlayerEventType.PLAYER_STOP);
            notifyPlayStop();
        }
    }

    @Override
    public final void onLoading() {

    }

    @Override
    public final void onPlayerStarted() {

    }

    @Override
    public final void onStopped() {

    }

    /**
     * Runs when DRM setup ends. With rights, the controller starts at playbackPosition, and the
     * duration is read once if still unknown, in whole seconds: 5,430,500 ms gives 5430. Without
     * rights, the controller is stopped and the DRM error event is logged. In both cases
     * urlChanged is cleared, the tracks are loaded and the current selection becomes the initial
     * one.
     */
    @Override
    public final void onDrmInitialized(boolean rightsAcquired) {
        logEvent(PlayerTimingEvent.LICENSE_END);
        if (rightsAcquired) {
            startPlayer(playbackPosition);
            if (durationSeconds <= 0) {
                durationSeconds = (int) Math.floor(player.getDuration() / 1000L);
            }
        }
        else {
            player.stopPlayer(null);
            logEvent(PlayerEventType.PLAYER_ERROR_PLAYREADY);
        }

        urlChanged = false;

        playerState.loadTracks(playableItem, player, mediaType);

        playerState.setSelectedTracksAsInitial();
        updatePlayerState();
        updateCastUi();
    }

    @Override
    public final void onPrepared() {
        logEvent(PlayerTimingEvent.LICENSE_START);
    }

    @Override
    public final void onStarted() {

        // If the user had paused before the start, playback is paused again at once, so prepared
        // content follows wasPlaying.
        if (!wasPlaying) {
            pausePlayback();
        }

        if (isCasting()) {
            hideControls();
        } else {
            hideControls();
        }

        resetControls();

        logEvent(PlayerTimingEvent.BUFFERING_END);
    }

    @Override
    public final void onLoadingChanged(boolean loading) {

        // The loading flag is not read. Every call logs buffering, hides the controls and calls
        // clearPlayer.
        logEvent(PlayerEventType.PLAYER_BUFFERING);

        hideControls();
        clearPlayer();

        logEvent(PlayerTimingEvent.BUFFERING_START);
    }

    @Override
    public final void onBufferEmpty() {
        logEvent(PlayerTimingEvent.DRM_START);
    }

    @Override
    public final void onCompleted() {
        logEvent(PlayerTimingEvent.DRM_END);
    }

    @Override
    public final void onSourceOpened(ErrorType errorType, String errorCode, boolean stopPlayer, String extra) {

        // The generic playback message is used unless a case below picks another. The message is
        // shown only when stopPlayer is true, while analytics are sent for every error.
        int message = R.string.player_error_playback;

        switch (errorType) {
            case ERRORPLAYREADY:
                logPlayerError(PlayerEventType.PLAYER_ERROR_PLAYREADY, errorCode, extra);
                // For DRM errors, the message follows the DrmManager status: each listed status
                // has its own string, and any other status gets the generic incompatible-DRM
                // string.
                switch (DrmManager.peekInstance().getStatus()) {
                    case -1001:
                        message = R.string.player_incompatible_drm_insecure_ui;
                        break;
                    case -1000:
                        message = R.string.player_incompatible_drm_rooted_ui;
                        break;
                    case -1:
                        message = R.string.player_incompatible_drm_personalisation_ui;
                        break;
                    default:
                        message = R.string.player_incompatible_drm_ui;
                        break;
                }
                break;
            case ERRORMEDIAPLAYER:
                logPlayerError(PlayerEventType.PLAYER_ERROR_MEDIAPLAYER, errorCode, extra);
                break;
            case NETWORK_ERROR:
                message = R.string.dialog_connection_text;
                // Network errors stop the controller only when stopPlayer asks for it, and are
                // logged as a network change with code "NONE".
                if (player != null && stopPlayer) {
                    player.stopPlayer(null);
                }
                logPlayerError(PlayerEventType.CHANGE_NETWORK, "NONE", extra);
                break;
            default:
                logPlayerError(PlayerEventType.PLAYER_ERROR_ANDROID_SYSTEM, errorCode, extra);
                break;
        }

        sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, extra, errorCode);
        if (stopPlayer) {
            showErrorToast(message);
        }
    }

    @Override
    public final void onSeekComplete() {

        // Passes true, the same flag playLocalFromStreaming uses for a mobile connection, to the
        // controller's connection type.
        if (player != null) {
            player.setConnectionType(PlaybackUtils.getConnectionType(true));
        }

        // With both the mobile and roaming warnings disabled, every media entry with the quality
        // findAvailableQuality returns, and not already selected, is selected. With roaming
        // enabled nothing changes. Either way the method returns before the warning code below.
        if (!AlertPreferences.isMobileWarningEnabled(getActivity())) {
            if (!AlertPreferences.isRoamingWarningEnabled(getActivity())) {

                QualityType autoSelected = PlaybackTrackUtils.findAvailableQuality(getMediaList());
                List<Media> videos = getMediaList();

                for (int index = 0; index < videos.size(); index++) {

                    if (videos.get(index).getQuality() == autoSelected && selectedVideoIndex != index) {
                        clearPlayer();
                        selectVideoIndex(index);
                        setQualityText(autoSelected.name());
                        updateVideoSelection();
                    }
                }
            }
            return;
        }

        // With the mobile warning enabled and not yet accepted, streaming playback is paused. The
        // dialog is shown unless isErrorShown() is true. Downloaded content is exempt.
        if (!networkDialogDismissed) {
            if (player != null && player.isPlaying() && !isLocalPlayback()) {
                if (!isErrorShown() && AlertPreferences.isMobileWarningEnabled(getActivity())) {
                    showNetworkDialog();
                }
                player.pause();
            }
        }
    }

    /**
     * Reports a non-mobile connection type and closes the mobile-data dialog if it is showing. If
     * playback is still running, a resume is logged and selectVideoIndex(-1) is called.
     */
    @Override
    public final void onPaused() {

        if (player != null) {
            player.setConnectionType(PlaybackUtils.getConnectionType(false));
        }

        AlertDialog previousNetworkDialog = networkDialog;
        if (previousNetworkDialog != null && previousNetworkDialog.isShowing()) {
            dismissNetworkDialog();
        }

        if (isPlaying()) {
            logEvent(PlayerEventType.PLAYER_RESUME);
            selectVideoIndex(-1);
        }
    }

    @Override
    public final void onError(String error) {
        // Also stops the heartbeat, so failed playback stops checking the session.
        super.onError(error);
        cancelHeartbeat();
    }

    @Override
    public final void onSeeking() {
        logEvent(PlayerTimingEvent.PREPARE_START);
    }

    @Override
    public final void onSubtitleReady() {

        // Once subtitles are ready, the timing event is logged and the controller's subtitles are
        // hidden.
        if (getActivity() != null && player != null) {
            logEvent(PlayerTimingEvent.PREPARE_END);

            PlaybackController trackPlayer = player;
            if (trackPlayer != null) {
                trackPlayer.hideSubtitles();
            }
        }
    }

    @Override
    public final void onBufferingStarted() {
        logEvent(PlayerTimingEvent.RENDER_START);
    }

    /**
     * A track change that is not a resume marks the URL as changed, so startPlayer logs a play
     * instead of a resume. It also clears lastEvent so that play passes shouldLogEvent. The
     * heartbeat starts and the quality list is updated. After a next-episode move, the
     * next-episode event is logged with the media id at the selected quality index, or 0 when none
     * is selected.
     */
    @Override
    public final void onTrackChanged(int videoIndex, String selectedVideoUrl, boolean shouldResumeTrigger) {

        if (!shouldResumeTrigger) {
            urlChanged = true;
            lastEvent = null;
        }

        scheduleHeartbeat();

        selectedVideoIndex = videoIndex;

        showVideoList(videoIndex, currentVideos());
        updateVideoSelection();

        if (goingToNextEpisode) {
            int selectedIndex = player != null ? player.selectedQualityIndex : -1;
            long videoId = selectedIndex >= 0 ? playableItem.getMediaList(mediaType).get(selectedIndex).getId() : 0L;

            AnalyticsTracker.trackPlayVodNoExtra(getContext(), playableItem, videoId, playbackPosition, trackId, uxReference, PlayerEventType.PLAYER_NEXT_EPISODE);
            lastEvent = PlayerEventType.PLAYER_NEXT_EPISODE;

            goingToNextEpisode = false;
        }
    }

    @Override
    public final void onProgress(int bytesEstimated) {
    }

    /**
     * Closes the mobile-data dialog before leaving, so it does not outlive the player.
     */
    protected final void exitPlayer() {
        dismissNetworkDialog();
        PlayerNavigation.close();
    }

    /** Programa el siguiente heartbeat según el intervalo definido en la configuración y lanza la comprobación del heartbeat de reproducción. */
    private void sendPlaybackHeartbeat() {
        // Anulamos la petición heartbeat actual (si la hubiera).
        cancelHeartbeat();

        // Si el tipo de media es Trailer, no es necesario realizar el heartbeat.
        if (MediaType.TRAILER != mediaType) {

            // Creamos la nueva petición que se realizará periodicamente según el intervalo definido en el config.
            InstanceSettings settings = GvpConfigManager.INSTANCE.getInstanceSettings();
            // The interval from the instance settings is in seconds: 30 posts the next run after
            // 30000 ms. Missing settings or a non-positive interval stop the repetition, though
            // this run's check still goes ahead, and trailers never reschedule.
            int interval;
            if (settings != null) {
                interval = settings.playbackHeartbeatInterval;
            } else {
                interval = -1;
            }

            if (interval > 0) {
                getHeartbeatHandler().postDelayed(heartbeatTask, interval * 1000L);
            }
        }

        // The check runs only for on-device playback with a controller; for downloaded content,
        // scheduleHeartbeat never posts this task.
        if (getActivity() != null && player != null && !isCasting()) {
            int selectedQualityIndex = player.selectedQualityIndex;

            // Checks if it is still connected or not.
            HeartbeatManager.checkHeartbeat(getActivity(), playableItem, selectedQualityIndex, mediaType, getResumeTime(), new ResultCallback2() {
                @Override
                public void onError(GvpException exception) {
                    // These three codes also cancel the run scheduled just above; any other error
                    // keeps the heartbeat going.
                    boolean kickedOut = exception.getErrorCode() == -100001;
                    boolean cancel = (exception.getErrorCode() == -100002)
                            || (exception.getErrorCode() == -100003);

                    // these error codes cancel the heartbeat
                    if (kickedOut || cancel) {
                        cancelHeartbeat();
                    }
                }

                @Override
                public void onResult(Boolean result) {
                    // A false result ends playback through handleHeartbeatKickout.
                    boolean success = result.booleanValue();

                    if (!success) {
                        handleHeartbeatKickout();
                    }
                }
            });
        }
    }

    /**
     * Releases the controller with the heartbeat error code and detaches this listener but keeps
     * the reference. It then reports the error and shows the kickout message.
     */
    @VisibleForTesting
    protected final void handleHeartbeatKickout() {
        if (player != null) {
            player.release(com.melvero.mca.drm.model.PlayerErrorCode.HEARTBEAT);
            player.setListener(null);
        }

        sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
        showErrorToast(R.string.player_error_heartbeat_kickout);
    }

    /**
     * Needs an activity and shows at most one dialog at a time. Accepting marks the warning as
     * accepted, drops a pending restart and resumes through playContent, which now passes the
     * mobile check. Declining or cancelling leaves the player.
     */
    private void showNetworkDialog() {

        if (getActivity() == null) {
            return;
        }

        AlertDialog previousNetworkDialog = networkDialog;
        if (previousNetworkDialog == null || !previousNetworkDialog.isShowing()) {
            networkDialog = AlertDialogHelper.showMobileConnectionDialog(getActivity(), new AlertDialogHelper.MobileConnectionListener() {
                @Override
                public void onAccept() {
                    networkDialogDismissed = true;
                    restartPending = false;
                    dismissNetworkDialog();
                    resumePlayback();
                }

                @Override
                public void onDecline() {
                    exitPlayer();
                }

                @Override
                public void onDialogCancel() {
                    exitPlayer();
                }
            });
            logEvent(PlayerTimingEvent.DIALOG_NETWORK_START);
            if (player != null) {
                player.onPlaybackEnded();
            }
        }
    }

    /**
     * Resume time reported to the server, in seconds. An unknown duration or position gives 0.
     * When more than the configured upper bound remains, the position is returned; at position 0
     * the result is 0, and otherwise -1. Example: duration 3600 and position 3500 leave 100 s, so
     * a bound above 100 gives -1.
     */
    private int getResumeTime() {

        if (durationSeconds == 0 || playbackPosition < 0) {
            return 0;
        }

        int remainingTime = durationSeconds - playbackPosition;
        if (remainingTime > PlayerSettings2.INSTANCE.getResumeUpperBound()) {
            return playbackPosition;
        } else if (playbackPosition == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Applies the selected tracks to the controller when one exists, and otherwise only inside the
     * selector.
     */
    private void updatePlayerState() {
        if (player != null) {
            playerState.applyTracksTo(player);
        }
        else {
            playerState.applySelectedTracks();
        }
    }

    /**
     * Handles a tap on the player. While casting it opens the remote miniguide. On the device it
     * hides the controls, and schedules them too when not locked. With an error on screen it
     * retries. Afterwards a visible binge title is hidden for good, and finished playback is
     * closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPlayer(PlayerReadyEvent event) {

        if (event == null) {
            return;
        }

        if (isCasting()) {
            send2TVPlay.getValue().sendShowMiniguide();
        }
        else if (!isErrorShown()) {
            if (controlsLocked) {
                hideControls();
            }
            else {
                hideControlsAndSchedule(isCasting());
            }
        }
        else {
            // When isErrorShown() is true, a tap counts as a retry. The current player is
            // released and discarded so that playContent builds a new one, and the retry event is
            // logged.
            detachPlayerListeners();
            player = null;
            hidePlayerOverlay();
            hideControls();
            playContent();
            logEvent(errorEventType);
        }

        if (vodPlayerView.isTitleVisible()) {
            hideBingeWatchingButton();
            bingeInvalidated = true;
        }

        // Si la reproducción había terminado, notifica la parada y cierra el player
        if (playbackFinished) {
            notifyPlayStop();
            PlayerNavigation.close();
        }
    }

    /**
     * Any non-null buffering state only hides the controls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPlayerUserInterface(BufferingState event) {

        if (event == null) {
            return;
        }

        hideControls();
    }

    /**
     * Play/pause toggle. restartPending is set when playback was not running, so resuming local
     * content goes through restartLocalPlayback. The local wasPlaying snapshot, taken before the
     * toggle, picks the analytics event: paused content logs a resume and playing content logs a
     * pause, with the Cast variants while casting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPlayButtonEvent(PlayerCompletedEvent event) {
        if (!isCasting()) {
            hideControlsAndSchedule(false);
        }

        // Read before the toggle, because pausePlayback and resumePlayback change the state
        // isPlaying reports.
        restartPending = !isPlaying();

        boolean wasPlaying = !restartPending;

        if (isPlaying()) {
            pausePlayback();
        }
        else {
            resumePlayback();
        }

        if (!wasPlaying) {
            if (isCasting()) {
                AnalyticsTracker.trackSimpleEvent(getActivity().getApplicationContext(), PlayerEventType.BROWSE_CHROMECAST_PLAYER_RESUME);
            }
            else {
                logEvent(PlayerEventType.PLAYER_RESUME);
            }
        }
        else {
            if (isCasting()) {
                AnalyticsTracker.trackSimpleEvent(getActivity().getApplicationContext(), PlayerEventType.BROWSE_CHROMECAST_PLAYER_PAUSE);
            }
            else {
                logEvent(PlayerEventType.PLAYER_PAUSE);
            }
        }
    }

    /**
     * Stops the remote device, closes the player and sends the stop event. The Cast stop analytics
     * event is tracked in both modes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickStopButtonEvent(StopButtonEvent event) {
        send2TVPlay.getValue().stop(coroutineScope.getValue());
        stopPlayback();
        notifyPlayStop();
        Activity activity = getActivity();

        if (activity != null) {
            AnalyticsTracker.trackSimpleEvent(activity.getApplicationContext(), PlayerEventType.BROWSE_CHROMECAST_PLAYER_STOP);
        }
    }

    /**
     * Logs the stop and closes the player; an exception from closing is caught and dropped.
     */
    private void stopPlayback() {
        logEvent(PlayerEventType.PLAYER_STOP);

        try {
            PlayerNavigation.close();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastStateChangeEvent(OnCastStateChangedEvent event) {

        // Only states 4 and 2 act on the controls, but every state refreshes the cast UI.
        int newState = event.getNewState();
        if (newState == 4) {
            setControlsEnabled(false);
            clearPlayer();

        } else if (newState == 2) {
            resetControls();
        }

        updateCastUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickVolumeButtonEvent(PlayerIdleEvent event) {
        // Neither branch changes the volume level. The first uses ADJUST_SAME; the second sets the
        // music stream to its own current level. Both pass the show-UI flag (value 1 is
        // FLAG_SHOW_UI), so the system volume panel appears. The first branch applies only while
        // casting to a remote whose type isCC accepts.
        AudioManager audioManager = KoinJavaComponent.get(AudioManager.class);
        RemoteType remoteType = send2TVPlay.getValue().getRemoteType().orNull();

        if (isCasting() && remoteType != null && Send2TVDeviceKt.isCC(remoteType)) {
            audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, 0x80000000, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickQualityActionItemEvent(OnClickQualityActionItemEvent event) {
        // Updates the quality label first. It then selects every media entry whose id equals the
        // chosen quality id, unless that entry is already selected and playing.
        if (player != null && event != null) {
            setQualityText(event.getTitle());
            List<Media> videos = getMediaList();
            int qualityId = event.getQualityId();

            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getId() == qualityId && (selectedVideoIndex != i || !player.isPlaying())) {
                    clearPlayer();
                    selectVideoIndex(i);
                }
            }
        }
    }

    /**
     * Shown only while the activity is alive and not finishing. The dialog gets the quality from
     * the failed check and the item's age rating name.
     */
    private void showPinDialog(int quality) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialogHelper.showParentalPinDialog(getActivity(), quality, playableItem.ageRating.name, this);
            logEvent(PlayerTimingEvent.DIALOG_PIN_START);
            dismissPlayerDialog();
        }
    }

    /**
     * Expects a local controller, and resumes playback first if needed. For transparent catch-up,
     * the choice is stored on the controller, the item's URLs are cleared and new ones are
     * requested without restarting, and getMediaUrls hands the new sources to the controller.
     * Other content switches quality locally at once.
     */
    private void selectVideoIndex(final int videoIndex) {

        if (!isPlaying()) {
            resumePlayback();
        }

        if (isTransparentCatchup()) {
            // Comunicación con el servicio remoto, realiza la petición y aguarda el callback para aplicar la calidad seleccionada.
            player.setUserQuality(videoIndex);
            PlaybackTrackUtils.clearUrlsForTransparentProvider(playableItem);
            requestMediaUrls(playableItem.getMediaList(mediaType), false);
        } else {
            // Selección de índice local con la información actual
            player.selectQualityByUser(videoIndex);
        }
    }

    /**
     * Never null: with no item it returns an empty list, so loops over it do nothing.
     */
    final List<Media> getMediaList() {
        ContentItem item = this.playableItem;
        if (item != null) {
            return item.getMediaList(mediaType);
        }
        return new ArrayList<>();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeekBarNewPosition(OnSeekBarNewPositionEvent event) {
        // The seek bar reports seconds. The target is capped two seconds before the end, so a seek
        // never lands in the window updateWatchedProgress treats as finished: a 5,430,500 ms
        // duration gives 5430 s and a cap of 5428. A negative duration skips the seek. Any
        // exception is logged with the seek-bar error code and ends in the playback error screen.
        if (event == null) {
            return;
        }

        try {
            hideControlsAndSchedule(false);

            // Vuelve a activar el scheduler de actualización de playback
            scheduleProgressUpdate();

            int nextPosition = event.getProgress();

            long duration = isCasting() ? send2TVPlay.getValue().getMediaDuration() : player.getDuration();
            if (duration >= 0) {
                int maxPosition = (int) (Math.round(duration / 1000L) - 2L);
                if (nextPosition >= maxPosition) {
                    nextPosition = maxPosition;
                }

                if (!isCasting()) {
                    player.seekTo(nextPosition * 1000L);
                } else {
                    // The remote seek takes milliseconds as an int.
                    send2TVPlay.getValue().seek(coroutineScope.getValue(), (int) (nextPosition * 1000L));
                }

                playbackPosition = nextPosition;
            }
        } catch (Exception e) {
            final int ERROR_SEEKBAR_CODE = PlayerErrorCode.SEEKBAR_ERROR.code;

            logPlayerError(PlayerEventType.PLAYER_ERROR_ANDROID_SYSTEM, String.valueOf(Integer.toHexString(ERROR_SEEKBAR_CODE)), null);
            sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, String.valueOf(ERROR_SEEKBAR_CODE));

            showPlaybackError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickAudioSubtitlesActionItemEvent(OnClickAudioSubtitlesActionItemEvent event) {
        // Changes audio or subtitles only when the new value differs from the current one,
        // ignoring case. Analytics go out only with a local controller. The tracks are applied and
        // the menus refreshed for every event, whether or not anything changed.
        if (event == null) {
            return;
        }

        switch (event.type) {
            case TYPE_SUBTITLE:
                if (!event.value.equalsIgnoreCase(playerState.getSelectedSubtitle())) {
                    playerState.changeSubtitleTrack(event.value);
                    long contentId = playableItem.id;
                    PlaybackController controller = player;
                    if (controller != null) {
                        int selectedIndex = controller.selectedQualityIndex;
                        long videoId = selectedIndex >= 0 ? playableItem.getMediaList(mediaType).get(selectedIndex).getId() : 0L;
                        AnalyticsTracker.trackSubtitleEvent(getActivity().getApplicationContext(), playerState.findSubtitleId(), playerState.getSelectedSubtitle(),
                                contentId, videoId, trackId, uxReference, playbackPosition, !isLocalPlayback(), playableItem.itemType, playableItem.transparentProviderType);
                    }
                }
                break;
            case TYPE_AUDIO:
                if (!event.value.equalsIgnoreCase(playerState.getSelectedAudio())) {
                    playerState.changeAudioTrack(event.value, true);
                    long contentId = playableItem.id;
                    PlaybackController controller = player;
                    if (controller != null) {
                        int selectedIndex = controller.selectedQualityIndex;
                        long videoId = selectedIndex >= 0 ? playableItem.getMediaList(mediaType).get(selectedIndex).getId() : 0L;
                        AnalyticsTracker.trackAudioEvent(getActivity().getApplicationContext(), playerState.getSelectedAudio(),
                                contentId, videoId, trackId, uxReference, playbackPosition, !isLocalPlayback(), playableItem.itemType, playableItem.transparentProviderType);
                    }
                }
                break;
            default:
                break;
        }

        updatePlayerState();
        updateAudioSubtitleTracks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickCloseButtonEvent(PlayerRetryEvent event) {
        // stopRequested is set before closing, so the following onPause does not pause playback.
        // The stop analytics goes out only on the device.
        stopRequested = true;
        if (!isCasting()) {
            notifyPlayStop();
        }
        stopPlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastReadyEvent(CastReadyEvent event) {

        // Launches on the receiver only when media info can be built and is VOD. true marks the
        // launch as coming from the remote side, so the miniplayer shortcut in startCastPlayback
        // is not taken.
        if (event == null) {
            return;
        }

        if (buildCastMediaInfo() != null && MediaInfoUtilsKt.isVod(buildCastMediaInfo())) {
            startCastPlayback(true);
            logBrowserSend2TVPlay(PlayerEventType.BROWSE_SEND2TV_PLAY, playableItem);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastAudiosReceived(AudiosReceivedEvent event) {

        if (event == null) {
            return;
        }

        // The selection is re-read from the receiver and the menus are rebuilt.
        reapplyTracks();
        updateAudioSubtitleTracks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastSubtitlesReceived(CastSubtitlesEvent event) {

        if (event == null) {
            return;
        }

        reapplyTracks();
        updateAudioSubtitleTracks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemUiVisibilityChangeEvent(UIVisibilityChange event) {
        if (event == null) {
            return;
        }

        // Acts only when the bit with value 4 is clear in the visibility and the controls are not
        // locked. It then hides the controls and sets up fullscreen again.
        if ((event.getVisibility() & 4) == 0 && !controlsLocked) {
            hideControlsAndSchedule(isCasting());
            setupFullscreen();
        }
    }

    private void startCastSession() {
        // Attaches this fragment to an already running remote session. The local controller is
        // released, playback counts as running, the manager is told the remote content was
        // updated, and the content observer starts.
        releaseLocalPlayer();

        wasPlaying = true;
        playerManager.getValue().onContentUpdatedInRemote();
        contentObserver.getValue().startObserving();
        resetControls();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPlaying(CastPlayingEvent event) {

        if (event == null) {
            return;
        }

        startCastSession();
    }

    /** Lanza la reproducción del contenido en el dispositivo remoto */
    private void startCastPlayback(boolean fromRemote) {

        // Media info is built first, but even when it is null, the selector switches to remote,
        // the local controller is released and the resume report is attempted before returning.
        MediaInfo mediaInfo = buildCastMediaInfo();

        playerState.setRemote(true);

        // wasPlaying mirrors the receiver.
        wasPlaying = send2TVPlay.getValue().isPlaying();

        releaseLocalPlayer();

        startGvpSession();

        JSONObject extraData = CastJsonKt.createVodConfig(playerState.getSelectedAudioCode(), playerState.getSelectedSubtitleId(), MediaType.TRAILER == mediaType);

        if (mediaInfo == null) {
            return;
        }

        // When opened from the miniplayer and not triggered by the receiver, the content is not
        // relaunched; only the controls are refreshed.
        if (fromMiniplayer && !fromRemote) {
            refreshControls();
        }
        else {
            clearPlayer();

            // The launch starts at playbackPosition in milliseconds (600 s becomes 600000), with
            // autoplay, the entered PIN and the same custom data buildCastMediaInfo attaches. The
            // listener is registered again once the launch reports back.
            Send2TVLaunchParamsBuilder params = new Send2TVLaunchParamsBuilder()
                    .setMediaInfo(mediaInfo)
                    .setTime((int) (playbackPosition * 1000L))
                    .setAutoPlay(true)
                    .setPinCode(pin)
                    .setCustomData(extraData);

            send2TVLaunch.getValue().launchRemoteMedia(coroutineScope.getValue(), params, isLaunched -> {
                playerManager.getValue().registerListener(this);
                return null;
            });
        }

        // notifyPlayStart sends nothing while the receiver is already playing, so launching over
        // running content sends no second start.
        notifyPlayStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastDisconnect(OnCastDisconnectEvent event) {
        // Shows a connection error when offline, or a short failure message when online and the
        // event carries a non-zero code. Playback then moves back to the device from the last
        // remote position: isContinuation keeps playbackPosition, and useServerPosition skips the
        // resume step.
        FragmentActivity activity = getActivity();
        if (NetworkUtils.isNetworkConnected(activity)) {
            if (event != null && event.getErrorCode() != 0) {
                AlertDialogHelper.showDetailError(activity, R.string.ccl_failed_no_connection_short);
            }
        }
        else {
            AlertDialogHelper.showConnectionError(activity);
        }

        updateCastUi();
        isContinuation = true;

        useServerPosition = true;
        playContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastProgressEvent(OnCastProgressEvent event) {

        if (event == null) {
            return;
        }

        // Progress arrives in milliseconds and is stored in whole seconds: 125900 ms gives 125.
        // updateWatchedProgress may then tag the item or finish playback, just as for local
        // progress.
        long progressMs = event.getProgressMs();
        long durationMs = event.getDurationMs();

        playbackPosition = (int) (progressMs / 1000L);
        durationSeconds = (int) (durationMs / 1000L);

        updateWatchedProgress(playbackPosition);

        if (isPlaying()) {
            updateCastUi();
            resetControls();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastBuffering(CastBufferingEvent event) {

        clearPlayer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPaused(CastPausedEvent castPausedEvent) {

        // A remote pause records that playback stopped and refreshes the controls to match.
        resetControls();
        wasPlaying = false;
        refreshControls();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastVolumeChangedEvent(OnCastVolumeChangedEvent event) {

        if (event == null) {
            return;
        }

        // The mute flag goes to setPlaying, the same value shouldPlay returns while casting.
        setPlaying(event.isMuted());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastIdleEvent(OnCastIdleEvent event) {

        if (event == null) {
            return;
        }

        // Only idle reason 2 posts a player retry; other reasons are ignored.
        if (event.getIdleReason() == 2) {
            PlayerEvents.onPlayerRetry();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCCNewContent(CCNewContentEvent event) {

        Send2TVPlayerContent playerContent = send2TVPlay.getValue().getSend2TVContent().orNull();

        if (playerContent != null) {
            loadSend2TVContent(playerContent);
        }
    }

    private void loadSend2TVContent(Send2TVPlayerContent playerContent) {

        // Looks the content up by parsed id alone. On failure, a simple item is built from the
        // remote content, so the fragment still shows it. Either way the remote's small and large
        // images become the cover and landscape images, and both analytics ids become NO_VALUE.
        Send2TVPlayerContent.ContentMode contentMode = playerContent.getContentMode().orNull();
        String id = playerContent.getContent().orNull();

        if (id != null && contentMode != null) {
            long idLong = ChannelIdParser.parseId(id);
            KoinJavaComponent.get(GetContentByIDUseCase.class).setContentId(idLong)
                .invoke(new GetContentByIDUseCaseListener() {
                    @Override
                    public void onResultSuccess(ContentItem contentItem) {
                        setPlayableItem(contentItem, playerContent.getMediaType(), playerContent.getSmallImage().orNull(), playerContent.getLargeImage().orNull(), AnalyticsTracker.NO_VALUE, AnalyticsTracker.NO_VALUE);
                        updateCastUi();
                        resetControls();
                    }

                    @Override
                    public void onResultError() {
                        ContentItem contentItem = Send2TVExtensionsKt.getSimpleVoDPlayerItem(playerContent);
                        setPlayableItem(contentItem, playerContent.getMediaType(), playerContent.getSmallImage().orNull(), playerContent.getLargeImage().orNull(), AnalyticsTracker.NO_VALUE, AnalyticsTracker.NO_VALUE);
                        updateCastUi();
                        resetControls();
                    }
                });
        }
    }

    private MediaInfo buildCastMediaInfo() {
        // Returns null without an item or movie type, which makes startCastPlayback and
        // onCastReadyEvent skip the launch. The metadata carries the movie type, the title and,
        // for series, the series title as subtitle. Each image is added when set, so the same URI
        // can appear twice when initPlayableItem built both from one URL. The content id is the
        // item id as text.
        ContentItem item = this.playableItem;
        if (item != null && item.movieType != null) {
            MediaMetadata metadata = new MediaMetadata(1);
            metadata.putInt("movieType", this.playableItem.movieType.value());
            if (this.playableItem.isSeries()) {
                metadata.putString("com.google.android.gms.cast.metadata.TITLE", this.playableItem.title);
                metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", this.playableItem.seriesTitle);
            } else {
                metadata.putString("com.google.android.gms.cast.metadata.TITLE", this.playableItem.title);
            }
            Uri cover = this.coverUri;
            if (cover != null) {
                metadata.addImage(new WebImage(cover));
            }
            Uri landscapeCover = this.landscapeCoverUri;
            if (landscapeCover != null) {
                metadata.addImage(new WebImage(landscapeCover));
            }
            JSONObject customData = CastJsonKt.createVodConfig(playerState.getSelectedAudioCode(), playerState.getSelectedSubtitleId(), mediaType == MediaType.TRAILER);
            return new MediaInfo.Builder(String.valueOf(this.playableItem.id)).setStreamType(1).setContentType("videos/mp4")
                    .setMetadata(metadata).setCustomData(customData).build();
        }
        return null;
    }

    private void updateCastUi() {
        // Refreshes the view for the current playback location. While casting, the remote view is
        // shown, the controls are hidden and wasPlaying mirrors the receiver. On the device, the
        // mode is VOD_DTP for downloaded content, the controls are enabled and the progress loop
        // restarts. The playing flag is then set from shouldPlay.
        vodPlayerView.setPlaybackSource(playableItem);
        updateAudioSubtitleTracks();
        if (isCasting()) {
            setPlayerMode(PlayerMode.VOD);
            vodPlayerView.setChromeCastView(playableItem, landscapeCoverUri);
            vodPlayerView.setPlaybackSource(PlaybackLocation.REMOTE);
            hideControls();
            wasPlaying = isPlaying();
        } else {
            setPlayerMode(isLocalPlayback() ? PlayerMode.VOD_DTP : PlayerMode.VOD);
            vodPlayerView.setPlaybackSource(PlaybackLocation.LOCAL);
            updateVideoSelection();
            setControlsEnabled(true);
            scheduleProgressUpdate();
        }
        setPlaying(shouldPlay());
        refreshControls();
    }

    private void updateAudioSubtitleTracks() {
        // On the device it returns until the controller is prepared. Remote menus come from the
        // receiver's track lists; local audio is ordered by the selector's language order, and
        // local subtitles come from the selector.
        boolean casting = isCasting();
        if (!casting) {
            PlaybackController controller = player;
            if (controller == null || !controller.prepared) {
                return;
            }
        }

        List<PopoverAction> audioItems;
        if (casting) {
            audioItems = PlaybackTrackUtils.toWidgetTracks(send2TVPlay.getValue().getAudios(), TrackType.AUDIO);
        } else {
            List audioTracks = PlaybackTrackUtils.getOrderedTracks(player, playerState.getOrdinationLanguageOrder());
            audioItems = PlaybackTrackUtils.toWidgetTracksByType(audioTracks, TrackType.AUDIO);
        }

        List<PopoverAction> subtitleItems;
        if (casting) {
            subtitleItems = PlaybackTrackUtils.toWidgetTracks(send2TVPlay.getValue().getSubtitles(), TrackType.SUBTITLE);
        } else {
            subtitleItems = PlaybackTrackUtils.toWidgetSubtitles(playerState.getSubtitles());
        }

        setTrackOptions(playerState.getSelectedAudio(), audioItems, playerState.getSelectedSubtitle(), subtitleItems);
    }

    private void updateVideoSelection() {
        // Shows the media list as video options with the controller's current quality index;
        // without a controller nothing is updated.
        if (player != null) {
            setVideoList(PlaybackUtils.toVideoList(getMediaList()), player.selectedQualityIndex);
        }
    }

    private void refreshControls() {
        // The overlay's visibility follows wasPlaying.
        vodPlayerView.setUiVisible(wasPlaying);
    }

    private List<? extends Video> currentVideos() {
        return PlaybackUtils.toVideoList(getMediaList());
    }

    @Override
    public final void setupFullscreen() {
        // While casting the controls are hidden and rescheduled; on the device they are only
        // hidden.
        super.setupFullscreen();
        if (isCasting()) {
            hideControlsAndSchedule(isCasting());
        } else {
            hideControls();
        }
    }

    @Override
    public final boolean shouldPlay() {
        // Returns the mute state: the receiver's mute flag while casting, otherwise whether the
        // device's music volume is 0 or lower. It returns false when detached.
        if (isCasting()) {
            return send2TVPlay.getValue().isMuted();
        }
        return getActivity() != null && KoinJavaComponent.get(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
    }

    @Override
    public final void onHeadsetStateChanged(boolean visible) {
        // Pauses when the headset state reports false; true does nothing.
        if (!visible) {
            pausePlayback();
        }
    }

    private void finishPlay() {
        // Called once progress reaches the last two seconds. The binge button is shown, with
        // listeners detached and the progress loop stopped, when its title is already visible or
        // when binge watching applies and the credits ratio is exactly 1. Otherwise the stop event
        // is sent and the player closes.
        boolean bingeWatchingTimeActive = vodPlayerView.isTitleVisible();

        playbackFinished = true;

        if (bingeWatchingTimeActive || (shouldShowBingeWatching() && getClosingCreditsRatio() == defaultBingeRatio)) {
            showBingeWatchingButton();
            detachPlayerListeners();
            progressHandler.removeCallbacksAndMessages(updateTask);
            progressHandler.removeCallbacksAndMessages(null);
        }
        else {
            notifyPlayStop();
            PlayerNavigation.close();
        }
    }

    private void goToNextEpisode() {

        // Moves to the next episode, or closes when none is found. The old position is reported
        // after the controller, progress loop and heartbeat stop, and then position, resume state
        // and finished flag are reset. pinChecked and user are kept, so playContent skips those
        // steps. A downloaded copy is preferred; otherwise an item is built from the episode data.
        EpisodeItem nextEpisode = findNextEpisode();
        if (nextEpisode != null) {
            hideBingeWatchingButton();
            releaseLocalPlayer();
            progressHandler.removeCallbacksAndMessages(null);

            cancelHeartbeat();
            startGvpSession();

            playbackPosition = -1;
            useServerPosition = false;
            playbackFinished = false;

            ContentItem item = findItemById(nextEpisode.item.id);
            initPlayableItem(item == null ? ContentItem.create(nextEpisode.item, new ArrayList<>()) : item);

            updateCastUi();
            // Times are drawn with the previous duration and 0 until the new duration is read.
            vodPlayerView.setPlaybackTimes(durationSeconds, 0);
            goingToNextEpisode = true;
            resumeIfNeeded();

        } else {
            notifyPlayStop();
            PlayerNavigation.close();
        }
    }

    private void releaseLocalPlayer() {
        // Unlike detachPlayerListeners, this also drops the reference, so playContent builds a new
        // controller.
        if (player != null) {
            player.release(null);
            player.setListener(null);
            player = null;
        }
    }

    private void showBingeWatchingButton() {

        // Acts only while the title is hidden, so repeated calls from the progress loop do not
        // restart the countdown. With autoplay, a countdown of the configured length in seconds
        // starts, and the title shows it.
        if (!vodPlayerView.isTitleVisible()) {

            if (SharedPreferencesManager.isBingeWatchingAutoPlay(getContext())) {

                int countDown = GvpConfigManager.INSTANCE.getBingeWatchingPopUpDuration();
                startBingeCountdown(countDown);
                vodPlayerView.setTitle(StringUtils2.format(getContext().getString(R.string.player_bingewatching_message_countdown), countDown));
            } else {
                vodPlayerView.setTitle(getContext().getString(R.string.player_bingewatching_message));
            }

            vodPlayerView.setBingeWatchingCallback(this::onBingeWatchingClicked);
        }
    }

    private void onBingeWatchingClicked(View v) {
        // Clears playStartSent so the next episode reports its own start.
        playStartSent = false;
        goToNextEpisode();
    }

    private void hideBingeWatchingButton() {
        if (vodPlayerView.isTitleVisible()) {
            cancelCountDownTimer();
            vodPlayerView.hideTitle();
        }
    }

    private void startBingeCountdown(int countDown) {

        // Ticks every second. The shown count is the remaining milliseconds divided by 1000 and
        // truncated, so 9,600 ms shows 9. When the countdown finishes it moves to the next
        // episode, just as a tap would.
        cancelCountDownTimer();

        countDownTimer = new CountDownTimer(countDown * 1000L, 1000L) {
            @Override
            public void onTick(long l) {
                long count = l / 1000L;
                vodPlayerView.setTitle(StringUtils2.format(getContext().getString(R.string.player_bingewatching_message_countdown), count));
            }

            @Override
            public void onFinish() {
                playStartSent = false;
                goToNextEpisode();
            }
        };
        countDownTimer.start();
    }


    private void cancelCountDownTimer() {
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Countdown behind the binge title, or null; cancelCountDownTimer cancels it and clears the
     * field.
     */
    private CountDownTimer countDownTimer;

    private EpisodeItem findNextEpisode() {
        // Looks for the episode numbered one past the current index, so index 3 finds episode
        // number 4. Returns null when the list is not loaded or has no such number.
        int episodeNumber = nextEpisodeNumber();

        List<EpisodeItem> list = episodes;
        if (list != null) {
            for (EpisodeItem episode : list) {
                if (episode.item.episodeNumber == episodeNumber) {
                    return episode;
                }
            }
        }

        return null;
    }

    /**
     * Filled by the episode-list callback in onActivityCreated; null until then.
     */
    List<EpisodeItem> episodes;

    private int nextEpisodeNumber() {
        return (int) (playableItem.getEpisodeIndex() + 1L);
    }

    private double getClosingCreditsRatio() {
        // A multiplier of durationSeconds in the progress loop: 0.9 with 3000 s gives 2700 s.
        // Items for which isLndContent is true read a separate setting from other VOD.
        return playableItem.isLndContent() ? GvpConfigManager.INSTANCE.getBingeWatchingLndCreditsPercentage() : GvpConfigManager.INSTANCE.getBingeWatchingVodCreditsPercentage();
    }

    private boolean shouldShowBingeWatching() {
        // Every condition must hold: not invalidated by a tap, a series, enabled in the
        // configuration, a positive credits ratio, more episodes in the season, the next one
        // available, and no receiver ready.
        return !bingeInvalidated &&
                playableItem.isSeries() &&
                GvpConfigManager.INSTANCE.isBingeWatchingEnabled() &&
                getClosingCreditsRatio() > 0 &&
                hasNextSeasonItems() && isNextEpisodeAvailable() && !send2TVPlay.getValue().isReadyToCast();
    }

    private boolean hasNextSeasonItems() {
        // The last episode's index equals the season's child count, so index 10 of 10 gives false.
        // A missing season also gives false.
        return season != null && playableItem.getEpisodeIndex() != season.getChildrenCount();
    }

    private boolean isNextEpisodeAvailable() {
        // Online, any found next episode counts. Offline or detached, only a next episode with a
        // downloaded copy counts.
        EpisodeItem nextEpisode = findNextEpisode();
        boolean onlyDownload = getContext() == null || !NetworkUtils.isNetworkConnected(getContext());
        boolean nextEpisodeAvailable = true;

        if (onlyDownload) {
            if (nextEpisode != null) {
                ContentItem episode = findItemById(nextEpisode.item.id);
                if (episode == null || !episode.isDownloaded()) {
                    nextEpisodeAvailable = false;
                }
            }
            else {
                nextEpisodeAvailable = false;
            }
        }

        return nextEpisode != null && nextEpisodeAvailable;
    }

    private ContentItem findItemById(long itemId) {
        // Searches the downloads only when DTP or D2P is enabled. It returns null otherwise, when
        // detached (the list is then empty), or when no id matches.
        if (GvpConfigManager.INSTANCE.isDtpEnabled() || AppPreferences.isD2pActive(getActivity())) {
            List<ContentItem> itemsFound = getActivity() != null ? KoinJavaComponent.get(DownloadCallbacks.class).getAll() : new ArrayList<>();

            if (!itemsFound.isEmpty()) {
                for (ContentItem item : itemsFound) {
                    if (item.id == itemId) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /* Analytics ***************************************************************************************************************************************/

    final void notifyPlayStart() {

        // Trailers never send the start event, and neither does a receiver that is already
        // playing. The flag is set in every case, so later calls send nothing until it is cleared
        // for a new episode.
        if (!MediaType.TRAILER.equals(mediaType) && !playStartSent) {

            if (!isCasting() || !send2TVPlay.getValue().isPlaying()) {
                sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_PLAY, null, null);
            }
        }

        playStartSent = true;
    }

    /**
     * Envía el evento de parada de reproducción.
     */
    private void notifyPlayStop() {
        sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_STOP, null, null);
    }

    /**
     * Envía un evento de reproducción al tracker de analíticas.
     *
     * @param playerEvent  tipo de evento
     * @param description  descripción del evento
     * @param code         código del evento
     */
    private void sendPlayerEvent(AnalyticsGlobalEvent playerEvent, String description, String code) {
        Analytics.getTracker().send(new AnalyticsGlobalBuilder().setEvent(playerEvent).setContent(playableItem, description, code).build());
    }

    private void sendPlayerEventAndClose(EventType eventType) {
        // Closes the player first, then logs the dialog timing end.
        PlayerNavigation.close();
        logEvent(eventType);
        dismissPlayerDialog();
    }

    protected final void logEvent(EventType eventType) {
        // Timing events share the error-logging path with an empty error code, so they obey the
        // same conditions.
        logPlayerError(eventType, "", null);
    }

    private void logPlayerError(EventType eventType, String errorCode, String extra) {
        // Logs only for on-device playback with an activity, a controller and an item, and only
        // when shouldLogEvent allows it. The video id is the media at the selected quality index,
        // or 0 when none is selected, and the retry event is tracked as a media event instead.
        // Only PlayerEventType values update lastEvent, so timing events never affect duplicate
        // filtering.
        if (!isCasting() && getActivity() != null && player != null && playableItem != null && shouldLogEvent(eventType)) {
            int selectedIndex = player.selectedQualityIndex;
            long videoId = selectedIndex >= 0 ? playableItem.getMediaList(mediaType).get(selectedIndex).getId() : 0L;
            long position = playbackPosition;
            if (eventType.equals(errorEventType)) {
                AnalyticsTracker.trackMediaEvent(getActivity(), playableItem, PlayerEventType.BROWSE_RETRY_VOD_PLAY);
            } else {
                AnalyticsTracker.trackPlayVodStart(getActivity(), errorCode, playableItem, videoId, position, trackId, uxReference, eventType, extra, !isLocalPlayback());
            }
            if (eventType instanceof PlayerEventType) {
                lastEvent = (PlayerEventType) eventType;
            }
        }
    }

    /** Evita enviar eventos de reproducción repetidos o incoherentes con el último evento enviado */
    private boolean shouldLogEvent(EventType eventType) {
        // Examples: PLAY followed by PLAY drops the second one; PAUSE followed by RESUME passes; a
        // STOP before anything has been logged is dropped.
        if (eventType instanceof PlayerEventType) {
            switch ((PlayerEventType) eventType) {
                case PLAYER_PLAY:
                    return lastEvent == null || lastEvent.isError() || lastEvent == PlayerEventType.PLAYER_NEXT_EPISODE;
                case PLAYER_RESUME:
                    return lastEvent == null || lastEvent == PlayerEventType.PLAYER_STOP
                            || lastEvent == PlayerEventType.PLAYER_PAUSE || lastEvent.isError();
                case PLAYER_STOP:
                    return lastEvent != null && lastEvent != PlayerEventType.PLAYER_STOP;
                default:
                    return true;
            }
        }
        return true;
    }

    public final boolean isCasting() {
        // True while a receiver is ready to cast, whether or not it is playing; every choice
        // between remote and device reads this.
        return send2TVPlay.getValue().isReadyToCast();
    }

    private void handleGvpError(PlayerEventType eventType, int errorCode, String message) {
        // Logs the error, sends the error analytics with message and code, then stops on the
        // playback error screen.
        logErrorWithCode(eventType, errorCode, message);
        sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, message, String.valueOf(errorCode));
        showPlaybackError();
    }

    protected final void logErrorWithCode(EventType eventType, int errorCode, String message) {
        // Codes are written in hex: 255 becomes "ff" and -1 becomes "ffffffff".
        logPlayerError(eventType, String.valueOf(Integer.toHexString(errorCode)), message);
    }

    private void startPlayer(int position) {
        // Seeks only once the resume point is resolved and the position is not negative: 600 s
        // becomes seekTo(600000). A positive position on an unchanged URL logs a resume; anything
        // else logs a play.
        player.startPlayer();
        if (useServerPosition && position >= 0) {
            player.seekTo(position * 1000L);
        }
        if (playbackPosition > 0 && !urlChanged) {
            logEvent(isCasting() ? PlayerEventType.BROWSE_CHROMECAST_PLAYER_RESUME : PlayerEventType.PLAYER_RESUME);
        } else {
            logEvent(PlayerEventType.PLAYER_PLAY);
        }
    }

    private void pausePlayback() {

        // Stops the progress loop and records the pause. Remote playback is paused on the
        // receiver. A prepared local controller first stores its position in whole seconds, so
        // resume reports and continuations see where it stopped.
        progressHandler.removeCallbacks(updateTask);
        wasPlaying = false;

        if (isCasting()) {
            clearPlayer();
            send2TVPlay.getValue().pause(coroutineScope.getValue());
        }
        else {
            if (player != null && player.prepared) {
                playbackPosition = Math.round(player.getCurrentPosition() / 1000L);
                player.pause();
                refreshControls();
            }
        }
    }

    private void resumePlayback() {
        // Marks playback as wanted. On the device it re-enters playContent. While casting, paused
        // remote playback of this same item is simply resumed, an unresolved resume point goes
        // through playContent, and otherwise the item is launched on the receiver.
        wasPlaying = true;

        if (!isCasting()) {
            playContent();
            refreshControls();
        }
        else {
            if (send2TVPlay.getValue().isPaused() && playableItem != null && send2TVPlay.getValue().isPlayingNow(playableItem.id, mediaType) && !isPlaying()) {
                clearPlayer();
                send2TVPlay.getValue().play(coroutineScope.getValue());
            }
            else if (!useServerPosition) {
                playContent();
            }
            else {
                startCastPlayback(false);
            }
        }
    }

    /** Actualiza la posición de reproducción y comprueba si procede mostrar el botón de binge watching */
    private void updatePlaybackProgress() {

        // One tick of the progress loop. It does nothing while casting, where progress comes from
        // cast events. Position and duration are read, in seconds, only while playing and not
        // seeking.
        if (isCasting()) {
            return;
        }

        if (!vodPlayerView.isSeeking() && player != null && player.isPlaying()) {
            playbackPosition = (int) Math.floor(player.getCurrentPosition() / 1000L);
            durationSeconds = (int) Math.floor(player.getDuration() / 1000L);

            updateWatchedProgress(playbackPosition);
        }

        // The tick is reposted on every run, whether or not playback is running.
        scheduleProgressUpdate();

        // Logica para cálculo del menu Binge Watching.
        if (shouldShowBingeWatching() && player != null && player.isPlaying()) {
            int endTimeToShow;

            // A positive credits start time from the item wins. Otherwise the threshold is
            // durationSeconds times the credits ratio: 3000 s and 0.9 give 2700, and the button
            // appears from second 2701.
            if (playableItem.closingCreditsStartTime > 0) {
                endTimeToShow = playableItem.closingCreditsStartTime;
            }
            else {
                double closingCreditsRatio = getClosingCreditsRatio();
                endTimeToShow = (int) (durationSeconds * closingCreditsRatio);
            }

            if (playbackPosition > endTimeToShow) {
                showBingeWatchingButton();
            }
        }
    }

    private void updateWatchedProgress(int playbackPosition) {

        // Returns early without a duration or with a negative position. With more than two seconds
        // left, the times are drawn. For the MOVIE media type, the item is tagged watched once it
        // passes the lower resume bound, and for episodes the series is followed as well. With two
        // seconds or less left, such as 2998 of 3000, finishPlay runs.
        if (durationSeconds <= 0 || playbackPosition < 0) {
            return;
        }

        if (durationSeconds - playbackPosition > 2L) {

            vodPlayerView.setPlaybackTimes(durationSeconds, playbackPosition);

            // En el caso de peliculas y episodios de series, marcaremos el contenido como visto cuando se haya sobrepasado "WatchedStartOffset" segundos.
            if (playbackPosition > PlayerSettings2.INSTANCE.getResumeLowerBound() && !watchedTagged && mediaType == MediaType.MOVIE) {
                tagMovie(TagType.WATCHED, true);
                watchedTagged = true;

                if (playableItem.isSeries()) {
                    tagSeries(TagType.FOLLOW, true);
                }
            }
        }
        else {
            // Termina el contenido
            logEvent(isCasting() ? PlayerEventType.BROWSE_CHROMECAST_PLAYER_STOP : PlayerEventType.PLAYER_STOP);
            finishPlay();
        }
    }

    private void tagMovie(TagType type, Object tag) {
        tagProduct(playableItem.id, ProductType.MOVIE, type, tag);
    }

    private void tagSeries(TagType type, Object tag) {
        tagProduct(playableItem.seriesId, ProductType.SERIE, type, tag);
    }

    private void tagProduct(long productId, ProductType productType, TagType tag, Object value) {

        // Signs in and sends the tag; a session error is ignored.
        GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
            @Override
            public void onSessionError(GvpException exception) {
            }

            @Override
            public void onSessionReady(final GvpSession session) {
                executeTagProduct(session, productId, productType, tag, value);
            }
        });
    }

    private void executeTagProduct(GvpSession session, long productId, ProductType productType, TagType tag, Object value) {
        // A failure is only logged; success resets the UserContentManager timestamps.
        TagProductRequest request = new TagProductRequest(session, productType, productId, tag, value);

        String requestName = request.getUrl();
        GVPClient.executeRequest(request, new GvpRequestListener() {
            @Override
            public void onGvpRequestFailure(GvpException exception) {
                logErrorWithCode(PlayerEventType.PLAYER_ERROR_GVP, exception.getErrorCode(), requestName + ": " + exception.getMessage());
            }

            @Override
            public void onGvpRequestSuccess(Object object) {
                UserContentManager.resetTimestamps();
            }
        }, -1L);
    }

    private void scheduleProgressUpdate() {
        // Removes any pending run before posting, so at most one progress tick is queued; does
        // nothing before onCreateView.
        if (progressHandler == null) {
            return;
        }

        progressHandler.removeCallbacks(updateTask);
        progressHandler.postDelayed(updateTask, UPDATE_INTERVAL);
    }

    private void scheduleHeartbeat() {
        // Skipped for downloaded content played on the device. The first run is posted
        // immediately, and sendPlaybackHeartbeat then reposts itself at the configured interval.
        if (isLocalPlayback()) {
            return;
        }
        getHeartbeatHandler().post(heartbeatTask);
    }

    private Handler getHeartbeatHandler() {
        if (heartbeatHandler == null) {
            heartbeatHandler = new Handler();
        }
        return heartbeatHandler;
    }

    /* Errores ***************************************************************************************************************************************/

    final void showPlaybackError() {
        // Stops the controller, clears the progress handler, then shows the generic playback
        // message through onError.
        releasePlayer();
        showErrorToast(R.string.player_error_playback);
    }

    final void dismissPlayerDialog() {
        PlaybackController controller = player;
        if (controller != null) {
            controller.onPlaybackEnded();
        }
    }

    protected final void detachPlayerListeners() {
        // Releases the controller and detaches this listener, but unlike releaseLocalPlayer it
        // keeps the reference.
        if (player != null) {
            player.release(null);
            player.setListener(null);
        }
    }

    protected final void showErrorToast(int resource) {
        // Runs only while attached. The message goes through onError, which also cancels the
        // heartbeat.
        if (getActivity() != null && isAdded()) {
            onError(getActivity().getResources().getString(resource));
        }
    }

    final void releasePlayer() {
        // Stops the controller rather than releasing it and clears every pending progress message.
        // wasPlaying becomes false, so resumeIfNeeded does not restart on-device playback. The
        // countdown and the remote listener are dropped too.
        if (player != null) {
            player.stopPlayer(null);
        }
        progressHandler.removeCallbacksAndMessages(null);
        wasPlaying = false;

        refreshControls();
        cancelCountDownTimer();

        playerManager.getValue().unregisterListener();
    }

    protected final void cancelHeartbeat() {
        // Removes only pending heartbeat runs; a check already under way still reports back.
        Handler handler = heartbeatHandler;
        if (handler != null) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    protected final void dismissNetworkDialog() {
        // Does nothing without a dialog. Otherwise it closes the dialog, logs the dialog timing
        // end and notifies the controller.
        AlertDialog dialog = networkDialog;
        if (dialog != null) {
            dialog.dismiss();
            networkDialog = null;
            logEvent(PlayerTimingEvent.DIALOG_NETWORK_END);

            if (player != null) {
                player.onPlaybackError();
            }
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    @Override
    public final void onPinFailed(int quality, ParentalPinResult failure) {

        // Only the check-request error carries an exception to log and a dialog timing to close;
        // every failure then reaches the choice below.
        if (failure instanceof ParentalPinResult.CheckPinError) {

            ParentalPinResult.CheckPinError checkOrSignInPinError = (ParentalPinResult.CheckPinError) failure;
            int exceptionErrorCode = checkOrSignInPinError.exception.getErrorCode();
            logErrorWithCode(PlayerEventType.PLAYER_ERROR_GVP, exceptionErrorCode, checkOrSignInPinError.requestName + ": " + checkOrSignInPinError.exception.getMessage());
            logEvent(PlayerTimingEvent.DIALOG_PIN_END);
            dismissPlayerDialog();
        }

        // After an earlier check, a failed PIN check does not ask again. Otherwise the dialog is
        // shown unless the remote is already playing this item outside a continuation.
        if (pinChecked) {
            playContent();
        }
        else {
            Send2TVPlayerContent playerContent = send2TVPlay.getValue().getSend2TVContent().orNull();
            if (playerContent != null && playerContent.getContent().orNull() != null) {
                long parsedId = ChannelIdParser.parseId(playerContent.getContent().orNull());
                if (isContinuation || playableItem.getId() != parsedId) {
                    showPinDialog(quality);
                }
            } else {
                showPinDialog(quality);
            }
        }
    }

    @Override
    public final void onPinChecked(User user) {

        // Stores the user returned by the check, marks the PIN as checked and re-enters
        // playContent, which moves on to the next step.
        this.user = user;
        pinChecked = true;

        logEvent(PlayerTimingEvent.DIALOG_PIN_END);
        dismissPlayerDialog();

        playContent();
    }

    @Override
    public final void onPinResult(ParentalPinResult result) {

        // PinIdle fetches the user again, which re-enters playContent. PinReady signs in and
        // starts playback directly, on the receiver or the device, without returning to
        // playContent. A session error ends on the playback error screen, and any other result is
        // ignored.
        if (result instanceof ParentalPinResult.PinIdle) {
            // Solicita los datos del usuario para chequear el estado del Pin
            fetchUser();
        }
        // El pin ha sido validado.
        else if (result instanceof ParentalPinResult.PinReady) {

            GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {

                @Override
                public void onSessionReady(GvpSession session) {
                    if (isCasting()) {
                        startCastPlayback(false);
                    } else {
                        playLocalFromStreaming(session);
                    }
                }

                @Override
                public void onSessionError(GvpException exception) {
                    handleGvpError(PlayerEventType.PLAYER_ERROR_GVP, exception.getErrorCode(), exception.getMessage());
                }
            });
        }
        // Cualquier otro error de la API GVP que no sea obtener los datos del usuario o la sesión de usuario.
        else if (result instanceof ParentalPinResult.GVPSessionError) {
            ParentalPinResult.GVPSessionError sessionError = (ParentalPinResult.GVPSessionError) result;
            handleGvpError(PlayerEventType.PLAYER_ERROR_GVP, sessionError.exception.getErrorCode(), "PlayOnPin: " + sessionError.exception.getMessage());
        }
    }

    public final boolean isTransparentCatchup() {
        // True only for transparent catch-up content from the one transparent provider type
        // checked here. Such items get fresh URLs from the server on every quality change in
        // selectVideoIndex.
        ContentItem item = this.playableItem;
        return item != null &&
                item.commercializationType == CommercializationType.TRANSPARENT_CATCHUP &&
                this.playableItem.transparentProviderType == TransparentProviderType.HBO;
    }
}
