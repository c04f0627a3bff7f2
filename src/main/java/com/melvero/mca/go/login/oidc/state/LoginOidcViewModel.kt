/*
 * Drives the OIDC login screen by posting OidcState values to a LiveData that the view observes.
 * Each public method turns a step or a coroutine result into one posted state: idle, autologin
 * status, user name, PIN entry, retry, cancel or back. onUserLoaded feeds onRegisterWelcome, which
 * posts the name and then starts two separate coroutines, one fetching the default PINs and one
 * running the change-PIN request. The three use cases come from Koin injection, and each coroutine
 * is launched on this ViewModel as its scope.
 */
package com.melvero.mca.go.login.oidc.state

import com.melvero.mca.go.utils.livedata.LiveDataUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvero.mca.go.analytics5.SwrveChannel
import com.melvero.mca.go.analytics.events2.SwrveEvent
import com.melvero.mca.go.analytics.events2.SwrveEventType
import com.melvero.mca.go.common.pin.ErrorResult
import com.melvero.mca.go.common.pin.PinStatusSource
import com.melvero.mca.go.common.pin.NoNetworkResult
import com.melvero.mca.go.common.pin.PinsResult
import com.melvero.mca.go.common.viewmodel.ScopedViewModel
import com.melvero.mca.go.login.activities.hybridge.AutologinStatus
import com.melvero.mca.go.login.auth.ChangePinRequest
import com.melvero.mca.go.login.auth.SessionValidator
import com.melvero.mca.gvpclient.model.User
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

internal class LoginOidcViewModel : ScopedViewModel(), KoinComponent {

    companion object {
        private val TAG = LoginOidcViewModel::class.java.simpleName
    }

    private val mutableState = MutableLiveData<OidcState>()
    val state: LiveData<OidcState> = LiveDataUtils.toSingleEventLiveData(mutableState)

    private val signInAnonymousUseCase: SessionValidator by inject()
    private val getDefaultOBPinsUseCase: PinStatusSource by inject()
    private val changePinFirstUseCase: ChangePinRequest by inject()

    init {
        // The start event is sent once per ViewModel instance, at construction.
        SwrveChannel.sendEvent(SwrveEvent(SwrveEventType.LOGIN_SCREEN_START))
    }

    fun showLoading() {
        // Loading is signalled by posting Idle, not a dedicated loading state.
        mutableState.postValue(Idle)
    }

    fun showAutologinStatus(status: AutologinStatus) {
        mutableState.postValue(AutologinStatusEvent(status))
    }

    /** A signed-in user who has not used the parental PIN yet gets the welcome page with the default PINs. */
    fun onUserLoaded(user: User) {
        // A null firstName is passed on as an empty name, so the welcome still happens.
        onRegisterWelcome(user.firstName ?: "")
    }

    /** The welcome page with the user's name, then the default PINs, which count as used from then on. */
    fun onRegisterWelcome(userName: String) {
        mutableState.postValue(UserNameEvent(userName))
        // Both calls only launch coroutines and return at once, so the PIN fetch and the
        // change-PIN request have no guaranteed order between them.
        fetchDefaultPins()
        changePinFirst()
    }

    fun fetchDefaultPins() {
        launch {
            when (val result = getDefaultOBPinsUseCase.getPinStatus()) {
                is PinsResult -> {
                    mutableState.postValue(PinEntryEvent(result.parentalPin, result.purchasePin))
                }
                // A fetch error goes through the autologin status path as ERROR_UNKNOWN rather
                // than a state of its own.
                ErrorResult -> showAutologinStatus(status = AutologinStatus.ERROR_UNKNOWN)
                // Missing network maps to RetryEvent instead of an error.
                NoNetworkResult -> mutableState.postValue(RetryEvent)
            }
        }
    }

    fun changePinFirst() {
        launch {
            changePinFirstUseCase()
        }
    }

    fun signInAnonymous() {
        launch {
            val result = signInAnonymousUseCase()
            // A true result from the session validator posts CancelEvent, and false posts
            // BackEvent.
            mutableState.postValue(if (result) CancelEvent else BackEvent)
        }
    }
}
