/*
 * Drives an OIDC login for a hybrid web page and publishes its progress as OidcState2 values
 * through a LiveData. On creation it fetches the auth response, stores the auth URL and nonce, and
 * emits that URL or an error. JSON messages from the page arrive through update, which dispatches
 * on their action. An OK status signs into GVPClient with the supplied token, and this object
 * receives the session callbacks. A ready session loads the local user and ends in UserLoaded,
 * Done or Cancelled, while failures go through handleAutologinStatus.
 */
package com.melvero.mca.go.login.oidc.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.None
import arrow.core.Some
import com.melvero.hybridge.HybridgeBroadcaster
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.user.UserProvider
import com.melvero.mca.go.common.viewmodel.ScopedViewModel
import com.melvero.mca.go.login.activities.hybridge.AutologinStatus
import com.melvero.mca.go.login.auth.AuthResult
import com.melvero.mca.go.login.auth.ErrorDialogState
import com.melvero.mca.go.login.auth.LoginCallback
import com.melvero.mca.go.login.auth.OidcResponseState
import com.melvero.mca.go.notifications.firebase.FirebaseTokenRegistrar
import com.melvero.mca.go.analytics5.SwrveChannel
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.AccessToken
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import org.koin.core.inject
import java.util.Observable
import java.util.Observer

/**
 * It implements Observer so it can receive messages from an Observable, and GvpSessionListener so
 * GVPClient can report the sign-in outcome back here.
 */
class LoginOidcViewModel2 : ScopedViewModel(), GvpSessionListener, Observer, KoinComponent {
    companion object {
        private val TAG = LoginOidcViewModel::class.java.simpleName

        /**
         * Logs the user into the Swrve channel and sends one analytics payload built with both the
         * LOGIN_OK and USER_PROPERTIES events set.
         */
        fun onUserLoggedIn(user: User) {
            SwrveChannel.loginUser(user)
            Analytics.getInstance().send(
                AnalyticsGlobalBuilder()
                    .setEvent(AnalyticsGlobalEvent.LOGIN_OK)
                    .setEvent(AnalyticsGlobalEvent.USER_PROPERTIES)
                    .setLoginUser(user)
                    .setUser(user)
                    .build())
        }

        /**
         * Sends LOGIN_KO with the failing status; handleAutologinStatus calls it for every status
         * it receives.
         */
        private fun reportLoginFailure(status: AutologinStatus) =
            Analytics.getInstance().send(
                AnalyticsGlobalBuilder()
                    .setEvent(AnalyticsGlobalEvent.LOGIN_KO)
                    .setLoginStatus(status)
                    .build())
    }

    /**
     * Injected dependencies come from the global Koin context, so Koin must be started before the
     * inject delegates or the get() in storeAccessToken are first used.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }

    private val loginOidcUseCase: LoginCallback by inject()
    private val getLocalUserUseCase: UserProvider by inject()

    /**
     * postValue lets coroutines and other threads emit; if several values are posted before
     * dispatch, observers see only the latest one.
     */
    private val mutableState = MutableLiveData<OidcState2>()
    val state: LiveData<OidcState2> = mutableState

    /**
     * Set by applyAuthResponse; until then authUrl is null, so a REGISTRATION status that arrives
     * earlier emits nothing.
     */
    private var authUrl: String? = null
    private var nonce: String? = null

    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var broadcaster: HybridgeBroadcaster

    /**
     * Requests the auth response as soon as the view model is constructed, in the ScopedViewModel
     * coroutine scope.
     */
    init {
        launch {
            applyAuthResponse(loginOidcUseCase.invoke())
        }
    }

    // Handles the JSON messages posted by the hybrid login page
    override fun update(observable: Observable?, arg: Any?) {
        // A non-JSONObject arg makes this cast throw, and a missing action key throws
        // JSONException; actions not listed below cause no state change.
        val data = arg as JSONObject
        Companion.TAG.format("[update]: %s", arg)
        when (data.getString("action")) {
            "login_oidc" -> handleAutologinResult(data)
            "register_autologin" -> handleAutologinResult(data)
            "register_close" -> emitState(CloseState)
            "register_welcome" -> emitState(RegisterWelcomeState(data.getString(
                "register_user_name")))
        }
    }

    private fun handleAutologinResult(json: JSONObject) {
        try {
            // REGISTRATION reopens the auth page, OK carries a token, and any other status is
            // passed on as a failure.
            val status = AutologinStatus.fromInt(json.getInt("status"))
            when (status) {
                AutologinStatus.REGISTRATION -> openAuthWebview()
                AutologinStatus.OK -> storeAccessToken(json)
                else -> handleAutologinStatus(status)
            }
        } catch (e: JSONException) {
            Companion.TAG.format("[update] Problem with JSON object ${e.message}")
            handleAutologinStatus(AutologinStatus.ERROR_UNKNOWN)
        }
    }

    @Throws(JSONException::class)
    private fun storeAccessToken(json: JSONObject) {
        val token = json.getString("token")
        val expire = json.getLong("expiration")
        // An expiration of zero or less counts as invalid; for example, an expiration of 0 gives
        // ERROR_UNKNOWN instead of a sign-in.
        if (token != null && expire > 0) {
            // Passing this as the listener routes the result back through onSessionReady or
            // onSessionError.
            GVPClient.signInWithToken(get(), this, AccessToken(token, expire))
            AnalyticsTracker.trackRedirectOidc(nonce)
        } else {
            handleAutologinStatus(AutologinStatus.ERROR_UNKNOWN)
        }
    }

    private fun openAuthWebview() {
        authUrl?.let { emitState(AuthUrlState(it)) }
    }

    override fun onSessionError(exception: GvpException?) {
        handleAutologinStatus(AutologinStatus.ERROR_UNKNOWN)
    }

    override fun onSessionReady(session: GvpSession?) {
        // Registers the push token first, then loads the local user inside a coroutine.
        FirebaseTokenRegistrar.registerFirebaseToken()
        launch {
            when (val result = getLocalUserUseCase.invoke()) {
                is Some -> {
                    val user = result.t

                    onUserLoggedIn(user)

                    // Users whose parental-control PIN is still at first use get UserLoaded; all
                    // other users go straight to routing.
                    when (user.isFirstUse(PinType.PARENTALCONTROL)) {
                        true -> emitState(UserLoaded(user))
                        false -> routeAfterUserLoad()
                    }
                }
                is None -> {
                    routeAfterUserLoad()
                }
            }
        }
    }

    private fun handleAutologinStatus(status: AutologinStatus) {
        emitState(AutologinResult(status))
        reportLoginFailure(status)
    }

    private fun emitState(newState: OidcState2) {
        mutableState.postValue(newState)
    }

    private fun applyAuthResponse(result: AuthResult) {
        when (result) {
            is ErrorDialogState -> handleAutologinStatus(AutologinStatus.ERROR_UNKNOWN)
            is OidcResponseState -> {
                // Inside apply, authUrl and nonce resolve to the response's fields, so the this@
                // qualifier is needed to write this class's own fields.
                result.response.apply {
                    this@LoginOidcViewModel2.authUrl = authUrl
                    this@LoginOidcViewModel2.nonce = nonce
                }

                Companion.TAG.format("[loadWebview]: $authUrl")

                // A null or whitespace-only URL is treated as a failed auth response.
                if (authUrl.isNullOrBlank()) {
                    handleAutologinStatus(AutologinStatus.ERROR_UNKNOWN)
                } else {
                    AnalyticsTracker.trackLoginOidc(nonce)
                    // authUrl is a mutable property, so Kotlin cannot smart-cast it after the
                    // check; the elvis operator satisfies the type.
                    emitState(LogoutUrlReady(authUrl ?: ""))
                }
            }
        }
    }

    private fun routeAfterUserLoad() {
        // An active panic button ends the flow as Cancelled even after a successful session;
        // otherwise the flow ends as Done.
        when (GvpConfigManager.isPanicButtonActivated()) {
            true -> emitState(Cancelled)
            false -> emitState(Done)
        }
    }
}
