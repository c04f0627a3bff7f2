/*
 * Runs the assistant chat screen by merging the speech manager's state and its own events into one
 * LiveData of ViewEvents, exchanging messages with AuraManager as its ChatListener, and routing
 * chosen content to the player and content actions. On creation it listens to speech state,
 * registers itself with AuraManager and then either posts a DownloadRequest Start when the API key
 * or token URL is missing, or loads the user and runs the FTU check, whose result goes through
 * onStateUpdated. A typed Response reaches handleState, which stores it in currentState;
 * refreshState then fetches account data and sends it through AuraRequestDeviceManager and
 * AuraManager. The AuraManager callbacks act only on the latest posted event.
 */
package com.melvero.mca.go.aura.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.melvero.mca.aura.chat.AuraManager
import com.melvero.mca.aura.chat.ChatListener
import com.melvero.mca.aura.model.Attachment
import com.melvero.mca.aura.model.AuraCustomData
import com.melvero.mca.aura.model.type.ModalityType
import com.melvero.mca.aura.model.ui.UIAuraRequestType
import com.melvero.mca.aura.model.ui.UIScreen
import com.melvero.mca.go.amazon.AmazonDelegate
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.aura.managers.AuraRequestDeviceManager
import com.melvero.mca.go.aura.managers.AuraSpeechManager
import com.melvero.mca.go.aura.usecase.AuraAuthenticationUseCase
import com.melvero.mca.go.aura.usecase.AuraCatalogItemUseCase
import com.melvero.mca.go.aura.usecase.AuraExternalCatchupUseCase
import com.melvero.mca.go.aura.usecase.AuraUserDataUseCase
import com.melvero.mca.go.aura.usecase.UserDataUseCaseComponent
import com.melvero.mca.go.aura.state.AuraAction
import com.melvero.mca.go.aura.state.PlainEpisode
import com.melvero.mca.go.aura.state.RequestState
import com.melvero.mca.go.aura.state.TitledEpisode
import com.melvero.mca.go.aura.state.DownloadAction
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.ftu.FtuStatusSource
import com.melvero.mca.go.common.viewmodel.ScopedViewModel
import com.melvero.mca.go.schedule.deeplink.VoDLinks
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.actions.PlayerActions
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.go.liveplayback.PlayLiveUseCase
import com.melvero.mca.go.liveplayable.LivePlayableItemBuilder
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class AuraViewModel : ScopedViewModel(), ChatListener, KoinComponent  {

    var shownPlayback: Boolean = false

    /**
     * Set once the user denied the microphone, so the no-permission request is shown once.
     */
    var icmView: Boolean = false
    /**
     * Must be assigned before refreshState reads it; onClosed and onMessage check that it is.
     * Reading a lateinit property before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit  var currentState: RequestState
    /**
     * Null until refreshState first gets AccountData; after that each MessageExchange carries the
     * latest rights.
     */
    private var userRights: List<UserRight>? = null

    val mAuraSpeechManager by inject<AuraSpeechManager>()
    private val isAuraFTUCompleted by inject<FtuStatusSource>()
    private val setAuraFTUCompleted by inject<UserDataUseCaseComponent>()
    private val auraUserDataUseCase by inject<AuraUserDataUseCase>()
    private val movieUseCase by inject<AuraCatalogItemUseCase>()
    private val auraExternalCatchupUseCase by inject<AuraExternalCatchupUseCase>()
    private val auraAuthenticationUseCase by inject<AuraAuthenticationUseCase>()
    private val mAuraManager by inject<AuraManager>()
    private val mAuraRequestDeviceManager by inject<AuraRequestDeviceManager>()

    /**
     * Both stay empty when loading the user fails or returns null; requestAuraAnswer and the Home
     * case then use the empty values.
     */
    private var auraId: String = ""
    private var firstName: String = ""

    /**
     * Holds both the speech manager's emissions and everything posted through postState, so
     * observers see a single event stream.
     */
    private val stateLiveData = MediatorLiveData<ViewEvent>()
    val state: LiveData<ViewEvent> = stateLiveData

    private val playLiveUseCase by inject<PlayLiveUseCase>()

    init {
        // Each speech state emission goes through onStateUpdated, which posts it and then runs its
        // side effects.
        stateLiveData.addSource(mAuraSpeechManager.state) {
            onStateUpdated(it)
        }

        // Registering here is what makes onMessage, onError and onClosed get called.
        mAuraManager.setListener(this)

        AnalyticsTracker.trackSimpleEvent(get(), PlayerEventType.BROWSE_AURA_OPEN)

        val token = GvpConfigManager.getAuraApiKey()

        // A null value counts the same as an empty one, so either missing setting skips loading
        // the user.
        if (token.isNullOrEmpty() || GvpConfigManager.getAuraTokenUrl().isNullOrEmpty()) {
            postState(ViewEvent.DownloadRequest(DownloadAction.Start))
        } else {
            requestUser()
        }
    }

    private fun requestUser() {
        val userRepository:UserRepository = get()
        // Both callbacks go on to requestAuraAnswer, so a failed user fetch still reaches the FTU
        // check.
        userRepository.getUser(object : UserCallback {
            override fun onGetUserFailure(exception: GvpException) {
                requestAuraAnswer()
            }

            override fun onGetUserSuccess(user: User?) {
                user?.let {
                    auraId = it.auraId
                    firstName = it.firstName
                }
                requestAuraAnswer()
            }
        })
    }

    /**
     * Setting Empty before refreshState makes the account refresh send the default text request,
     * and makes onClosed ignore the close that may follow.
     */
    override fun onCleared() {
        super.onCleared()
        mAuraSpeechManager.stop()

        AnalyticsTracker.trackSimpleEvent(get(), PlayerEventType.BROWSE_AURA_CLOSE)

        currentState = RequestState.Empty
        refreshState()
    }

    /**
     * The result of the account use case is used only when it is AccountData; any other ViewEvent
     * is dropped. currentState is read when the coroutine runs, so it reflects the latest
     * handleState or onCleared.
     */
    private fun refreshState() {
        launch {
            val updateState = auraUserDataUseCase.invoke()
            when (updateState) {
                is ViewEvent.AccountData -> {
                    userRights = updateState.rights
                    if (currentState is RequestState.Response) {
                        val ui = currentState as RequestState.Response
                        // A Response whose result is null is sent as an empty string, with the
                        // request type kept from the Response.
                        sendRequest(ui.result ?: "", ui.input, updateState.user, updateState.subscriptions,
                            updateState.rights)
                    } else {
                        // Only Response and Empty send anything. Every other state sends nothing
                        // after the account refresh.
                        if (currentState is RequestState.Empty) {
                            sendDefaultRequest(updateState.user, updateState.subscriptions,
                                updateState.rights)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Sends a TEXT request with an empty screen and no message text argument. Subscriptions become
     * ids with a "SUB" prefix, so id 42 gives "SUB42", and rights become their catalogItemPid
     * strings.
     */
    private fun sendDefaultRequest(user: User?, subscriptions: List<Subscription>,
                                   rights: List<UserRight>) {
        mAuraManager.sendMessage(
            request = mAuraRequestDeviceManager.buildRequest(
                UIAuraRequestType.TEXT,
                UIScreen("", emptyList()),
                ModalityType.TEXT,
                user,
                subscriptions.map{"SUB" + it.id.toString()},
                rights.map{it.catalogItemPid.toString()},
                emptyList()
            )
        )
    }

    private  fun requestAuraAnswer() {
        launch {
            // The FTU source turns the auraId into a ViewEvent. For example, a Greeting result
            // starts AuraManager with the names carried by the event.
            onStateUpdated(isAuraFTUCompleted.setValue(auraId))
        }
    }

    /**
     * The modality follows the request type. TEXT gives TEXT and AUDIO gives AUDIO; any other
     * type, for example a form request, gives FORM.
     */
    private fun sendRequest(
        result: String, type: UIAuraRequestType, user: User?,
        subscriptions: List<Subscription>, rights: List<UserRight>
    ) {
        mAuraManager.sendMessage(
            result,
            request = mAuraRequestDeviceManager.buildRequest(
                type = type,
                screen = UIScreen("", emptyList()),
                modality = when (type) {
                    UIAuraRequestType.TEXT ->   ModalityType.TEXT
                    UIAuraRequestType.AUDIO ->   ModalityType.AUDIO
                    else ->  ModalityType.FORM
                },
                user, subscriptions.map{"SUB" + it.id.toString()},
                rights.map{it.catalogItemPid.toString()},
                emptyList()
            )
        )
    }

    /**
     * Only a Response acts here; every other RequestState is ignored. currentState must be
     * assigned before refreshState, which reads it. The Success event is posted directly rather
     * than through onStateUpdated, so it does not come back into this method.
     */
    fun handleState(result: RequestState) {
        if (result is RequestState.Response) {
            mAuraSpeechManager.stop()
            postState(ViewEvent.TypeRequest(RequestState.Success(result.result)))

            currentState = result
            refreshState()
        }
    }

    /**
     * The event is posted before its side effects, so observers see it even for the cases that do
     * nothing more.
     */
    private fun onStateUpdated(viewEvent: ViewEvent) {
        postState(viewEvent)

        when (viewEvent) {
            is ViewEvent.Greeting -> {
                // Greeting uses the names carried by the event, while Home uses the fields filled
                // by requestUser.
                forwardRequest(viewEvent.firstName, viewEvent.auraId)
                setSpeechActive(true)
            }
            ViewEvent.Home -> {
                forwardRequest(firstName, auraId)
                setSpeechActive(false)
            }
            is ViewEvent.DownloadRequest -> {
                mAuraSpeechManager.stop()
            }
            is ViewEvent.TypeRequest -> {
                handleState(viewEvent.type)
            }
            else -> {}
        }
    }

    private fun forwardRequest(firstName: String?, auraId: String?) {
        mAuraManager.init(firstName ?: "", auraId ?: "")
    }

    /**
     * true posts Dismiss and false posts Confirm; Greeting passes true and Home passes false.
     */
    private fun setSpeechActive(enabled: Boolean) {
        if (enabled) {
            postState(ViewEvent.AuraRequest(AuraAction.Dismiss))
        } else {
            postState(ViewEvent.AuraRequest(AuraAction.Confirm))
        }
    }

    /**
     * Reads the last delivered value, so an event posted just before may not be visible yet. A
     * TypeRequest whose state is Pending stops speech and posts Confirm. Any non-TypeRequest
     * starts speech. A TypeRequest in any other state does nothing.
     */
    fun handleSpeechToggle() {
        val state = state.value
        val speech = mAuraSpeechManager

        if ((state is ViewEvent.TypeRequest) && (state.type is RequestState.Pending)) {
            speech.stop()
            postState(ViewEvent.AuraRequest(AuraAction.Confirm))
        } else {
            if (state !is ViewEvent.TypeRequest) {
                speech.start()
            }

        }
    }

    fun onClosedFlag() {
        postState(ViewEvent.Close)
    }

    override fun onClosed(code: Int) {
        // The isInitialized check avoids reading currentState before any assignment. In the code
        // shown, Empty is only set by onCleared.
        if ((::currentState.isInitialized && currentState is RequestState.Empty) || (code == com.melvero.mca.aura.utils.HttpStatusCodes.ignoredCode())) {
            return
        }

        // Any close not filtered above tells the view to stop the download.
        postState(ViewEvent.DownloadRequest(DownloadAction.Stop))
    }

    override fun onMessage(answer: String?, attachments: List<Attachment>, listening: Boolean) {
        val viewState = state.value
        // Messages that arrive while the view is not in a TypeRequest are dropped.
        if (viewState !is ViewEvent.TypeRequest) {
            return
        }

        // currentState holds a RESULT set by handleState once a request was typed. For any other
        // state the request text is null.
        val response = if (::currentState.isInitialized) currentState as? RequestState.Response else null
        val requestText = response?.result

        // Only the first attachment is looked at. When its content is not AuraCustomData, no
        // MessageExchange is posted for this message at all, not even the answer text.
        val attachment = attachments.firstOrNull()
        if (attachment != null) {
            val content = attachment.content
            // Attachments with any other kind of content are ignored
            if (content is AuraCustomData) {
                postState(ViewEvent.MessageExchange(requestText, answer, content,
                    userRights, listening))
            }
        }
        else {
            postState(ViewEvent.MessageExchange(requestText, answer, null,
                userRights, listening))
        }
    }

    /**
     * Errors matter only while a TypeRequest is shown and the code is not the ignored one. Either
     * restart code posts Start, and every other code posts Retry.
     */
    override fun onError(text: String, code:Int) {
        val viewState = state.value

        if ((viewState is ViewEvent.TypeRequest) &&
            (code != com.melvero.mca.aura.utils.HttpStatusCodes.ignoredCode())) {
            if ((code == com.melvero.mca.aura.utils.HttpStatusCodes.restartCode()) || (code == com.melvero.mca.aura.utils.HttpStatusCodes.alternateRestartCode())) {
                postState(ViewEvent.DownloadRequest(DownloadAction.Start))
            } else {
                postState(ViewEvent.DownloadRequest(DownloadAction.Retry))
            }
        }
    }

    /**
     * postValue can be called from background threads. The value reaches observers later on the
     * main thread, and if several are posted before then, only the last one is delivered.
     */
    fun postState(viewEvent: ViewEvent) {
        stateLiveData.postValue(viewEvent)
    }

    /**
     * Back is posted before playback starts. The breadcrumb for this play has no position.
     */
    fun playAura(auraContent: ContentItem, content: MediaType, catalogId: String?, uxReference: String?) {
        postState(ViewEvent.Back)
        PlayerActions.playContent(auraContent, content,
            createAnalyticsEvent(PlayerEventType.BROWSE_DETAIL_PLAY_AURA, catalogId, uxReference, null))
    }

    fun playLiveSchedule(
        liveSchedule: LiveSchedule,
        catalogId: String?,
        uxReference: String?,
        position: Int? = null
    ) {
        // When no position is given, it is taken from the current event: the position of an
        // ItemClicked or ItemSelected, otherwise -1.
        val index = position ?: getStateIndex(state.value)
        postState(ViewEvent.Back)
        ContentActions.postLiveSchedule(liveSchedule,
            createAnalyticsEvent(PlayerEventType.BROWSE_DETAIL_AURA, catalogId, uxReference, index))
    }

    fun playVoDItem(movie: VoDItem, catalogId: String?, uxReference: String?, position: Int? = null) {
        val index = position ?: getStateIndex(state.value)
        postState(ViewEvent.Back)
        ContentActions.showVodItem(movie,
            createAnalyticsEvent(PlayerEventType.BROWSE_DETAIL_AURA, catalogId,uxReference, index))
    }

    /**
     * Back is posted even when the channel is null, in which case nothing is played. The position
     * defaults to -1 rather than being taken from the state.
     */
    fun playLiveChannel(
        channel: LiveChannel?,
        schedule: LiveSchedule?,
        catalogId: String?,
        uxReference: String?,
        position: Int = -1
    ) {
        postState(ViewEvent.Back)
        if (channel != null) {
            val breadcrumb = createAnalyticsEvent(PlayerEventType.BROWSE_LIVEDETAIL_PLAY_AURA,
                catalogId, uxReference, position)
            launch {
                playLiveUseCase.playLive(
                    LivePlayableItemBuilder()
                        .setLiveChannel(channel)
                        .setLiveSchedule(schedule)
                        .setBreadcrumb(breadcrumb)
                        .build(channel.id)
                )
            }
        }
    }

    /**
     * Null arguments are skipped, and the event type is always set. For example, catalogId "c1",
     * uxReference null and position 3 give a breadcrumb with track id c1 and position 3 but no UX
     * reference.
     */
    fun createAnalyticsEvent(
        eventType: PlayerEventType,
        catalogId: String?,
        uxReference: String?,
        position: Int?
    ): Breadcrumb {
        val builder = Breadcrumb.Builder()
            .apply {
                if (catalogId != null) {
                    withTrackId(catalogId)
                }
                if (uxReference != null) {
                    withUxReference(uxReference)
                }
                if (position != null) {
                    withPosition(position)
                }
                withEventType(eventType)

            }
        return builder.breadcrumb
    }

    /**
     * The catchup id is fetched in the coroutine, and the flows that need a Context run on
     * Dispatchers.Main.
     */
    fun playCatalogItem(catalogItem: ItaasGenericCatalogItem) {
        postState(ViewEvent.Back)
        launch {
            val catchupId = auraExternalCatchupUseCase.getCatchupId(catalogItem)

            withContext(Dispatchers.Main) {
                val context: Context = get()
                // For Amazon content the catchup id is handed over as fetched, even when it is
                // null or empty.
                if (AmazonDelegate.isAmazonContent(catalogItem)) {
                    AmazonDelegate.showAmazonFlow(context, catchupId, false)
                } else {
                    val link = VoDLinks.buildDetailsUrl(catalogItem)
                    // A non-empty catchup id is shown in place of the details URL. For example, an
                    // id of "" falls back to the link built from the item.
                    val message = if (!catchupId.isNullOrEmpty()) {
                        catchupId
                    } else {
                        link
                    }
                    BaseActions.showMessage(message)

                    AnalyticsTracker.trackCatchupPlay(context, catalogItem)
                }
            }
        }
    }

    /**
     * A PlainEpisode plays its handle as a MOVIE. A TitledEpisode sends non-Amazon items to
     * playCatalogItem and Amazon items to playVoDItem. Any other result opens the item as a VoD
     * item with the given position.
     */
    fun openCatalogItem(catalogItem: ItaasGenericCatalogItem, position: Int) {
        launch {
            val detail = movieUseCase.fetchCatalogItem(catalogItem)
            if (detail is PlainEpisode) {
                playAura(detail.handle, MediaType.MOVIE, catalogItem.trackID, catalogItem.uxReference)
            } else if (detail is TitledEpisode) {
                // Without detail data, non-Amazon items fall back to the external catchup flow
                if (!AmazonDelegate.isAmazonContent(catalogItem)) {
                    playCatalogItem(catalogItem)
                } else {
                    playVoDItem(catalogItem, catalogItem.trackID, catalogItem.uxReference, position)
                }
            } else {
                playVoDItem(catalogItem, catalogItem.trackID, catalogItem.uxReference, position)
            }
        }
    }

    /**
     * Calls the same use case as retryAuthentication, and its result goes through onStateUpdated.
     */
    fun authenticate() {
        launch {
            onStateUpdated(auraAuthenticationUseCase.invoke())
        }
    }

    fun retryAuthentication() {
        launch {
            onStateUpdated(auraAuthenticationUseCase.invoke())
        }
    }

    /**
     * Unlike the other two authentication entry points, this one calls authenticate on the use
     * case instead of invoking it.
     */
    fun refreshAuthentication() {
        launch {
            onStateUpdated(auraAuthenticationUseCase.authenticate())
        }
    }

    /**
     * The event returned after the FTU is marked complete, for example Home, drives the same
     * handling as any other event.
     */
    fun completeFtu() {
        launch {
            onStateUpdated(setAuraFTUCompleted.invoke())
        }
    }

    companion object {
        private val TAG = AuraViewModel::class.java.simpleName

        /**
         * Only ItemClicked and ItemSelected carry a position; any other event, or null, gives -1.
         */
        fun getStateIndex(event: ViewEvent?) = when (event) {
            is ViewEvent.ItemClicked -> event.position
            is ViewEvent.ItemSelected -> event.position
            else -> -1
        }
    }
}
