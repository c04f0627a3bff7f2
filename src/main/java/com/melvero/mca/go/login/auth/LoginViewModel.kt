/*
 * Runs a username and password sign-in through GVPClient and reports each outcome to the UI as a
 * LoginState2 on a LiveData. login hands the credentials and sessionCallback to GVPClient. On
 * error, the callback records a failure analytics event and maps the error code to a dialog,
 * message, text or state, sometimes first letting sessionRepository try to build a session anyway.
 * On success, sessionRepository.manageSuccess can lead to onSessionReady, which fetches the user
 * through LoginSessionCallback. Every update uses postValue, so none of these callbacks needs to
 * run on the main thread.
 */
package com.melvero.mca.go.login.auth

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cl.movistarplay.R
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.analytics2.AppsFlyerTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.data.download.DownloadCallbacks
import com.melvero.mca.go.initialization.ManageInitialization
import com.melvero.mca.go.login.auth.LoginState2.ErrorDialogState
import com.melvero.mca.go.login.auth.LoginState2.ErrorTextState
import com.melvero.mca.go.login.auth.LoginState2.ExternalAuthState
import com.melvero.mca.go.login.auth.LoginState2.GeoblockedState
import com.melvero.mca.go.login.auth.LoginState2.MessageState
import com.melvero.mca.go.login.auth.LoginState2.PanicModeState
import com.melvero.mca.go.login.auth.LoginState2.SuccessState
import com.melvero.mca.go.analytics5.SwrveChannel
import com.melvero.mca.go.notifications.firebase.FirebaseTokenRegistrar
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.go.utils.livedata.LiveDataUtils
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.UserType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent
import org.koin.core.get

class LoginViewModel(private val sessionRepository: ManageInitialization) : LoginContract, KoinComponent {

    /**
     * Only this class writes login states; observers see them only through state.
     */
    private val mLoginState = MutableLiveData<LoginState2>()

    /**
     * Observers subscribe to this wrapper built by LiveDataUtils.toSingleEventLiveData, not to
     * mLoginState itself.
     */
    override val state: LiveData<LoginState2> = LiveDataUtils.toSingleEventLiveData(mLoginState)

    /**
     * Context is fetched from Koin on each call, and the outcome arrives later through
     * sessionCallback rather than as a return value.
     */
    override fun login(user: String, pass: String) {
        val context = get<Context>()
        GVPClient.signInAsUser(context, sessionCallback, user, pass)
    }

    /**
     * One listener is shared by all login attempts and forwards results to the private helpers
     * below.
     */
    private var sessionCallback: GvpSessionListener = object : GvpSessionListener {

        override fun onSessionError(exception: GvpException?) {
            // LOGIN_KO is tracked for every error, even for codes whose branch can still end in a
            // session, such as -100001 and 95.
            onLoginFailed(exception)

            // A null exception gives a null errorCode, which falls to the else branch and posts
            // the generic message. For -100001, the repository may still produce a session, which
            // is reported as success; otherwise a connection error dialog is posted.
            when (exception?.errorCode) {
                -100001 -> sessionRepository.manageNotNetwork({ session, isExternalAuth, downloadPercent ->
                    onLoginSucceeded(isExternalAuth, downloadPercent)
                }, { postConnectionError() })
                // Code 50 and codes -100002 and -100003 show an ErrorDialogState whose text comes
                // from resources rather than from the server.
                50 -> postErrorDialog(get<Context>().getString(R.string.login_error_dialog_max_devices_reached_message) ?: "")
                -100002, -100003 -> postErrorDialog(get<Context>().getString(R.string.dialog_connection_text) ?: "")
                -100000 -> showGenericError()
                // Code 9 shows the server message, or the generic error dialog when that message
                // is null or blank. Code 10 passes the message, possibly null, on as inline error
                // text.
                9 -> postMessageIfNotBlank(exception?.message)
                10 -> postErrorText(exception?.message)
                // Code 288 posts ExternalAuthState carrying the registration URL.
                288 -> postPanicState()
                // Code 95: if the repository still yields a session, offline mode is switched on
                // and GeoblockedState is posted; otherwise the geoblocking text is posted as a
                // MessageState.
                95 -> sessionRepository.manageGeoBlocking(
                        { _, isExternalAuth, downloadPercent ->
                            onPanicModeEntered(isExternalAuth, downloadPercent)
                        },
                        {
                            val message = get<Context>().getString(R.string.login_error_dialog_geoblocking_message) ?: ""
                            postMessage(message)
                        })
                else -> postUnknownError()
            }
        }

        // manageSuccess ends in one of three lambdas: the outer onSessionReady, which fetches the
        // user; onLoginSucceeded; or postUnknownError.
        override fun onSessionReady(session: GvpSession) {
            sessionRepository.manageSuccess(
                    session,
                    { newSession, isExternalAuth -> this@LoginViewModel.onSessionReady(newSession, isExternalAuth) },
                    { _, isExternalAuth, downloadPercent -> onLoginSucceeded(isExternalAuth, downloadPercent) },
                    { postUnknownError() }
            )
        }
    }

    // region State handling
    private fun onLoginSucceeded(isExternalAuth: Boolean, downloadPercent: Long?) {
        // Session side effects run before SuccessState is posted.
        updateSessionState(downloadPercent, isExternalAuth)
        mLoginState.postValue(SuccessState.Instance)
    }

    private fun postMessage(message: String) {
        mLoginState.postValue(MessageState(message))
    }

    private fun postErrorDialog(message: String) {
        mLoginState.postValue(ErrorDialogState(message))
    }

    private fun postGenericError() {
        val message = get<Context>().getString(R.string.generic_error_message) ?: ""
        postErrorDialog(message)
    }

    /**
     * Offline mode is set before GeoblockedState is posted, so GvpConfigManager already reports it
     * when observers react.
     */
    private fun onPanicModeEntered(isExternalAuth: Boolean, downloadPercent: Long?) {
        GvpConfigManager.setOfflineMode(true)
        updateSessionState(downloadPercent, isExternalAuth)
        mLoginState.postValue(GeoblockedState.Instance)
    }

    /**
     * Only external-auth logins start the network service and report progress; a null
     * downloadPercent skips the progress call. When isExternalAuth is false, nothing happens at
     * all.
     */
    private fun updateSessionState(downloadPercent: Long?, isExternalAuth: Boolean) {
        if (isExternalAuth) {
            val context = get<Context>()
            AppInitializer.startNetworkService(context)
            downloadPercent?.let { get<DownloadCallbacks>().onProgress(it) }
        }
    }

    /**
     * Uses the same text as postGenericError, but posts it as a MessageState instead of an
     * ErrorDialogState.
     */
    private fun postUnknownError() {
        val message = get<Context>().getString(R.string.generic_error_message) ?: ""
        postMessage(message)
    }

    private fun showGenericError() {
        postGenericError()
    }

    private fun postConnectionError() {
        val message = get<Context>().getString(R.string.dialog_connection_text) ?: ""
        postErrorDialog(message)
    }

    private fun postErrorText(message: String?) {
        mLoginState.postValue(ErrorTextState(message))
    }

    /**
     * Example: null or "  " leads to the generic error dialog, while "Wrong password" is posted as
     * a MessageState.
     */
    private fun postMessageIfNotBlank(message: String?) {
        if (!message.isNullOrBlank()) {
            postMessage(message)
        } else {
            postGenericError()
        }
    }

    private fun postPanicState() {
        // An empty string replaces a null registration URL.
        mLoginState.postValue(ExternalAuthState(GvpConfigManager.getUrlRegistration() ?: ""))
    }

    /**
     * Flushes analytics, tracks an authentication event, then hands a LoginSessionCallback to
     * UserRepository.removePreference; that callback finishes the login.
     */
    private fun onSessionReady(session: GvpSession, isExternalAuth: Boolean) {

        val context = get<Context>()
        AnalyticsTracker.clearPendingRequest()
        AnalyticsTracker.flushEvents(context)

        val configuration = session.gvpConfiguration
        // Without a gvpConfiguration, no authentication event is tracked.
        configuration?.apply {
            AnalyticsTracker.trackAuthenticationEvent(context, manufacturer, model, "Android ${Build.VERSION.RELEASE}", "Sample Streaming CL 8.1.4.7025.0")
        }
        val userRepository = get<UserRepository>()

        userRepository.removePreference(LoginSessionCallback(isExternalAuth))
    }
    // endregion

    inner class LoginSessionCallback(private val isExternalAuth: Boolean) : UserCallback {

        /**
         * A non-null user runs login analytics, resets the external-user flag, updates the
         * session, registers the Firebase token, posts the state and stores the user type, in that
         * order. A null user is treated like a failure.
         */
        override fun onGetUserSuccess(user: User?) {
            if (user != null) {
                onUserLoggedIn(user)

                AppPreferences.resetExternalUserFlag()

                updateSessionState(user.id, isExternalAuth)

                FirebaseTokenRegistrar.registerFirebaseToken()

                // On this path the final state is PanicModeState, carrying whether the panic
                // button is active, not SuccessState.
                mLoginState.postValue(PanicModeState(GvpConfigManager.isPanicButtonActivated()))

                storeUserType(user)
            } else {
                postUnknownError()
            }

        }

        /**
         * Every user lookup failure becomes the generic MessageState; the exception itself is not
         * used.
         */
        override fun onGetUserFailure(exception: GvpException) {
            postUnknownError()
        }
    }

    private fun onUserLoggedIn(user: User) {
        AppsFlyerTracker.setCustomerUser(user)

        SwrveChannel.loginUser(user)

        Analytics.getInstance().track(AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.LOGIN_OK)
                .setLoginUser(user)
                .setUser(user)
                .build())
    }

    private fun onLoginFailed(exception: GvpException?) {
        Analytics.getInstance().track(AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.LOGIN_KO)
                .setLoginError(exception)
                .build())
    }

    private fun storeUserType(user: User) {
        // A missing userType is stored as the int value of ANONYMOUS.
        AppPreferences.saveUserType(user.userType?.intValue ?: UserType.ANONYMOUS.intValue)
    }

    private companion object {
        private val TAG = LoginContract::class.java.simpleName
    }
}
