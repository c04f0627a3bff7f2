/*
 * Runs app start-up sign-in and reports its outcome as InitializationState values. refresh
 * prepares preferences, the spice service and localized strings, then signs in the trusted device
 * with sessionListener. The listener's success and error callbacks hand control to
 * ManageInitialization, whose callbacks save the remembered user and post a state to
 * stateLiveData. Observers read that state through state. Context and the other dependencies are
 * fetched from the global Koin container at each use, so Koin must be started before refresh runs.
 */
package com.melvero.mca.go.login.auth

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cl.movistarplay.R
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.analytics2.AppsFlyerTracker
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.services.PayTVSpiceService
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.data.download.DownloadCallbacks
import com.melvero.mca.go.i18n.I18nManager
import com.melvero.mca.go.initialization.ManageInitialization
import com.melvero.mca.go.notifications.firebase.FirebaseTokenRegistrar
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.utils.livedata.LiveDataUtils
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.UserType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext

class InitializationUsecaseImpl(private val appSession: ManageInitialization) : LoginStateSource,
    KoinComponent {

    companion object {
        /**
         * Tag for debug logging, taken from the interface name rather than from this class.
         */
        private val TAG = LoginStateSource::class.java.simpleName
        /**
         * Stores the user's type as an int, falling back to the anonymous value when the user or
         * its type is null.
         */
        private fun setAnalyticsUserType(user: User?) {
            AppPreferences.saveUserType(user?.userType?.intValue ?: UserType.ANONYMOUS.intValue)
        }
        private fun logUserProperties(user: User?) {
            sendUserProperties(user)
        }
        private fun sendUserProperties(user: User?) {
            Analytics.getInstance().track(
                AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.USER_PROPERTIES)
                .setUser(user)
                .build()
            )
        }
        /**
         * Re-initializes the AppsFlyer SDK; both session callbacks call this before anything else.
         */
        private fun resetTracking() {
            AppsFlyerTracker.initSdk()
        }
        /**
         * One shared Runnable; each startNotifications call starts a new thread running it, so
         * every session callback registers the Firebase token again.
         */
        private object NotificationStarter : Runnable {
            override fun run() {
                FirebaseTokenRegistrar.registerFirebaseToken()
            }
        }
        private fun startNotifications() {
            /* Initializes notifications, spawning a background thread */
            Thread(NotificationStarter).start()
        }
    }

    /**
     * Receives the sign-in result from refresh and is the only code that posts to stateLiveData,
     * using postValue so it may run off the main thread; if several values are posted before the
     * main thread runs, only the last one is delivered.
     */
    private val sessionListener: GvpSessionListener = object : GvpSessionListener {
        override fun onSessionError(e: GvpException?) {
            TAG.printMsg("[onSessionRequestFailure] ${e?.message} :: ${e?.errorCode}")
            // Tracking, notifications and anonymous user properties are set up on every error
            // before the error code is inspected.
            resetTracking()
            startNotifications()
            sendUserProperties(null)
            // A null exception or any unlisted code falls to else and posts ReadyState; for
            // example, code 7 posts ReadyState, while -100002 posts the connection error message.
            when (e?.errorCode) {
                -100001 -> appSession.manageNotNetwork(
                    onD2pReady = { _, isSave, userId ->
                        saveRememberedUser(userId, isSave)
                        stateLiveData.postValue(InitializationState.ConnectedState)
                    },
                    showNetworkErrorCallback = { postConnectionError() }
                )
                95 -> {
                    // On this path a successful d2p result switches the app to offline mode and
                    // posts OfflineState, while the error callback posts ReadyState rather than an
                    // error.
                    appSession.manageGeoBlocking(
                        onD2pReady = { _, isSave, userId ->
                            GvpConfigManager.setOfflineMode(true)
                            saveRememberedUser(userId, isSave)
                            stateLiveData.postValue(InitializationState.OfflineState)
                        },
                        showNetworkErrorCallback = { postReady() }
                    )
                }
                -100002, -100003 -> postConnectionError()
                -100000 -> postErrorMessage(
                    getKoin().get<Context>().getString(R.string.generic_error_message) ?: ""
                )
                else -> postReady()
            }
        }

        override fun onSessionReady(session: GvpSession?) {
            TAG.printMsg("[onSessionRequestSuccess]: $session)")
            // Same setup as the error path, but user properties are sent only after a user has
            // loaded.
            resetTracking()
            startNotifications()

            // Three outcomes: navigateToLoginCallback loads the user, onD2pReady posts ConnectedState,
            // showNetworkErrorCallback posts a connection error.
            appSession.manageSuccess(
                gvpSession = session,
                navigateToLoginCallback = { s, isSave ->
                    AnalyticsTracker.clearPendingRequest()
                    AnalyticsTracker.flushEvents(getKoin().get<Context>())
                    s.getGvpConfiguration()?.let { gvpConfiguration ->
                        AnalyticsTracker.trackLoginEvent(
                            getKoin().get<Context>(),
                            gvpConfiguration.manufacturer,
                            gvpConfiguration.model,
                            "Android " + Build.VERSION.RELEASE,
                            "ExampleTV 8.1.4.7025.0"
                        )
                    }

                    val userRepository: UserRepository = getKoin().get()
                    userRepository.removePreference(object : UserCallback {
                        override fun onGetUserSuccess(user: User?) {
                            user?.id?.let {
                                TAG.printMsg("[sendSuccess.onGetUserSuccess] ${user.id}")
                                AppsFlyerTracker.setCustomerUser(user)
                                saveRememberedUser(it, isSave)
                                // PanicModeState carries the current panic-button flag, so it is
                                // posted even when the flag is false.
                                stateLiveData.postValue(
                                    InitializationState.PanicModeState(GvpConfigManager.isPanicButtonActivated())
                                )
                                // The analytics user type and properties are recorded after the
                                // state has been posted.
                                setAnalyticsUserType(user)
                                logUserProperties(user)
                            } ?: run {
                                TAG.printMsg("[sendSuccess.onGetUserFailure]")
                                postReady()
                            }
                        }

                        override fun onGetUserFailure(e: GvpException) {
                            TAG.printMsg("[sendSuccess.onGetUserFailure]")
                            postReady()
                        }
                    })
                },
                onD2pReady = { _, isSave, userId ->
                    saveRememberedUser(userId, isSave)
                    stateLiveData.postValue(InitializationState.ConnectedState)
                },
                showNetworkErrorCallback = { postConnectionError() }
            )
        }
    }

    /**
     * Resolves from the global Koin instance, so every getKoin().get call needs Koin started with
     * a Context binding.
     */
    override fun getKoin(): Koin =
        GlobalContext.get().koin

    private val stateLiveData = MutableLiveData<InitializationState>()
    override val state: LiveData<InitializationState> =
        LiveDataUtils.toSingleEventLiveData(stateLiveData)


    /**
     * The setup steps run in order and sign-in comes last, since its result reaches
     * sessionListener and drives every posted state.
     */
    override fun refresh() {
        AppPreferences.applyDebugLogSetting(getKoin().get<Context>())
        AppPreferences.loadEpgNonSubscribedSetting(getKoin().get<Context>())
        GVPClient.startSpiceService(getKoin().get<Context>(), PayTVSpiceService::class.java)
        I18nManager.getInstance()
            .refreshStrings(getKoin().get<Context>(), GvpConfigManager.getLanguage())
        // With a network connection the queued sign-in is used; without one the direct sign-in is
        // called, and both report to the same listener.
        if (NetworkUtils.isNetworkConnected(getKoin().get<Context>())) GVPClient.signInTrustedDeviceQueued(
            getKoin().get<Context>(),
            sessionListener
        )
        else GVPClient.signInTrustedDevice(getKoin().get<Context>(), sessionListener)
    }

    private fun postReady(){
        stateLiveData.postValue(InitializationState.ReadyState)
    }
    private fun postErrorMessage(message: String){
        stateLiveData.postValue(InitializationState.ErrorState2(message))
    }
    private fun postConnectionError(){
        postErrorMessage(getKoin().get<Context>().getString(R.string.dialog_connection_text) ?: "")
    }
    /**
     * Acts only when isSave is true and userId is non-null, passing the id to
     * DownloadCallbacks.onProgress; otherwise it does nothing.
     */
    private fun saveRememberedUser(userId:Long?, isSave:Boolean){
        if (isSave && userId != null) getKoin().get<DownloadCallbacks>().onProgress(userId)
    }
}
