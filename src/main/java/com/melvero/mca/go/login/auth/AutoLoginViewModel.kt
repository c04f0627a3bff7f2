/*
 * Runs a two-step auto-login and reports the outcome as LoginState through LiveData.
 * requestAutoLogin sends an anonymous login request. On success, tokenListener passes the
 * AccessToken to exchangeToken, which puts it in a new GvpSession and sends an SSO build request.
 * autoLoginListener then posts an AutoLoginState with the returned URL. A failure in either step,
 * or a null URL, posts ErrorState2 instead.
 */
package com.melvero.mca.go.login.auth

import com.melvero.mca.go.utils.livedata.LiveDataUtils
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cl.movistarplay.R
import com.melvero.mca.go.login.activities.LoginInAppWebActivity
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.AccessToken
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.auth.BuildSsoRequest
import com.melvero.mca.gvpclient.request.auth.LoginAnonymousRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent
import org.koin.core.get

class AutoLoginViewModel : AutoLoginSource, KoinComponent {
    override fun getState(): LiveData<LoginState> = state
    private val stateData = MutableLiveData<LoginState>()
    /**
     * Observers get this wrapper from LiveDataUtils and never stateData itself, so the wrapper's
     * delivery rules decide what they see.
     */
    private val state: LiveData<LoginState> = LiveDataUtils.toSingleEventLiveData(stateData)
    /**
     * Read once at construction, so a Context must already be registered with Koin when this class
     * is created.
     */
    private val genericErrorMessage = get<Context>().getString(R.string.generic_error_message)

    override fun requestAutoLogin() {
        GVPClient.executeWithListener(LoginAnonymousRequest(GVPClient.getConfiguration()), tokenListener as RequestListener<GvpResponse<AccessToken>>)
    }
    /**
     * postValue works from callback threads; if several values are posted before the main thread
     * runs, only the last reaches observers.
     */
    private fun postError(message: String) = stateData.postValue(LoginState.ErrorState2(message))

    private val tokenListener: GvpRequestListener<AccessToken> = object : GvpRequestListener<AccessToken>() {
        override fun onGvpRequestSuccess(result: AccessToken?) {
            exchangeToken(result, GVPClient.getConfiguration())
        }

        override fun onGvpRequestFailure(exception: GvpException?) {
            postRequestError(exception)
        }
    }

    /**
     * A null exception, or a null from getMessageOr, falls back to the generic message.
     */
    private fun postRequestError(exception: GvpException?) {
        postError(exception?.getMessageOr(genericErrorMessage) ?: genericErrorMessage)
    }

    private fun postAutoLogin(ssoUrl: String) =
            stateData.postValue(
                LoginState.AutoLoginState(LoginInAppWebActivity.Operation.REGISTER_AUTOLOGIN, ssoUrl)
            )

    private fun exchangeToken(token: AccessToken?, config: GvpConfiguration) {
        // The first GvpSession argument comes from Koin; the token is stored as received, null
        // included.
        val session = GvpSession(get(), config)
        session.accessToken = token
        GVPClient.executeWithListener(BuildSsoRequest(session), autoLoginListener as RequestListener<GvpResponse<String>>)
    }

    private val autoLoginListener: GvpRequestListener<String> = object : GvpRequestListener<String>() {
        override fun onGvpRequestSuccess(result: String?) {
            result?.let { postAutoLogin(it) } ?: postError(genericErrorMessage)
        }

        override fun onGvpRequestFailure(exception: GvpException?) {
            postRequestError(exception)
        }
    }

}
