package com.melvero.mca.go.vod.detail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.settings.SettingsSection;
import com.melvero.mca.go.async.BackgroundTask;
import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.events.BooleanEvent;
import com.melvero.mca.go.common.config.ConfigFeature;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.scroll.PagingScrollListener;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.decorations.SpaceItemDecoration;
import com.melvero.mca.go.common.widgets.layouts.LabelDetailLayout;
import com.melvero.mca.go.common.widgets.layouts.LiveDetailCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.PlaybackInfoLayout;
import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;
import com.melvero.mca.go.common.widgets.popup.menu.Popover;
import com.melvero.mca.go.common.widgets.popup.menu.PopoverMenu;
import com.melvero.mca.go.common.widgets.recyclerViews.ButtonsRecyclerView;
import com.melvero.mca.go.detail.adapter.LiveButtonsRecyclerAdapter;
import com.melvero.mca.go.detail.adapter.UpsellingAdapter;
import com.melvero.mca.go.h.listeners.LifecycleCallback;
import com.melvero.mca.go.h.listeners.ScheduleCallback;
import com.melvero.mca.go.h.e.offers.UserOfferLoader;
import com.melvero.mca.go.callbacks.SubscriptionListener;
import com.melvero.mca.go.h.e.related.RelatedContentPresenter;
import com.melvero.mca.go.h.e.related.view.RelatedContentView;
import com.melvero.mca.go.recording.RecordingStatus;
import com.melvero.mca.go.di2.DispatcherModule;
import com.melvero.mca.go.home.adapters.VodCoverAdapter;
import com.melvero.mca.go.home.cards.CardBuilder;
import com.melvero.mca.go.home.cards.CardType;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.liveplayback.PlayLiveUseCase;
import com.melvero.mca.go.liveplayable.LivePlayableItem;
import com.melvero.mca.go.liveplayable.LivePlayableItemBuilder;
import com.melvero.mca.go.player.cast.events.CastBufferingEvent;
import com.melvero.mca.go.player.cast.events.CastPausedEvent;
import com.melvero.mca.go.player.cast.events.CastPlayingEvent;
import com.melvero.mca.go.player.cast.events.CastReadyEvent;
import com.melvero.mca.go.player.cast.events.OnCastDisconnectEvent;
import com.melvero.mca.go.player.cast.events.OnCastIdleEvent;
import com.melvero.mca.go.send2tv.analytics.AnalyticsModelsKt;
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice;
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing;
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay;
import com.melvero.mca.go.share.ShareHelper;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.go.preferences.AppPreferences;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.EventType;
import com.melvero.mca.gvpclient.model.type.PVRRecordingScheduleType;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.recording.schedule.PvrRecordingRequest;
import com.melvero.mca.gvpclient.recording.schedule.CompletionCallback;
import com.melvero.mca.gvpclient.recording.schedule.ProtectCallback;
import com.melvero.mca.gvpclient.recording.schedule.RecordingRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;
import org.koin.java.KoinJavaComponent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Genera el layout para el detalle de una programa en directo
 *
 */
public class LiveDetailFragment extends DetailFragment implements ScheduleCallback, LifecycleCallback, RelatedContentView,
                UserRightsCallback, PvrRecordingManager.RecordingCallback {
    
    // - Logging
    private static final String TAG = "d";
    
    // - Constantes
    private static final String ARG_PROGRAM = "program";
    private static final String ARG_TRACK_ID = "trackID";
    private static final String ARG_UX_REFERENCE = "uxReference";
    private static final String ARG_POSITION = "position";
    private static final String ARG_EVENT = "event";
    private static final String ARG_TYPE = "contentType";
    private static final String ARG_NOTIFICATION_ID = "notificationId";
    
    /**
     * LIVE means the user can watch the channel. UPSELLING lists the packages that would give
     * access, UPSELLING_WITHOUT_INFO has no packages to list, and UNKNOWN holds until the first
     * state is applied.
     */
    public enum ViewState {
        LIVE,
        UPSELLING,
        UPSELLING_WITHOUT_INFO,
        UNKNOWN
    } 
    
    // - Variables
    private ViewState viewState = ViewState.UNKNOWN;
    private RecordingStatus mStatus = RecordingStatus.UNKNOWN;
    
    // - Objetos propios
    private LiveDetailCoverLayout coverLayout;
    private LabelDetailLayout channelModeLayout;
    private LabelDetailLayout upsellingLayout;
    private LabelDetailLayout recordingLayout;
    private LabelDetailLayout chromecastLayout;
    private LabelDetailLayout warningLayout;
    private PlaybackInfoLayout playbackInfoLayout;
    private LinearLayout subscriptionLayout;
    private RecyclerView subscriptionRecyclerView;
    private ButtonsRecyclerView buttonsRecyclerView;
    private FrameLayout relatedContentsLayout;
    VodCoverAdapter relatedContentAdapter;
    private CardBuilder viewFactory;
    private EpgDatabase database = null;
    private String trackId, uxReference;
    private LiveSchedule schedule;
    LiveChannel channel;
    private View errorView;

    List<ItaasSubscription> subscriptions; // Las subscripciones que tiene que tener para tener acceso al contenido

    // - Send2TV
    private final Lazy<Send2TVPlay> send2TvPlayLazy = KoinJavaComponent.inject(Send2TVPlay.class);
    private Lazy<Send2TVPairing> send2TvPairingLazy = KoinJavaComponent.inject(Send2TVPairing.class);

    // - Coroutines
    private Lazy<CoroutineScope> dispatcherLazy = KoinJavaComponent.inject(CoroutineScope.class, DispatcherModule.defaultScopeQualifier);

    private final Lazy<PlayLiveUseCase> eventSenderLazy = KoinJavaComponent.inject(PlayLiveUseCase.class);

    // - Grabaciones
    private final Lazy<RecordingRequest> pvrAdderLazy = KoinJavaComponent.inject(RecordingRequest.class);
    private final Lazy<PvrRecordingRequest> pvrCancellerLazy = KoinJavaComponent.inject(PvrRecordingRequest.class);

    // - Fragments
    @VisibleForTesting
    protected PopoverMenu popover;
    View shadowView;
    private int subscriptionHandle;
    private BroadcastReceiver timeTickReceiver;

    UserRightsCallback userRightsListener;

    /**
     * Instancia un nuevo LiveDetailFragment con los parámetros pasados por argumento.
     * @param live El programa a mostrar.
     * @param trackId Identificador de tracking para los análisis de eventos.
     * @param uxReference Referencia Ux de la sección de consulta.
     */
    public static LiveDetailFragment newInstance (LiveSchedule live, String trackId, String uxReference, PlayerEventType event, int position, ContentType contentType, int notificationId) {
        String logMessage = "[newInstance]: liveProgram[" + live.name + "] trackId[" + trackId + "] uxReference[" + uxReference + "]";
        LiveDetailFragment f = new LiveDetailFragment();
        
        // Rellenamos los argumentos
        Bundle args = new Bundle();
        // The live schedule must not be null, since its name is read above. contentType must not
        // be null either. The event is optional: without it, the browse analytics fall back to
        // UNKNOWN.
        args.putParcelable(ARG_PROGRAM, live);
        args.putString(ARG_TRACK_ID, trackId);
        args.putString(ARG_UX_REFERENCE, uxReference);
        if (event != null) {
        	args.putString(ARG_EVENT, event.value());
        }
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_TYPE, contentType.value);
        args.putInt(ARG_NOTIFICATION_ID, notificationId);
        f.setArguments(args);
        
        return f;
    }
    
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.viewFactory = new CardBuilder(getActivity());
        this.database = new EpgDatabase(getActivity(), (byte) 0);
        
        // Obtenemos los argumentos de entrada
        if (getArguments() != null) {
            trackId = getArguments().getString(ARG_TRACK_ID, null);
            uxReference = getArguments().getString(ARG_UX_REFERENCE, null);
        }
    }

    /**
     * Refresca la vista si el programa acaba de emitirse.
     */
    final void refreshIfJustAired () {
        // Comprobamos si hay caratula cargada y no hay progreso
        if (coverLayout != null && coverLayout.getProgress(schedule) == -1) {
            LiveSchedule.LiveProgramAiringState state = LiveSchedule.getAiringState(schedule);
            if (state == LiveSchedule.LiveProgramAiringState.JUST_AIRED) {
                updateView();
            }
        }
    }

    /**
     * Actualiza la vista en función de los datos que tenemos.
     * Comprobará si el usuario tiene acceso al canal a visualizar.
     * En función de ello generará la correspondiente información.
     */
    private void updateView () {
        // Comprobamos si tenemos la suficiente información del programa
        if (schedule != null && channel != null) {
            // Channels without a subscription mode need a user-rights check. Its result arrives in
            // onUserRightsLoaded or onUserRightsFailed, which choose the view state. Any other
            // mode is shown as LIVE straight away.
            if (channel.mode == LiveChannel.LiveChannelMode.NON_SUBSCRIBED || channel.mode == LiveChannel.LiveChannelMode.NONE) {
                UserRightsCache.loadUserRights(getActivity(), this);
            }
            else {
                applyViewState(ViewState.LIVE);
            }
        }
    }

    /**
     * Pinta la vista de acuerdo al estado pasado por argumento.
     * @param newViewState El nuevo estado.
     */
    private void applyViewState (ViewState newViewState) {
        // Guardamos y configuramos el estado
        viewState = newViewState;
        
        // Configuramos la caratula 
        coverLayout.setCoverView(schedule, channel);
        
        // Configuramos los diferentes modos de la ejecución
        channelModeLayout.setChannelMode(channel);
        
        // The button adapter is rebuilt on every state change, so it always shows the current
        // subscriptions. Those subscriptions are still null before any upselling lookup.
        updateButtons(schedule, channel, subscriptions);
        
        // Información de reproducción
        playbackInfoLayout.setView(channel, schedule, true);
        
        // Configuramos los diferentes estados de la ejecución
        switch (newViewState) {
            case LIVE:
                updatePvrInfo();
                break;
            case UPSELLING:
                // Actualizamos los datos de cómo podría reproducirse el contenido
                subscriptionLayout.setVisibility(View.VISIBLE);
                updateUpsellingView(subscriptions);
                break;
            case UPSELLING_WITHOUT_INFO:
                // Actualizamos los datos de cómo podría reproducirse el contenido
                upsellingLayout.setUpsellingInfo(null);
                break;
            default:
                break;
        }
    }

    /**
     * Actualiza la etiqueta de los pvr que se muestra en las pantallas de Live.
     * Si el programa no tiene pvrSchedule asignado lo busca en base de datos.
     * @param pvrStatus Estado del pvr actual.
     */
    private void updatePvrLabel(RecordingStatus pvrStatus) {
        if (null == schedule) { // Sanity check
            return;
        }

        // The cached pvrSchedule is used when present. Otherwise it is read from the database in
        // the background, and the result is stored on the schedule so later calls skip that read.
        if (null != schedule.pvrSchedule) {
            recordingLayout.setRecordingInfo(schedule.pvrSchedule, pvrStatus);
        }
        else {
            FragmentActivity activity = getActivity();
            if (null != activity && null != database) {
                BackgroundTask.runInBackground(activity,
                        () -> findPvrSchedule(),
                        (pvrSchedule) -> showRecordingInfo(pvrStatus, pvrSchedule));
            }
        }
    }

    private PVRRecordingSchedule findPvrSchedule() {
        return database.getPvrSchedule(schedule);
    }

    private void showRecordingInfo(RecordingStatus pvrStatus, PVRRecordingSchedule pvrSchedule) {
        schedule.pvrSchedule = pvrSchedule;
        recordingLayout.setRecordingInfo(pvrSchedule, pvrStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Creamos la vista
        return inflater.inflate(R.layout.fragment_detail_live, container, false);
    }

    // - Ciclo de vida de la vista para referencias generales
    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Recuperamos las vistas a referenciar
        shadowView = view.findViewById(R.id.shadow_live_detail);
        coverLayout = (LiveDetailCoverLayout) view.findViewById(R.id.widget_cover_live_detail);
        coverLayout.setSize(screenWidth, videoHeight);
        coverLayout.setCoverAnimate(true);
        coverLayout.setEmptyProgram();
        
        // Tamanyo general de la fila de información
        View containerInfo = view.findViewById(R.id.container_info_live_detail);
        ViewGroup.LayoutParams params = containerInfo.getLayoutParams();
        // The info row always spans the screen width. A view without layout params gets new ones
        // with content height.
        if (params != null) {
            params.width = screenWidth;
        }
        else {
            containerInfo.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        
        channelModeLayout = (LabelDetailLayout) view.findViewById(R.id.channel_mode_live_detail);
        channelModeLayout.setSize(screenWidth);
        channelModeLayout.setVisibility(View.GONE);
        
        upsellingLayout = (LabelDetailLayout) view.findViewById(R.id.upselling_live_detail);
        upsellingLayout.setSize(screenWidth);
        upsellingLayout.setVisibility(View.GONE);
        
        recordingLayout = (LabelDetailLayout) view.findViewById(R.id.recording_live_detail);
        recordingLayout.setSize(screenWidth);
        recordingLayout.setVisibility(View.GONE);
        
        chromecastLayout = (LabelDetailLayout) view.findViewById(R.id.label_fragment_detail_live_chromecast);
        chromecastLayout.setSize(screenWidth);
        chromecastLayout.setVisibility(View.GONE);
        
        warningLayout = (LabelDetailLayout) view.findViewById(R.id.warning_live_detail);
        warningLayout.setSize(screenWidth);
        warningLayout.setVisibility(View.GONE);
        
        playbackInfoLayout = (PlaybackInfoLayout) view.findViewById(R.id.widget_playback_info_live_detail);
        
        subscriptionLayout = (LinearLayout) view.findViewById(R.id.subscriptionLinearLayout);
        subscriptionLayout.setVisibility(View.GONE);
        subscriptionRecyclerView = (RecyclerView) view.findViewById(R.id.subscriptionRecyclerView);
        
        // - Buttons
        buttonsRecyclerView = (ButtonsRecyclerView) view.findViewById(R.id.buttons_live_detail);

        // - Related contents
        relatedContentsLayout = (FrameLayout) view.findViewById(R.id.relatedContentsFrameLayout);
        View related = viewFactory.createCard(CardType.RELATED_CONTENT);
        
        Breadcrumb breadcrumb = new Breadcrumb.Builder()
                .withUxReference(GvpConfigManager.INSTANCE.getUxrSimilar())
                .withSectionName(getString(R.string.related_content_title))
                .breadcrumb;

        relatedContentAdapter = new VodCoverAdapter(getActivity(), viewFactory.mediumWidth, null, breadcrumb);
        viewFactory.setScrollAdapter(related, relatedContentAdapter, new Breadcrumb.Builder().withEventType(PlayerEventType.BROWSE_DETAIL_RECOMMENDATION_SWIPE).breadcrumb);
        relatedContentsLayout.addView(related);
        
        // Dialog
        popover = new PopoverMenu(getActivity());
        popover.setForceAbove();
        popover.textSize = getResources().getDimensionPixelSize(R.dimen.textsize_title_detail_dialog);
        
        // Añadimos las acciones
        popover.addAction(new PopoverAction(2, getResources().getString(R.string.detail_only_this_episode)));
        popover.addAction(new PopoverAction(1, getResources().getString(R.string.detail_all_season)));
        popover.listener = (menu, action) -> onActionItemClick(menu, action);
        
        // Set listener on window dismissed
        popover.setDismissCallback(new Popover.DismissCallback() {
        
            @Override
            public void onDismissed() {
                // Closing the menu, by choice or by dismissal, always removes the blocking shadow.
                shadowView.setVisibility(View.GONE);
            }
        });
        
        // - Error screen and retry button
        errorView = view.findViewById(R.id.errorView);
        errorView.setVisibility(View.GONE);
        view.findViewById(R.id.retryTextView).setOnClickListener(this::onRetryClicked);
        
        // Ponemos el programa
        loadProgramFromArguments();
    }

    /**
     * La vista de reintentar ha recibido un click.
     * Esconde el panel de error y reinicia la carga de datos.
     * @param view La vista que ha recibido el click.
     */
    private void onRetryClicked (View view) {
        errorView.setVisibility(View.GONE);
        loadProgramFromArguments();
    }

    /**
     * Recupera el programa incluido en los parámetros que ha recibido el fragment y
     * lo carga.
     */
    private void loadProgramFromArguments () {
        loadProgram((LiveSchedule) getArguments().getParcelable(ARG_PROGRAM));
    }

    /**
     * Intenta cargar la información del programa en pantalla.
     * Si no tiene descripción, no tiene el flag de nDVR o no indica la restricción de edad,
     *      intentará conseguir los datos del programa desde base de datos o por servicio.
     * Si el programa no es válido muestra el panel de error.
     *
     * @param program El programa a mostrar
     *
     */
    private void loadProgram (LiveSchedule program) {
        // An id of -1 marks a program that cannot be loaded, so the error panel is shown instead.
        if (program == null || program.id == -1) {
            showError();
            return;
        }
        else if (!hasNoDescription(program) && program.epgNetworkDvrFlag && program.ageRating != 0) {
            // Tenemos información suficiente del programa
            showProgram(program);
            return;
        }
        
        // Consulta base de datos para cargar el programa desde base de datos
        LiveSchedule schedule = database.getScheduleByProgramId(program.id);
        
        // Intentamos coger por id del programa
        if (schedule == null && program.channelId != -1) {
        	// Coger programa en curso del canal pasado en el rango dado
        	List<LiveSchedule> schedules = database.getSchedulesInRange(program.channelId, program.startTime, program.endTime);
        	// Only the first schedule in the program's time window on its channel is used.
        	if (schedules != null && schedules.size() > 0) {
        		schedule = schedules.get(0);
        	}
        }
        
        if (schedule != null) {
            // Tenemos el programa, cargamos el canal donde se emite
            showProgram(schedule);
        }
        else {
            // Intentamos cargar su información por servicio
            retrieveProgram(program.id);
        }
    }

    /**
     * Muestra el programa y carga el canal donde se emite.
     *
     * @param program El programa a mostrar.
     */
    private void showProgram (LiveSchedule program) {
        // The schedule is stored before the related content and the channel load, because both of
        // them read it.
        schedule = program;
        
        RelatedContentPresenter presenter = new RelatedContentPresenter();
        getActivity();
        presenter.loadRelated(schedule, this);
        
        // Muestra el programa y busca su canal
        loadChannel(schedule.channelId);
    }

    /**
     * Añade el canal donde se emite y el estado del pvr asociado.
     *
     * @param ch El canal donde se emite.
     */
    private void setChannel (LiveChannel ch) {
        channel = ch;
        
        // This reads the recording synchronously from the local database. SCHEDULED, TEMPORARY_ON
        // and RUNNING offer cancel, no recording offers record, and any other state leaves the
        // button undecided.
        schedule.pvrSchedule = database.getPvrSchedule(schedule);
        final PVRRecordingStateType pvrState;
        if(schedule.pvrSchedule != null) {
        	pvrState = schedule.pvrSchedule.getPVRStateType();
        } else {
        	pvrState = PVRRecordingStateType.NO_STATE;
        }
        
        RecordingStatus status;
        switch (pvrState) {
            case SCHEDULED:
            case TEMPORARY_ON:
            case RUNNING:
                // El programa se está grabando o ya se ha programado.
                status = RecordingStatus.CANCEL;
                break;
            case NO_STATE:
                // El programa no se ha programado
                status = RecordingStatus.REC;
                break;
            default:
                status = RecordingStatus.UNKNOWN;
                break;
        }
        
        // Informamos el nuevo estado
        mStatus = status;
    }
    
    /**
     * Carga en la vista el canal donde se debe emitir el programa con id channelId.
     * Si el identificador del canal es inválido muestra el panel de error.
     * Si ya está cargado el canal no lo vuelve a cargar.
     * Si tiene almacenado el canal en la base de datos lo usa, salvo que no esté suscrito y no tenga subscripciones.
     * En otro caso lo cargará con la información dada por GVP.
     *
     * @param channelId  El id del canal que lo emite.
     */
    private void loadChannel(long channelId) {
        if (channelId == -1) {
            showError();
        } else if (channel != null && channel.id == channelId) {
            updateView();
        } else {
            LiveChannel channel = database.getChannelById(channelId);
            // The cached channel is used unless it is missing, or unless it is unsubscribed or has
            // no mode and also has no subscription list. Without that list the upselling view has
            // nothing to show, so the channel is fetched from the service instead.
            if (channel == null || ((channel.mode == LiveChannel.LiveChannelMode.NON_SUBSCRIBED || channel.mode == LiveChannel.LiveChannelMode.NONE) && (channel.subscriptions == null || channel.subscriptions.isEmpty()))) {
                retrieveChannel(channelId);
            } else {
                channel.streams = database.getStreams(channelId);
                // The channel is set before the analytics event and the view update, because both
                // of them read the channel and the recording status.
                setChannel(channel);
                sendAnalyticsBrowseEvent();
                updateView();
            }
        }
    }
    
    /**
     *
     * @param program El programa en cuestión.
     * @return True si no tiene ninguna descripción, ni corta ni detallada.
     */
    private static boolean hasNoDescription (LiveSchedule program) {

        // Text made only of whitespace counts as missing. For example, a detail text of "  " with
        // a null short text gives true.
        if (program.detailDescription != null && !program.detailDescription.trim().equals(""))
            return false;

        return program.shortDescription == null || program.shortDescription.trim().equals("");

    }
    
    /**
     * Intenta cargar el programa indicado.
     * Si no puede cargarlo muestra el panel de error.
     * En el caso de tener información de éxito mostrará el programa.
     *
     * @param liveScheduleId  El id del programa a cargar.
     */
    private void retrieveProgram (long liveScheduleId) {
        GvpRequestListener<LiveSchedule> listener = new GvpRequestListener<LiveSchedule>() {
    
            @Override
            public void onGvpRequestSuccess(LiveSchedule schedule) {
                // A success with no schedule is handled as a failure and shows the error panel.
                if (schedule != null) {
                    showProgram(schedule);
                }
                else {
                    String genericError = getResources().getString(R.string.detail_data_not_available);
                    onGvpRequestFailure(new GvpException(genericError));
                }
            }
    
            @Override
            public void onGvpRequestFailure(GvpException exception) {
                showError();
            }
        };
        
        EpgManager epgManager = EpgManager.getInstance(getActivity());
        epgManager.getLiveSchedule(liveScheduleId, listener);
    }

    /**
     *
     * Intenta cargar el canal indicado.
     * Si no puede cargarlo muestra el panel de error.
     * En el caso de tener información de éxito mostrará el canal.
     *
     * @param channelId El id del canal que debe cargar.
     */
    private void retrieveChannel(long channelId) {
        if (channelId != -1) {
            String logMessage = "[retrieveChannel] - channelId[" + channelId + "] program[" + schedule.name + "]";

            GvpRequestListener<ItaasLiveChannel> listener = new GvpRequestListener<ItaasLiveChannel>() {
                @Override
                public void onGvpRequestSuccess(ItaasLiveChannel liveChannel) {
                    if (liveChannel != null) {
                        // Seteamos el canal
                        setChannel(liveChannel);
                        sendAnalyticsBrowseEvent();
                        
                        // Obtenemos las subscripciones del canal
                        if (GvpConfigManager.INSTANCE.isFeatureEnabled(ConfigFeature.CHANNEL_MAPS_FILTER) && !channel.isValidForUserChannelMap(GVPClient.getSession().getUserChannelMapId())) {
                            channel.mode = LiveChannel.LiveChannelMode.NONE;
                        } else {
                            List<Long> subs = database.getSubscribedChannelIds();
                            EpgDatabase.resolveChannelMode(channel, subs);
                        }

                        updateView();
                    } else {
                        new GvpException("Channel not found");
                        showError();
                    }
                }
                
                @Override
                public void onGvpRequestFailure(GvpException exception) {
                    showError();
                }
            };
            
            EpgManager epgManager = EpgManager.getInstance(getActivity());
            epgManager.getLiveChannel(channelId, listener);
        }
    }

    /**
     * Muestra una capa superior a la vista con una barrera de transparencia.
     * <br>
     * Sirve para simular un Dialog bloqueando las acciones de la vista.
     */
    private void showShadow() {
        shadowView.setVisibility(View.VISIBLE);
    }

    /**
     * Muestra el panel de error.
     */
    private void showError () {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Cuando se clica un opción del PopoverMenu.
     * 
     * @param quickAction es el menú desde el que se ha seleccionado.
     * @param action      acción seleccionada.
     */
    private void onActionItemClick(PopoverMenu quickAction, PopoverAction action) {
        // Según que tipo es
        long actionId = action.id;
        // Action ids must match the ones given to the PopoverAction entries: 1 is the whole-season
        // action and 2 is the single-episode action. The season path sends requests with force set
        // to true; the episode path sends them with force set to false.
        if (actionId == 1L) {
            // Acción sobre toda la temporada
            onCancelClicked();
        }
        else if (actionId == 2L) {
            // Acción sobre este episodio
            onRecordClicked();
        }
    }

    /**
     * Click sobre el botón de grabar sólo este programa.
     * Añade o cancela la grabación según el estado actual.
     */
    @VisibleForTesting
    private void onRecordClicked() {
        // The shadow blocks the screen while a request runs. The request callbacks remove it.
        showShadow();
        
        switch (mStatus) {
            case REC:
                addRecording(false);
                break;
            case CANCEL:
                cancelRecording(false);
                break;
            default:
                break;
        }
    }

    /**
     * Solicita añadir el programa como grabación.
     */
    private void addRecording(boolean force) {
        // Informamos el nuevo estado mientras se procesa
        updatePvrStatus(RecordingStatus.PENDING_REC);
        
        // The request is sent with the shown schedule. Force is true only from the whole-season
        // action.
        RecordingRequest pvr = pvrAdderLazy.getValue();
        pvr.setSchedule(schedule).setForce(force)
        .execute(new ProtectCallback() {
            @Override
            public final void onSuccess(List<? extends PVRRecordingSchedule> pvrSchedules) {
                // Comprobamos cual es nuestro pvr schedule
                PVRRecordingSchedule recording = null;
                PVRRecordingStateType state = PVRRecordingStateType.NO_STATE;
                for (PVRRecordingSchedule pvrSchedule : pvrSchedules) {
                    // Comprobamos si el pvrSchedule es el programa que buscamos
                    if (pvrSchedule.hierarchy == 1 && pvrSchedule.startTime == schedule.startTime) {
                        recording = pvrSchedule;
                        break;
                    }
                }
                
                // Si no lo ha encontrado cogemos el primero
                if (recording == null) {
                    recording = pvrSchedules.get(0);
                }
                
                // Recupera el estado
                schedule.pvrSchedule = recording;
                if (recording != null) {
                    state = recording.getPVRStateType();
                }
                
                // Informamos el nuevo estado
                if (state == PVRRecordingStateType.SCHEDULED || state == PVRRecordingStateType.TEMPORARY_ON || state == PVRRecordingStateType.RUNNING) {
                    updatePvrStatus(RecordingStatus.CANCEL);
                }
                else {
                    updatePvrStatus(RecordingStatus.REC);
                }
                
                // Quitamos la sombra
                shadowView.setVisibility(View.GONE);
                
                if (pvrSchedules != null) {
                    // Comprobamos si tiene conflitos
                    if (PvrRecordingManager.Companion.hasConflictingSchedules((List) pvrSchedules)) {

                        if (getActivity() != null) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.detail_error_dialog_title)
                                    .setMessage(R.string.detail_alert_conflicted)
                                    .setPositiveButton(R.string.dialog_button_ok, null)
                                    .show();
                        }
                    }

                    else if (!GvpConfigManager.INSTANCE.isCpvrEnabled() && isVisible() && getActivity() != null && AppPreferences.shouldShowStbAlert(getActivity())) {
                        
                        // Popup de aviso
                        // Informa que habrá que dejar el STB en stand-by para realizar las grabaciones.
                        
                        // Customize layout
                        View checkBoxLayout = View.inflate(getActivity(), R.layout.widget_checkbox, null);
                        ((CheckBox) checkBoxLayout.findViewById(com.connectsdk.R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The stored flag is the inverse of the box: ticking "don't show
                                // again" stores false, so later recordings skip this notice.
                                AppPreferences.setShowStbAlert(getActivity(), !isChecked);
                            }
                        });
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.detail_stb_alert_title);
                        builder.setView(checkBoxLayout)
                                .setCancelable(true)
                                .setPositiveButton(R.string.dialog_button_ok, null)
                                .show();
                    }
                }
            }
    
            @Override
            public final void onError(GvpException gvpe) {
                // Informamos el nuevo estado
                schedule.pvrSchedule = null;
                updatePvrStatus(RecordingStatus.REC);
                
                // Quitamos la sombra
                shadowView.setVisibility(View.GONE);
                
                // Mostramos el error
                boolean errorShown = false;
                // For this error code, handling passes to the activity's session-error handler,
                // but only when the activity implements GvpSessionListener. Every other error, or
                // a host that is not a listener, falls through to the generic MyTv error dialog.
                // Neither dialog is shown once the fragment is detached.
                if (gvpe.getCode() == -100002 && getActivity() != null) {
                    if (getActivity() instanceof GvpSessionListener) {
                        GvpSessionListener listener = (GvpSessionListener) getActivity();
                        listener.onSessionError(gvpe);
                        errorShown = true;
                    }
                }
                
                //Muestra los errores no gestionados
                if (!errorShown && getActivity() != null) {
                    AlertDialogHelper.showMyTvError(getActivity(), gvpe);
                }
            }
        });
        
        AnalyticsTracker.trackAddRecording(getActivity(), schedule, channel, force, GvpConfigManager.INSTANCE.isCpvrEnabled(), trackId, uxReference);
    }

    /**
     * Cancela la grabación de un programa que previamente se había
     * programado para grabar.
     */
    private void cancelRecording(boolean force) {
        // Informamos el nuevo estado mientras se procesa
        updatePvrStatus(RecordingStatus.PENDING_CANCEL);
        
        // Nothing is requested when there is no stored pvrSchedule, because the cancel request
        // needs it to identify the recording.
        if (schedule != null && schedule.pvrSchedule != null) {
            // Cancela la grabación
            
            PvrRecordingRequest pvr = pvrCancellerLazy.getValue();
            // A successful cancel clears the pvrSchedule and returns to REC. A failed cancel
            // returns to CANCEL, because the recording still exists. Both outcomes remove the
            // shadow.
            pvr.setSchedule(schedule.pvrSchedule).setForce(force).execute(new CompletionCallback() {
                @Override
                public final void onError(GvpException gvpe) {
                    // Informamos el nuevo estado
                    updatePvrStatus(RecordingStatus.CANCEL);
                    
                    // Quitamos la sombra
                    shadowView.setVisibility(View.GONE);
                    
                    // Mostramos el error
                    boolean errorShown = false;
                    // This uses the same error routing as the add path: that code goes to the
                    // activity's session handler when it can take it, and everything else goes to
                    // the generic dialog.
                    if (gvpe.getCode() == -100002 && getActivity() != null) {
                        if (getActivity() instanceof GvpSessionListener) {
                            GvpSessionListener listener = (GvpSessionListener) getActivity();
                            listener.onSessionError(gvpe);
                            errorShown = true;
                        }
                    }
                    
                    // Si sucede un error simplemente mostramos el dialogo
                    if (!errorShown && getActivity() != null) {
                        AlertDialogHelper.showMyTvError(getActivity(), gvpe);
                    }
                }
                
                @Override
                public final void onComplete() {
                    // Informamos el nuevo estado
                    schedule.pvrSchedule = null;
                    updatePvrStatus(RecordingStatus.REC);
                    
                    // Quitamos la sombra
                    shadowView.setVisibility(View.GONE);
                }
            });
            AnalyticsTracker.trackCancelRecording(getActivity(), schedule.pvrSchedule, channel, force, GvpConfigManager.INSTANCE.isCpvrEnabled(), trackId, uxReference);
        }
    }
    
    
    
    
    /**
     * Click sobre la acción de toda la temporada.
     * Graba la serie o pide confirmación para cancelarla según el estado actual.
     */
    @VisibleForTesting
    private void onCancelClicked() {
        showShadow();

        switch (mStatus) {
            case REC:
                addRecording(true);
                break;
            case CANCEL:
                // The pending state is set while the confirmation dialog is open. OK cancels the
                // whole season with force. Cancel, or dismissing the dialog, restores CANCEL and
                // removes the shadow.
                updatePvrStatus(RecordingStatus.PENDING_CANCEL);

                // If the fragment is hidden or detached, no dialog is shown, and the status stays
                // PENDING_CANCEL.
                if (isVisible() && getActivity() != null) {
                    new AlertDialog.Builder(getActivity()).setIcon(DeviceUtils.getAlertIcon(getActivity())).setTitle(R.string.detail_cancel_season_question_title)
                            .setMessage(R.string.detail_cancel_season_question)
                            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    cancelRecording(true);
                                }
                            })
                            .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    updatePvrStatus(RecordingStatus.CANCEL);
                                    shadowView.setVisibility(View.GONE);
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    updatePvrStatus(RecordingStatus.CANCEL);
                                    shadowView.setVisibility(View.GONE);
                                }
                            }).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFetchFailed() {}

    @Override
    public final void onRecentlyUpdated() {
        updatePvrInfo();
    }

    @Override
    public final void onStateChanged(PVRRecordingStateType pvrStateRetrieved) {
    }

    /**
     * Actualiza la información de PVR en función de la solicitud y el programa en pantalla.
     */
    private void updatePvrInfo () {
        // Comprobamos que mostrar información 
        if (viewState != ViewState.LIVE) {
            return;
        }
        
        // Miramos el estado para saber que preguntar o mostrar
        switch (mStatus) {
            // A cancel is in flight, so its callback will set the final state. Setting it here
            // would overwrite the pending indicator.
            case PENDING_CANCEL:
                // Estamos esperando la respuesta del servidor solo nos queda esperar
                break;
            case UNKNOWN:
            default:
                updatePvrStatus(mStatus);
                break;
        }
    }

    /**
     * Actualiza el estado en función del estado del PVR recibido.
     * El botón sólo se actualiza si se puede grabar el programa en el canal.
     *
     * @param status El nuevo estado.
     */
    private void updatePvrStatus(RecordingStatus status) {
        String logMessage = "[updatePVRStatus]: " + status.name();
        
        // Guardamos el estado
        mStatus = status;

        // Comprobamos si tenemos la información necesaria
        updatePvrLabel(mStatus);
        // The label always shows the new status. The button is changed only when the channel and
        // program allow recording, and otherwise it keeps the state set by updateButtons.
        if (PvrRecordingManager.Companion.canRecord(channel, schedule)) {
            updatePvrButton(mStatus);
        }
    }

    /**
     * Actualiza el botón de PVR al estado enviado.
     */
    private void updatePvrButton(RecordingStatus status) {
        if (buttonsRecyclerView != null) {
            LiveButtonsRecyclerAdapter adapter = (LiveButtonsRecyclerAdapter) buttonsRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.updatePvrInfo(status);
            }
        }
    }

    /**
     * Recibe la respuesta con la aceptación de la licencia de L7D
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onL7DAcceptanceResponse(BooleanEvent e) {
        // Nos aseguramos que es true
        if (e.enabled) {
            // Coger pid para send2tv
            String pid = channel.pid;
            // The send-to-TV restart event is tracked only when a device is paired, the channel
            // has a pid and a context is available. Playback starts in every case.
            Send2TVDevice current = send2TvPairingLazy.getValue().getCurrentPairedDevice().orNull();
            if (current != null && pid != null && getContext() != null) {
                AnalyticsTracker.trackSend2TvDevicePid(PlayerEventType.BROWSE_SEND2TV_RESTART, getContext(), AnalyticsModelsKt.toAnaliticsSend2TVDevice(current), pid);
            }

            Breadcrumb breadcrumb = new Breadcrumb.Builder()
                    .withTrackId(trackId)
                    .withUxReference(uxReference)
                    .withEventType(PlayerEventType.BROWSE_LIVE_DETAIL_PLAY)
                    .breadcrumb;

            AnalyticsTracker.trackLiveEvent(getActivity(), channel, schedule, PlayerEventType.BROWSE_LIVE_DETAIL_PLAY_FROM_START, -1, ContentType.UNKNOWN);
            LivePlayableItemBuilder builder = new LivePlayableItemBuilder()
                                                        .setLiveChannel(channel)
                                                        .setLiveSchedule(schedule)
                                                        .setBreadcrumb(breadcrumb);
            // Setting the start time makes playback begin at the program's start instead of at the
            // live point. This goes with the play-from-start event tracked above.
            builder.setStartTime(schedule.startTime);
            LivePlayableItem livePlayableItem = builder.build(channel.id);
            eventSenderLazy.getValue().launchPlayLive(dispatcherLazy.getValue(), livePlayableItem);

        }
        else {
            // Muestra un error genérico
            AlertDialogHelper.showGenericError(getActivity());
        }
    }

    /**
     * Actualiza los botones.
     * <br> Si no tiene suficiente información cargada sobre el programa y el canal no hace nada.
     */
    private void updateButtons(@Nullable LiveSchedule schedule, @Nullable LiveChannel channel, List<ItaasSubscription> subscriptions) {
        if (getActivity() != null && channel != null && schedule != null) {
            LiveButtonsRecyclerAdapter adapter = new LiveButtonsRecyclerAdapter(getActivity().getApplicationContext(), this, this);
            buttonsRecyclerView.setAdapter(adapter);

            // Channels or programs that cannot be recorded always get UNKNOWN, whatever the
            // current mStatus holds.
            RecordingStatus status = PvrRecordingManager.Companion.canRecord(channel, schedule) ? mStatus : RecordingStatus.UNKNOWN;
            // The adapter reports how many buttons fit in a row, and that number becomes the
            // column count of the button grid.
            adapter.setSchedule(schedule, channel, subscriptions, status, buttonsPerRow -> setButtonColumns(buttonsPerRow));
        }
    }

    private void setButtonColumns(int buttonsPerRow) {
        buttonsRecyclerView.setLayoutManager(isTablet, buttonsPerRow);
    }

    @Override
    public final void onShareClicked() {
        ShareHelper.shareSchedule(getActivity(), schedule, channel != null ? channel.name : "");

        // - Analytics2
        Analytics.getInstance().track(new AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.CONTENT_ACTIONS)
                .setActivity(getActivity())
                .setLiveContent(schedule, channel)
                .setSourceType(SettingsSection.PinSection.INSTANCE)
                .build());
    }

    @Override
    public final void onLogoutClicked() {
        BaseActions.postLogout();
    }

    @Override
    public final void onRecButtonClicked() {
        
        // Condición del programa no valido.
        if (schedule == null) {
            return;
        }
        
        // A non-zero epgSeriesId marks an episode of a series. Only episodes get the
        // episode/season menu. Single programs toggle their recording directly.
        if (schedule.epgSeriesId != 0) {
            // Nos aseguramos que tenemos informado el pvr
            if (schedule.pvrSchedule == null) {
                schedule.pvrSchedule = database.getPvrSchedule(schedule);
            }
        
            // Si ya se graba la serie pedimos confirmación para cancelarla
            if (mStatus.equals(RecordingStatus.CANCEL) && schedule.pvrSchedule != null
                    && PVRRecordingScheduleType.SERIE.equals(PVRRecordingScheduleType.fromInt(schedule.pvrSchedule.type))) {
                // Muestra el mensaje de cancelación de toda la serie.
                onCancelClicked();
            }
            else {
                // Miramos el tipo de grabación para saber que acciones mostrar
                PVRRecordingScheduleType type = schedule.pvrSchedule == null ? 
                        PVRRecordingScheduleType.UNKNOWN : PVRRecordingScheduleType.fromInt(schedule.pvrSchedule.type);
                
                // Preparamos el menú para mostrarlo al usuario
                if (buttonsRecyclerView != null && buttonsRecyclerView.getAdapter() != null) {
                    // The menu is anchored to the adapter's record button. Without that button, no
                    // menu is shown.
                    View anchor = ((LiveButtonsRecyclerAdapter) buttonsRecyclerView.getAdapter()).getRecButton();
                    if (anchor != null) {
                        popover.clear();
                        
                        //Escondemos u ocultamos los elementos necesarios
                        // The menu is rebuilt each time. With no recording, both actions are
                        // offered. A single recording offers only the episode action, and a season
                        // recording offers only the season action.
                        switch (type) {
                            case UNKNOWN:
                                // Ambos
                                popover.addAction(new PopoverAction(2, getResources().getString(R.string.detail_only_this_episode)));
                                popover.addAction(new PopoverAction(1, getResources().getString(R.string.detail_all_season)));
                                break;
                            case SINGLE:
                                // Sólo grabación única
                                popover.addAction(new PopoverAction(2, getResources().getString(R.string.detail_only_this_episode)));
                                break;
                            case SERIE:
                                popover.addAction(new PopoverAction(1, getResources().getString(R.string.detail_all_season)));
                                break;
                            default:
                                break;
                        }
                        
                        // Mostramos el listado de acciones
                        popover.showAtAnchor(anchor);
                    }
                }
            }
        }
        else {
            onRecordClicked();
        }
    }

    @Override
    public final void onPlayButtonClicked() {
        // Playback is only built once a channel is known. The schedule is passed as it stands.
        if (channel != null) {
            Breadcrumb breadcrumb = new Breadcrumb.Builder()
                    .withTrackId(trackId)
                    .withUxReference(uxReference)
                    .withEventType(PlayerEventType.BROWSE_LIVE_DETAIL_PLAY)
                    .breadcrumb;

            LivePlayableItem livePlayableItem = new LivePlayableItemBuilder()
                    .setLiveChannel(channel)
                    .setLiveSchedule(schedule)
                    .setBreadcrumb(breadcrumb)
                    .build(channel.id);
            eventSenderLazy.getValue().launchPlayLive(dispatcherLazy.getValue(), livePlayableItem);
        }
    }

    @Override
    public final void onFinish() {
        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        
        // With exactly one matching package it opens directly. With several, the user picks one.
        // With none, nothing happens.
        if (subscriptions.size() == 1)   {
            ContentActions.openRecording(subscriptions.get(0).id);
        }
        
        // Opciones de dialogo de texto de subscripcion
        else {
            // - La reproducción requiere subscription, resuelve el dialog.
            final AlertDialog dialog = AlertDialogHelper.createSubscriptionsDialog(getActivity(), subscriptions);
            dialog.create();
            
            // The dialog's views exist only after create(). Before that, findViewById and
            // getButton would not find the radio group or the button.
            final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radiogroup_dialog_subscriptions_choice_options);
            
            // Setting the listener on the button itself stops the dialog from closing by itself,
            // so it is dismissed explicitly.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked radio button id is used directly as the subscription id.
                    // RadioGroup returns -1 when nothing is checked, and in that case the dialog
                    // just closes.
                    long subscriptionId = radioGroup.getCheckedRadioButtonId();
                    if (-1L != subscriptionId) {
                        ContentActions.openRecording(subscriptionId);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public final void onRelatedLoaded(List<ItaasGenericCatalogItem> items) {
        if (items.isEmpty()) {
            relatedContentsLayout.setVisibility(View.GONE);
        }
        else {
            relatedContentsLayout.setVisibility(View.VISIBLE);
            relatedContentAdapter.setItems(items);
            
            // At most one listener is pending at a time. It unregisters itself and clears the
            // field on success or failure, so a later related-content load can create a new one.
            if (userRightsListener == null) {
                userRightsListener = new UserRightsCallback() {
                    
                    @Override
                    public final void onRightsUpdated(List<UserRight> rights, List<Subscription> subs) {
                        if (relatedContentAdapter != null) {
                            // Informa al adaptador de las subscripciones que tiene
                            relatedContentAdapter.updateSubscriptions(subs);
                            if (userRightsListener != null) {
                                UserRightsCache.removeListener(userRightsListener);
                                userRightsListener = null;
                            }
                        }
                    }
                    
                    @Override
                    public final void onRightsLoadFailed() {
                        if (userRightsListener != null) {
                            UserRightsCache.removeListener(userRightsListener);
                            userRightsListener = null;
                        }
                    }
                };
                UserRightsCache.loadUserRights(getActivity(), userRightsListener);
            }
        }
    }

    @Override
    public final void onRelatedError() {
        relatedContentsLayout.setVisibility(View.GONE);
    }

    @Override
    protected final void onHide() {
        // Dejamos de escuchar los eventos del bus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        
        // Dejamos de observar el pvrmanager
        PvrRecordingManager.getInstance(getActivity()).unregisterCallback(subscriptionHandle);
        
        // Nos dessubscribimos
        if (timeTickReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }


    @Override
    protected final void onShow() {
        // Escuchamos los eventos del bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
        // Escuchamos los registros del pvrmanager
        subscriptionHandle = PvrRecordingManager.getInstance(getActivity()).registerCallback(this);
        
        // Nos suscribimos para actualizar cuando el programa se emita
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshIfJustAired();
                }
            };
            // ACTION_TIME_TICK arrives once a minute, and it can only be received by a receiver
            // registered at runtime like this one. The null check keeps a single registration, and
            // onHide removes it.
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        
        // Comprobamos estado del programa y su caratula
        refreshIfJustAired();
        
        // Refrescamos los datos de chromecast
        refreshCast();
    }

    // - Casting
    @Override
    public final void onScheduleLoaded(LiveSchedule program, boolean ccIsPlayback, boolean isConnected, boolean isPlaying) {

        new StringBuilder()
                .append("[onChromeCastStatus]: liveProgram[")
                .append((program != null) ? program.name : "UNKNOWN").append("] ")
                .append("ccIsPlayback[").append(ccIsPlayback).append("] ")
                .append("isConnected[").append(isConnected).append("]")
                .append("isPlaying[").append(isPlaying).append("]")
                .toString();

        if (isPlaying) {
            String deviceName = send2TvPlayLazy.getValue().getDeviceName();
            String text = StringUtils2.format(getString(R.string.chromecast_movie_or_live_is_playing), deviceName);
            chromecastLayout.setChromeCastInfo(text);

            // A blackout warning has priority. Cast status changes never hide or replace it.
            if (!warningLayout.labelKind.equals(LabelDetailLayout.LabelKind.BLACKOUTYPE)) {
                warningLayout.setVisibility(View.GONE);
            }
        } else if (isConnected && ! ccIsPlayback) {
            chromecastLayout.setVisibility(View.GONE);

            if (!warningLayout.labelKind.equals(LabelDetailLayout.LabelKind.BLACKOUTYPE)) {
                warningLayout.setContentNotAvailableForCC();
            }
        } else {
            chromecastLayout.setVisibility(View.GONE);

            if (! warningLayout.labelKind.equals(LabelDetailLayout.LabelKind.BLACKOUTYPE)) {
                warningLayout.setVisibility(View.GONE);
            }
        }
    }

    // - Blackout
    @Override
    public final void onScheduleChanged(LiveSchedule program, boolean hasBlackout) {
        new StringBuilder().append("[onBlackoutStatus]: liveProgram[").append((program != null) ? program.name : "UNKNOWN").append("]").toString();
        
        if (getActivity() != null) {
            // The blackout label is applied only while the fragment is attached.
            if(hasBlackout) {
                warningLayout.setBlackOut();
            } else {
                warningLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Actualiza la vista de subscripciones en función de las susbcripiones introducidas.
     * @param subscriptionsToShow La lista de subscripciones a mostrar.
     */
    private void updateUpsellingView (List<ItaasSubscription> subscriptionsToShow) {
        String logMessage = "[updateUpsellingView]: " + subscriptionsToShow;
        
        // Creamos el layout para pintar las subscripciones
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        subscriptionRecyclerView.setLayoutManager(mLayoutManager);
        SpaceItemDecoration horizontalSpace = new SpaceItemDecoration(paddingDetail);
        if (subscriptionRecyclerView.getItemDecorationCount() == 0) {
            subscriptionRecyclerView.addItemDecoration(horizontalSpace);
        }
        
        // Introducimos las subscripciones en tarjetas
        // Cogemos el adaptador
        UpsellingAdapter adapter = new UpsellingAdapter(getActivity(), contentHeight, new Breadcrumb());
        subscriptionRecyclerView.setAdapter(adapter);
        
        // Dejamos de observar los eventos de movimiento y volvemos a crear el observador
        subscriptionRecyclerView.clearOnScrollListeners();
        PagingScrollListener endlessScrollListener = createUpsellingScrollListener(adapter);
        subscriptionRecyclerView.addOnScrollListener(endlessScrollListener);
        
        // Informamos las subscripciones al adaptador
        adapter.setSubscriptions(subscriptionsToShow);
    }

    // - Permisos del usuario
    
    @Override
    public final void onRightsUpdated(List<UserRight> userRights, List<Subscription> userSubscriptions) {
        String logMessage = "[onUserRightsCompleted]: " + userSubscriptions;

        // A null subscription list is treated as unrestricted access, and live playback is shown.
        if (userSubscriptions == null) {
            // Conectamos la emisión
            applyViewState(ViewState.LIVE);
        }
        else {
            // Comprobamos si tiene suscripcion al canal
            ArrayList<Long> canalSubscriptions = new ArrayList<Long>();
            long subs;
            for (Subscription s : userSubscriptions) {
                subs = s.id;
                
                canalSubscriptions.add(subs);
            }
            
            // Si tiene subscripción lo conectamos, sino mostramos las ofertas
            if (ChannelIdParser.hasSubscription(channel, canalSubscriptions)) {
                applyViewState(ViewState.LIVE);
            }
            else {
                // Obtenemos todos los productos disponibles
                UserOfferLoader.loadUserOffers(getActivity(), new SubscriptionListener() {
                    @Override
                    public final void onSubscriptionsLoaded(List<ItaasSubscription> userOffers, UserType userType) {
                        // The offers load asynchronously, so the result is dropped once the
                        // fragment is no longer attached to an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        
                        // Cogemos todas las subscripciones posibles para obtener el canal
                        ArrayList<ItaasSubscription> channelOffers = new ArrayList<ItaasSubscription>(userOffers);
                        subscriptions = ChannelIdParser.filterSubscriptions(channel, canalSubscriptions, channelOffers);
                        
                        // Si tiene paquetes de subscripcion
                        if (subscriptions == null || subscriptions.size() == 0) {
                            applyViewState(ViewState.UPSELLING_WITHOUT_INFO);
                        }
                        else {
                            applyViewState(ViewState.UPSELLING);

                        }
                    }
                    
                    @Override
                    public final void onFailure() {
                        if (getActivity() == null) {
                            return;
                        }
                        
                        // No se pueden obtener las subscripciones
                        applyViewState(ViewState.UPSELLING_WITHOUT_INFO);
                    }
                });
            }
        }
        
        // Quitamos la escucha
        UserRightsCache.removeListener(this);
    }

    @Override
    public final void onRightsLoadFailed() {
        // If the rights cannot be loaded, the channel is shown as live instead of blocking it.
        applyViewState(ViewState.LIVE);
        
        // Quitamos el listener
        UserRightsCache.removeListener(this);
    }

    // - Chromecast

    private void refreshCast () {
        // Actualizamos el boton
        if (channel != null && schedule != null) {
            // The buttons are rebuilt so they show the current cast state. Before both program and
            // channel are known there is nothing to rebuild.
            updateButtons(schedule, channel, subscriptions);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastReadyEvent(CastReadyEvent e) {
        refreshCast();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPlaying(CastPlayingEvent e) {
        refreshCast();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastBuffering(CastBufferingEvent e) {
        refreshCast();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastPaused(CastPausedEvent e) {
        refreshCast();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastIdle(OnCastIdleEvent e) {
        refreshCast();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCastDisconnect(OnCastDisconnectEvent e) {
        refreshCast();
    }
    
    @Override
    public void onHiddenChanged (boolean hidden) {
        super.onHiddenChanged(hidden);
        // The detail event is sent on both hide and show. It does nothing while no schedule is
        // loaded.
        sendDetailEvent();
    }

    // - Analytics Browse
    
    /**
     * Envía los eventos de analítica del detalle según los argumentos que se hayan recibido.
     */
    private void sendAnalyticsBrowseEvent () {
        // Calculamos el tipo de evento
        EventType event = PlayerEventType.fromValue(getArguments() != null
                ? getArguments().getString(ARG_EVENT, PlayerEventType.UNKNOWN.value())
                : PlayerEventType.UNKNOWN.value());
        
        int position = getArguments().getInt(ARG_POSITION, -1);
        ContentType type = ContentType.fromValue(getArguments().getString(ARG_TYPE, ContentType.UNKNOWN.value));
        int notificationId = getArguments().getInt(ARG_NOTIFICATION_ID, -1);

        // - Enviamos el evento de browse asociado
        AnalyticsTracker.trackLiveEventFull (getActivity(), channel, schedule, event, position, type, notificationId);
        
        // - Enviamos el detalle para el analizador
        AnalyticsTracker.trackLiveDetail(getActivity(), schedule);
        
        // - Analytics2
        sendDetailEvent();
    }
    
    /**
     * Envía un evento DETAIL al analizador.
     */
    private void sendDetailEvent () {
        if (schedule != null) {
            Analytics.getInstance().track(new AnalyticsGlobalBuilder()
                    .setEvent(AnalyticsGlobalEvent.DETAIL)
                    .setActivity(getActivity())
                    .setLiveContent(schedule, channel)
                    .build());
         }
    }
    
    // - Paging utils
    
    /**
     * Crea el listener de scroll que envía el evento de swipe de las subscripciones.
     * @return El listener.
     */
    private PagingScrollListener createUpsellingScrollListener  (final UpsellingAdapter adapter) {
        // Configuramos el listener de eventos de movimiento
        return new PagingScrollListener() {
    
            @Override
            public final void onPageScrolled(int position, int count, int visibles) {
                // Each visible-range change reports the first position, the visible count and the
                // adapter's total.
                AnalyticsTracker.trackSwipeEvent(getActivity(), PlayerEventType.BROWSE_DETAIL_UPSELLING_SWIPE, count, position, adapter.getTotal());
            }
        };
    }
}
