/*
 * Translates states from four injected login use cases into LoginDialogState values held in a
 * private MutableLiveData and exposed through liveState. Observers built in init pass each
 * non-null use-case state to a companion handler together with this view model, and the handler's
 * when picks the matching dialog state, often through a private show helper. Init emits Idle,
 * sends a start event, may emit OpenUrls, and then attaches only the login observer; onCleared
 * detaches all four observers and sets the state to null. lastError and pendingMessage carry text
 * from an ExternalAuthState to later emissions.
 */
package com.melvero.mca.go.login.startup

import com.melvero.mca.go.utils.livedata.LiveDataUtils
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.login.auth.DialogState
import com.melvero.mca.go.login.auth.AutoLoginSource
import com.melvero.mca.go.login.auth.InitializationState
import com.melvero.mca.go.login.auth.LoginStateSource
import com.melvero.mca.go.login.auth.LoginState2
import com.melvero.mca.go.login.auth.LoginState
import com.melvero.mca.go.login.auth.LoginContract
import com.melvero.mca.go.login.auth.DialogStateSource
import com.melvero.mca.go.analytics5.SwrveChannel as EventTracker
import com.melvero.mca.go.analytics.events2.SwrveEvent as TrackingEvent
import com.melvero.mca.go.analytics.events2.SwrveEventType as TrackingEventType
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * ViewModel of the login screen which maps the states of the login use cases to [LoginDialogState] values.
 */
class LoginViewModel(isPictureLoaded: Boolean) : ViewModel(), KoinComponent {

    val login: LoginContract by inject()
    val recoverPassword: DialogStateSource by inject()
    val initiation: LoginStateSource by inject()
    val inAppRegister: AutoLoginSource by inject()

    /**
     * Nullable so that onCleared can reset it to null; every setValue here must run on the main
     * thread, as LiveData requires.
     */
    private val state = MutableLiveData<LoginDialogState?>()
    val liveState = LiveDataUtils.toSingleEventLiveData(state)
    /**
     * ExternalAuthState emits ErrorWithUsername only while this is non-null, and its value becomes
     * the username argument.
     */
    var pendingMessage: String? = null
    var pictureLoaded: Boolean = false
    /**
     * Filled from ExternalAuthState.message and later turned into an OpenUrl state by
     * showLastError.
     */
    private var lastError: String? = null

    private var loginConfigObserver: Observer<LoginState2>? = null
    var recoverPasswordObserver: Observer<DialogState>? = null
    var initialisationObserver: Observer<InitializationState>? = null
    var inAppRegisterObserver: Observer<LoginState>? = null

    init {
        // Create the observers which forward the use case states to the handlers.
        loginConfigObserver = Observer<LoginState2> {
            // Each observer captures this view model, so it must be removed in onCleared to stop a
            // cleared instance from receiving states.
            it?.let { handleLoginState2(this, it) }
        }
        recoverPasswordObserver = Observer<DialogState> {
            it?.let { handleRecoverPasswordState(this, it) }
        }
        initialisationObserver = Observer<InitializationState> {
            it?.let { handleInitialisationState(this, it) }
        }
        inAppRegisterObserver = Observer<LoginState> {
            it?.let { handleInAppRegisterState(this, it) }
        }

        // Show the initial login state.
        showInitial()

        EventTracker.sendEvent(TrackingEvent(TrackingEventType.LOGIN_SCREEN_START))

        // Open the configured URLs when the pictures are loaded and the feature is enabled.
        if (isPictureLoaded && GvpConfigManager.isExternalLandingPageEnabled()) {
            // A null client or an empty list leaves the state at Idle, because isNullOrEmpty
            // covers both cases.
            val accountUrls = GvpConfigManager.getClient()?.getLandingPageUrls()
            if (!accountUrls.isNullOrEmpty()) {
                // Emitted after showInitial, so OpenUrls replaces Idle as the current value.
                state.setValue(LoginDialogState.OpenUrls(accountUrls))
            }
        }

        // Runs last so the observer exists and the initial states are set before login states
        // arrive; the other three observers are not attached here.
        loginConfigObserver?.let { LiveDataUtils.observeForeverFresh(login.state, it) }
    }

    override fun onCleared() {
        super.onCleared()

        // Detach and clear the observers of the use cases.
        loginConfigObserver?.let { login.state.removeObserver(it) }
        // Clearing the references drops the lambdas that hold this view model.
        loginConfigObserver = null
        recoverPasswordObserver?.let { recoverPassword.state.removeObserver(it) }
        recoverPasswordObserver = null
        initialisationObserver?.let { initiation.state.removeObserver(it) }
        initialisationObserver = null
        inAppRegisterObserver?.let { inAppRegister.getState().removeObserver(it) }
        inAppRegisterObserver = null

        // Leave LiveData state as a null.
        state.value = null
    }

    fun showLastError() {
        // Does nothing until an ExternalAuthState has stored a message.
        lastError?.let { state.setValue(LoginDialogState.OpenUrl(it)) }
    }

    fun showDismiss() {
        state.setValue(LoginDialogState.Close)
    }

    private fun showInitial() {
        state.setValue(LoginDialogState.Idle)
    }

    private fun showPicturesState(loaded: Boolean) {
        // A true flag emits Back and a false flag emits Navigate, for both login and
        // initialisation panic-mode states.
        state.setValue(if (loaded) LoginDialogState.Back else LoginDialogState.Navigate)
    }

    private fun showLoading() {
        state.setValue(LoginDialogState.Finish)
    }

    private fun showDone() {
        state.setValue(LoginDialogState.Reset)
    }

    private fun showError(@StringRes title: Int, message: String) {
        state.setValue(LoginDialogState.ConfirmDialog(title, message))
    }

    /**
     * The initialisation handler passes true for clearSession and the in-app register handler
     * passes false.
     */
    private fun showErrorWithRetry(@StringRes title: Int, message: String, clearSession: Boolean) {
        state.setValue(LoginDialogState.ConfirmDialog(title, message, clearSession))
    }

    /**
     * On error it emits Retry; when a session is ready it first runs clearSession, then installs
     * the session in GVPClient and emits Dismiss.
     */
    private class LoginClientCallback(
        private val viewModel: LoginViewModel,
    ) : GvpSessionListener {

        override fun onSessionError(exception: GvpException) {
            viewModel.state.setValue(LoginDialogState.Retry)
        }

        override fun onSessionReady(gvpSession: GvpSession) {
            clearSession()
            GVPClient.setSession(gvpSession)
            viewModel.state.setValue(LoginDialogState.Dismiss)
        }
    }

    companion object {

        private val TAG = LoginViewModel::class.java.simpleName

        @JvmStatic
        fun clearSession() {
            AnalyticsTracker.trackAnonymousLogin()
        }

        /**
         * Function which is used to convert the state machine state of the Login Configuration state Class into UI class.
         * */
        @JvmStatic
        fun handleLoginState2(viewModel: LoginViewModel, state: LoginState2) {
            // An ErrorTextState with a null message becomes PlainError with an empty string, so
            // the UI never receives null text.
            when (state) {
                is LoginState2.ErrorDialogState -> viewModel.showError(state.titleRes, state.message)
                is LoginState2.ExternalAuthState -> {
                    val title = state.titleRes
                    val message = state.messageRes

                    // Stored before the pendingMessage check, so showLastError works even when no
                    // dialog is emitted here.
                    viewModel.lastError = state.message

                    if (viewModel.pendingMessage != null) {
                        // For example, with pendingMessage "user1" this emits
                        // ErrorWithUsername(titleRes, messageRes, "user1"); with null it emits
                        // nothing.
                        viewModel.pendingMessage?.let { viewModel.state.setValue(LoginDialogState.ErrorWithUsername(title, message, it)) }
                    }
                }
                is LoginState2.MessageState -> viewModel.state.setValue(LoginDialogState.ErrorMessage(state.message))
                is LoginState2.PanicModeState -> viewModel.showPicturesState(state.panicMode)
                is LoginState2.ErrorTextState -> viewModel.state.setValue(LoginDialogState.PlainError(state.message ?: ""))
                is LoginState2.SuccessState -> viewModel.showLoading()
                is LoginState2.GeoblockedState -> viewModel.showDone()
            }
        }

        /**
         * Function which is used to convert the state machine state of the Recover Password state Class into UI class.
         * */
        @JvmStatic
        fun handleRecoverPasswordState(viewModel: LoginViewModel, state: DialogState) {
            when (state) {
                is DialogState.ResourceDialog -> viewModel.state.setValue(LoginDialogState.WarningDialog(state.titleRes, state.messageRes))
                is DialogState.MessageDialog -> viewModel.showError(state.titleRes, state.message)
            }
        }

        /**
         * Function which is used to convert the state machine state of the Initialisation global state Class into UI class.
         * */
        @JvmStatic
        fun handleInitialisationState(viewModel: LoginViewModel, state: InitializationState) {
            // ReadyState returns the screen to Idle, and an error asks for a retry that clears the
            // session.
            when (state) {
                is InitializationState.ErrorState2 -> viewModel.showErrorWithRetry(state.titleRes, state.message, true)
                is InitializationState.ReadyState -> viewModel.showInitial()
                is InitializationState.PanicModeState -> viewModel.showPicturesState(state.isPanicMode)
                is InitializationState.ConnectedState -> viewModel.showLoading()
                is InitializationState.OfflineState -> viewModel.showDone()
            }
        }

        /**
         * Function which is used to convert the state machine state of the in-App Register state Class into UI class.
         * */
        @JvmStatic
        fun handleInAppRegisterState(viewModel: LoginViewModel, state: LoginState) {
            // AutoLoginState forwards its type and url unchanged inside WebActionWithUrl.
            when (state) {
                is LoginState.ErrorState2 -> viewModel.showErrorWithRetry(state.titleRes, state.message, false)
                is LoginState.AutoLoginState -> viewModel.state.setValue(LoginDialogState.WebActionWithUrl(state.type, state.url))
            }
        }
    }
}
