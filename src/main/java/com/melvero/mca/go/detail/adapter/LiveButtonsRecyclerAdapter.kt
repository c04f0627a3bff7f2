/*
 * Builds the row of action buttons on a live program's detail screen and binds them to a
 * RecyclerView. setSchedule clears the list and picks buttons from the channel mode, the recording
 * status, the subscriptions and the program's airing state. For a program on now, it first waits
 * for a restart-availability callback and then a play-authorization callback before adding
 * PLAY_LIVE, RESTART, REC and SHARE. Every change ends in dispatchUpdate, which refreshes the list
 * and reports the button count to a weakly held listener. A generation counter, shared by
 * setSchedule and the callbacks, drops results that belong to an earlier schedule.
 */
package com.melvero.mca.go.detail.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.google.android.flexbox.FlexboxLayoutManager
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.ConfigFeature
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout
import com.melvero.mca.go.h.listeners.LifecycleCallback
import com.melvero.mca.go.h.listeners.ScheduleCallback
import com.melvero.mca.go.h.listeners.UpdateListener
import com.melvero.mca.go.recording.RecordingStatus
import com.melvero.mca.go.di2.AppModule2.namedPlayLiveBlackout
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.usecases.IsAdvanceTVServiceEnabledUseCase
import com.melvero.mca.go.liveplayback.LiveChannelSource
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.playback.isBlackoutError
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription
import com.melvero.mca.gvpclient.model.type.MediaType
import java.lang.ref.WeakReference
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Button clicks are forwarded to callbacks, and schedule state (whether it is playable, and
 * whether it is on the paired TV or blacked out) goes to liveActions.
 */
class LiveButtonsRecyclerAdapter(context: Context, private val callbacks: LifecycleCallback, private val liveActions: ScheduleCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    /**
     * The inflater uses the context that was passed in, while the field below keeps only the
     * application context, which is used for string lookups.
     */
    private val inflater = LayoutInflater.from(context)
    private val context: Context = context.applicationContext

    /**
     * The ordered list of buttons. Position 0 may become the primary button, and
     * checkPlayAuthorization inserts buttons at indexes 0 and 1.
     */
    private val actions: MutableList<ButtonType>

    /**
     * Held weakly so the adapter does not keep the listener alive. A collected listener simply
     * gets no onUpdate.
     */
    private var listenerRef: WeakReference<UpdateListener?>? = null
    /**
     * Set during binding of the REC row and cleared by setSchedule, so updatePvrInfo can repaint
     * just this view.
     */
    var recButton: ButtonLayout? = null
    private var subscriptionButton: ButtonLayout? = null
    private var subscriptions: List<ItaasSubscription>? = null

    private var pvrStatus: RecordingStatus? = null

    // Incremented by setSchedule so results for an earlier schedule can be told apart.
    private var scheduleGeneration = 0

    /**
     * Applied as right and top margins by applyMargins, only when flexboxEnabled is true
     * (tablets).
     */
    private val buttonMargin = context.resources.getDimensionPixelOffset(R.dimen.padding_button_detail)
    private val flexboxEnabled = DeviceUtils.isTablet(context)

    /**
     * Koin inject returns a Lazy, so each dependency below is resolved on first use, not at
     * construction.
     */
    private val pairingLazy = inject<Send2TVPairing>()
    private val mSend2TVPairing: Send2TVPairing by pairingLazy

    private val playLazy = inject<Send2TVPlay>()
    private val mSend2TVPlay: Send2TVPlay by playLazy

    private val advanceTvLazy = inject<IsAdvanceTVServiceEnabledUseCase>()
    private val mIsAdvanceTVServiceEnabledUseCase: IsAdvanceTVServiceEnabledUseCase by advanceTvLazy

    /**
     * The named qualifier selects which LiveChannelSource binding performs the play-authorization
     * and blackout check.
     */
    private val authLazy = inject<LiveChannelSource>(namedPlayLiveBlackout)
    private val liveUseCase: LiveChannelSource by authLazy

    init {
        actions = ArrayList()
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 is returned only for SUBSCRIPTION rows (see getItemViewType). Both layouts
        // are expected to contain detail_button_layout.
        if (viewType == 1) {
            val view = inflater.inflate(R.layout.item_detail_subscription_button, null, false)
            return SubscriptionViewHolder(view)
        }
        val view = inflater.inflate(R.layout.item_detail_button, null, false)

        return ButtonViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return if (actions[position] === ButtonType.SUBSCRIPTION) {
            1
        } else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // SubscriptionViewHolder extends ButtonViewHolder, so both branches reach the same
        // bindButton.
        if (holder is SubscriptionViewHolder) {
            bindButton(holder, position)
        } else if (holder is ButtonViewHolder) {
            bindButton(holder, position)
        }
    }

    private fun bindButton(holder: ButtonViewHolder, position: Int) {
        val action = actions[position]

        val buttonLayout = holder.button
        when (action) {
            LiveButtonsRecyclerAdapter.ButtonType.RESTART -> {
                // While a Send2TV pairing is connected, the label switches to the cast variant.
                // The same rule applies to both play buttons below.
                buttonLayout.setText(if (mSend2TVPairing.isConnected())
                    R.string.restart_in_cc
                else
                    R.string.restart)
                buttonLayout.setOnClickListener { callbacks.onLogoutClicked() }
            }
            LiveButtonsRecyclerAdapter.ButtonType.PLAY_LIVE -> {
                buttonLayout.setTextAndImageResource(if (mSend2TVPairing.isConnected())
                    R.string.play_live_in_cc
                else
                    R.string.play_live, R.drawable.ic_detail_play)
                buttonLayout.setOnClickListener { callbacks.onPlayButtonClicked() }
            }
            LiveButtonsRecyclerAdapter.ButtonType.PLAY_CHANNEL -> {
                buttonLayout.setTextAndImageResource(if (mSend2TVPairing.isConnected())
                    R.string.play_channel_in_cc
                else
                    R.string.play_channel, R.drawable.ic_detail_play)
                buttonLayout.setOnClickListener { callbacks.onPlayButtonClicked() }
            }
            LiveButtonsRecyclerAdapter.ButtonType.REC -> {
                buttonLayout.setOnClickListener { callbacks.onRecButtonClicked() }
                // Stores the bound view so that later status changes can repaint it without a full
                // list refresh.
                recButton = buttonLayout
                bindRecButton()
            }
            LiveButtonsRecyclerAdapter.ButtonType.SHARE -> {
                buttonLayout.setTextAndImageResource(R.string.share, R.drawable.ic_share_white_24dp)
                buttonLayout.setOnClickListener { callbacks.onShareClicked() }
            }
            LiveButtonsRecyclerAdapter.ButtonType.SUBSCRIPTION -> {
                subscriptionButton = buttonLayout
                bindSubscription()
                subscriptionButton!!.setOnClickListener { callbacks.onFinish() }
            }
            // All cases are treated
        }
        // Only PLAY_LIVE or SUBSCRIPTION in the first slot becomes primary. For example, the list
        // [PLAY_LIVE, RESTART, REC, SHARE] highlights only PLAY_LIVE. Recycled holders must have
        // the flag reset explicitly, which the else branch does.
        if (position == 0 && LiveButtonsRecyclerAdapter.ButtonType.isPrimaryAction(action)) {
            buttonLayout.isPrimaryButton = true
        } else {
            buttonLayout.isPrimaryButton = false
        }

        // Re-enabled on every bind, because the holder may be recycled from another row.
        buttonLayout.isEnabled = true

        applyMargins(holder.button)
    }

    private fun bindSubscription() {

        // With no subscriptions, the button is hidden. With exactly one, the text names it, as in
        // subscribe_to with that title. With two or more, the generic subscribe text is used.
        if (subscriptions == null || subscriptions!!.isEmpty()) {
            if (subscriptionButton != null) {
                ViewUtils.hide(subscriptionButton!!)
            }
        } else if (subscriptions != null && subscriptions!!.size == 1) {
            val title = subscriptions!![0].title
            val text = context.getString(R.string.subscribe_to, title)
            if (subscriptionButton != null) {
                subscriptionButton!!.setTextAndImageResource(text, 0)
            }
        } else {
            if (subscriptionButton != null) {
                subscriptionButton!!.setTextAndImageResource(R.string.subscribe, 0)
            }
        }
    }

    override fun getItemCount(): Int {
        return actions.size
    }

    /**
     * Actualiza el estado de grabación: repinta el botón de rec si está visible o, si el estado
     * es conocido, todos los botones
     */
    fun updatePvrInfo(status: RecordingStatus?) {
        pvrStatus = status

        // When the REC view is on screen, only it is repainted. Otherwise, a known status triggers
        // a full rebind. This does not recompute the button list, so REC appears only if
        // setSchedule already added it.
        if (recButton != null && recButton!!.visibility == View.VISIBLE) {
            bindRecButton()
        } else if (pvrStatus != RecordingStatus.UNKNOWN) {
            dispatchUpdate()
        }
    }

    /**
     * Pinta el botón de rec en función del estado de grabación, fijando antes su ancho medido
     */
    private fun bindRecButton() {
        val button = recButton
        if (button != null) {
            // Pins the width to the current measured width before the text changes.
            val measuredWidth = button.measuredWidth
            if (measuredWidth >= 0 && button.layoutParams != null) {
                val layoutParams = button.layoutParams
                if (layoutParams != null) {
                    button.layoutParams!!.width = measuredWidth
                }
            }
            // Statuses other than the four listed leave the button in its reset state. The button
            // is shown in every case.
            button.reset()
            when (pvrStatus) {
                RecordingStatus.PENDING_CANCEL -> button.setText(R.string.detail_button_cancel_pending)
                RecordingStatus.CANCEL -> button.setText(R.string.detail_button_cancel)
                RecordingStatus.PENDING_REC -> button.setText(R.string.detail_button_rec_pending)
                RecordingStatus.REC -> button.setText(R.string.detail_button_rec)
                else -> {}
            }
            ViewUtils.show(button)
        }
    }

    /** Asigna un programa y su canal al adaptador y calcula los botones a mostrar  */
    fun setSchedule(data: LiveSchedule, channel: LiveChannel, subscriptions: List<ItaasSubscription>?,
                    pvrStatus: RecordingStatus?, listener: UpdateListener?) {
        // Clearing the list and bumping the generation together ensure that pending callbacks from
        // the previous schedule neither add to nor notify the new list.
        actions.clear()
        scheduleGeneration++
        recButton = null
        this.pvrStatus = pvrStatus
        // The listener is replaced on every call, even when it is null, so a previous listener
        // stops receiving updates.
        listenerRef = WeakReference(listener)
        // A channel without a mode is handled as a normal airing. REC is offered only for the REC
        // or CANCEL status, per isRecOrCancel.
        val mode = channel.mode ?: return addActionsForAiring(data, channel, isRecOrCancel(pvrStatus))
        when (mode) {
            // If the feature flag is off, NONE falls out of the when and reaches the airing path
            // at the end of the method.
            LiveChannel.LiveChannelMode.NONE ->
                // Con el filtro de mapas de canales activo, si el canal no es válido para el usuario
                // solo se puede compartir
                if (GvpConfigManager.isFeatureEnabled(ConfigFeature.CHANNEL_MAPS_FILTER)) {
                    // The channel is checked against the session's user channel map. A valid
                    // channel gets the normal airing buttons; any other channel gets only SHARE.
                    val session = GVPClient.getSession()
                    if (channel.isValidForUserChannelMap(session.userChannelMapId)) {
                        return addActionsForAiring(data, channel, isRecOrCancel(pvrStatus))
                    }
                    actions.add(ButtonType.SHARE)
                    dispatchUpdate()
                    return
                }

            LiveChannel.LiveChannelMode.NON_SUBSCRIBED -> {
                // SUBSCRIPTION is added only for a non-empty list, and only then is the field
                // updated for bindSubscription. The result is [SUBSCRIPTION, SHARE] or just
                // [SHARE].
                if (subscriptions != null && !subscriptions.isEmpty()) {
                    actions.add(ButtonType.SUBSCRIPTION)
                    this.subscriptions = subscriptions
                }
                actions.add(ButtonType.SHARE)
                dispatchUpdate()
                return
            }
            LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE -> {
                // A subscribed channel that cannot be played still gets REC (for the REC or CANCEL
                // status) and SHARE, never play buttons.
                if (isRecOrCancel(pvrStatus)) {
                    actions.add(ButtonType.REC)
                }
                actions.add(ButtonType.SHARE)
                dispatchUpdate()
                return
            }
            else -> return addActionsForAiring(data, channel, isRecOrCancel(pvrStatus))
        }
        // Reached only by the NONE mode when the channel-maps filter is disabled.
        return addActionsForAiring(data, channel, isRecOrCancel(pvrStatus))
    }

    /** Notifica al adapatador que ha habido una actualización en los botones  */
    private fun dispatchUpdate() {
        // Rebinds every row, which also re-evaluates the primary flag and the connected-state
        // labels.
        notifyDataSetChanged()

        val listenerRef = this.listenerRef
        if (listenerRef != null) {
            val listener = listenerRef.get()
            // Reports the new count, so a host can react to how many buttons exist, for example
            // when there are none.
            listener?.onUpdate(actions.size)
        }
    }

    private fun addActionsForAiring(data: LiveSchedule, channel: LiveChannel?, hasRec: Boolean) {
        // A null airing state, or any state other than the three handled, adds nothing and never
        // calls dispatchUpdate.
        val airiningState = LiveSchedule.getAiringState(data)
        if (airiningState != null) {
            when (airiningState) {
                LiveSchedule.LiveProgramAiringState.ON_NOW -> addOnNowActions(data, channel, hasRec)
                LiveSchedule.LiveProgramAiringState.UPCOMING -> addUpcomingActions(data, channel, hasRec)
                // A program that has just aired offers only sharing.
                LiveSchedule.LiveProgramAiringState.JUST_AIRED -> addShareAction()
                else -> {}
            }
        }
    }

    /** Prepara los botones para un programa en emisión */
    private fun addOnNowActions(data: LiveSchedule, channel: LiveChannel?, hasRec: Boolean) {
        // Captures the generation before the asynchronous restart check, so a late result for an
        // older schedule is ignored.
        val generation = scheduleGeneration
        mIsAdvanceTVServiceEnabledUseCase.setLiveChannel(channel!!).invoke { restart ->
            if (generation == scheduleGeneration) {
                handlePlaybackResult(data, channel, hasRec, restart)
            }
        }
    }

    private fun handlePlaybackResult(data: LiveSchedule, channel: LiveChannel?, hasRec: Boolean, restart: Boolean) {
        // Playback capability depends on the Send2TV device type. The first branch covers this
        // channel already playing on the paired device, which gets no play buttons.
        val isPlayback = channel?.isPlayback(mSend2TVPlay.deviceType) ?: false

        // check if present program is playing in cc
        if (mSend2TVPlay.isPlayingNow(data.channelId, MediaType.UNKNOWN)) {
            if (hasRec)
                actions.add(ButtonType.REC)
            actions.add(ButtonType.SHARE)
            dispatchUpdate()

            // The flags tell liveActions that the content is connected and playing now.
            liveActions.onScheduleLoaded(data, isPlayback, true, true)
        } else if (mSend2TVPairing.isConnected()) { // check connection to send play actions
            // Connected but not yet playing: only a playable channel goes through authorization.
            // Otherwise only REC and SHARE are shown.
            if (isPlayback) {
                // check play authorization
                checkPlayAuthorization(data, channel, restart, hasRec)
            } else {
                if (hasRec) {
                    actions.add(ButtonType.REC)
                }
                actions.add(ButtonType.SHARE)
                dispatchUpdate()
            }
            // Runs after checkPlayAuthorization returns, regardless of what its callback has done
            // by then.
            liveActions.onScheduleLoaded(data, isPlayback, true, false)
        } else {
            // not connected to play in CC
            checkPlayAuthorization(data, channel, restart, hasRec)
            // Not connected: authorization decides between the local play buttons and the blackout
            // buttons.
            liveActions.onScheduleLoaded(data, isPlayback, false, false)
        }
    }

    /** Prepara los botones para un programa próximo  */
    private fun addUpcomingActions(data: LiveSchedule, channel: LiveChannel?, hasRec: Boolean) {
        val isPlayback = channel?.isPlayback(mSend2TVPlay.deviceType) ?: false
        // Upcoming programs never get PLAY_LIVE or RESTART. PLAY_CHANNEL is added when not paired,
        // or when paired and the channel is playable.
        if (mSend2TVPlay.isPlayingNow(data.channelId, MediaType.UNKNOWN)) { // check if present program is playing in cc
            liveActions.onScheduleLoaded(data, isPlayback, true, true)
        } else if (mSend2TVPairing.isConnected()) { // check connection to send play actions
            if (isPlayback) {
                actions.add(ButtonType.PLAY_CHANNEL)
            }
            liveActions.onScheduleLoaded(data, isPlayback, true, false)
        } else { // not connected to play in CC
            actions.add(ButtonType.PLAY_CHANNEL)
            liveActions.onScheduleLoaded(data, isPlayback, false, false)
        }

        // REC and SHARE always follow any play button, so for example [PLAY_CHANNEL, REC, SHARE].
        if (hasRec) {
            actions.add(ButtonType.REC)
        }
        actions.add(ButtonType.SHARE)
        // Notificamos la actualización de los botones
        dispatchUpdate()
    }

    private fun addShareAction() {
        actions.add(ButtonType.SHARE)
        dispatchUpdate()
    }

    /** Comprueba si se tiene autorización para reproducir un canal en base a los datos de un programa  */
    private fun checkPlayAuthorization(data: LiveSchedule, channel: LiveChannel?, restart: Boolean, hasRec: Boolean) {
        // The generation check makes a stale authorization result leave the current list
        // untouched.
        val generation = scheduleGeneration
        liveUseCase.observeLiveInfo(data, channel) { playAuthorization ->
            if (generation != scheduleGeneration) {
                return@observeLiveInfo
            }
            // Under a blackout, play buttons are withheld and liveActions is told the schedule is
            // blacked out.
            if (playAuthorization?.isBlackoutError() == true) {
                if (hasRec) actions.add(ButtonType.REC)
                actions.add(ButtonType.SHARE)
                dispatchUpdate()

                liveActions.onScheduleChanged(data, true)
            } else {
                // Inserted at index 0 so PLAY_LIVE is first and is marked primary by bindButton.
                // RESTART goes at index 1, directly after it.
                actions.add(0, ButtonType.PLAY_LIVE)

                if (restart) {
                    actions.add(1, ButtonType.RESTART)
                }
                if (hasRec) {
                    actions.add(ButtonType.REC)
                }
                actions.add(ButtonType.SHARE)
                dispatchUpdate()

                liveActions.onScheduleChanged(data, false)
            }
        }
    }

    /**
     * Aplica márgenes a un view
     * @param v view a aplicar los márgenes
     */
    private fun applyMargins(v: View) {
        // El margen se aplica solo para dispositivos con flexbox
        if (flexboxEnabled) {
            // The existing params are cast to Flexbox params. When a view has none, wrap-content
            // params are created instead.
            var lp: FlexboxLayoutManager.LayoutParams? = null
            if (v.layoutParams != null) {
                lp = v.layoutParams as FlexboxLayoutManager.LayoutParams
            }

            if (lp == null) {
                lp = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            // Only the right and top margins are set, which spaces buttons that wrap onto several
            // rows.
            lp.rightMargin = buttonMargin
            lp.topMargin = buttonMargin

            v.layoutParams = lp
        }
    }

    /** posibles acciones de los botones  */
    enum class ButtonType {
        /**
         * The declaration order does not matter. Display order comes from the order in which
         * buttons are added.
         */
        SHARE, RESTART, REC, PLAY_CHANNEL, PLAY_LIVE, SUBSCRIPTION;

        companion object {
            /**
             * Decides which buttons may be highlighted when they sit in the first position.
             */
            fun isPrimaryAction(type: ButtonType): Boolean {
                return type == ButtonType.PLAY_LIVE || type == ButtonType.SUBSCRIPTION
            }
        }
    }

    /**
     * Open so that SubscriptionViewHolder can reuse the same button lookup with its own layout.
     */
    open class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: ButtonLayout

        init {
            button = itemView.findViewById(R.id.detail_button_layout)
        }
    }

    /**
     * A separate class only so that onBindViewHolder and view-type recycling can tell subscription
     * rows apart.
     */
    class SubscriptionViewHolder(view: View) : ButtonViewHolder(view)

    companion object {

        private val TAG = LiveButtonsRecyclerAdapter::class.java.simpleName

        /** comprueba si tengo que añadir el botón de REC  */
        private fun isRecOrCancel(status: RecordingStatus?): Boolean {
            // Pending statuses (PENDING_REC, PENDING_CANCEL) and null do not add a REC button when
            // the list is built.
            return status == RecordingStatus.REC || status == RecordingStatus.CANCEL
        }
    }

}
