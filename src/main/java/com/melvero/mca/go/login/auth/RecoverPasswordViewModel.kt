/*
 * Sends a password recovery request through GVPClient and turns its callback into dialog states.
 * showDialog hands the identifier and PIN flag to GVPClient with sessionListener. A null session
 * posts a success dialog, a non-null session is ignored, and an error posts a message dialog.
 * Every state goes into a private MutableLiveData, and observers read it only through the wrapper
 * from LiveDataUtils.
 */
package com.melvero.mca.go.login.auth

import com.melvero.mca.go.utils.livedata.LiveDataUtils
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cl.movistarplay.R
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.login.auth.DialogState.MessageDialog
import com.melvero.mca.go.login.auth.DialogState.ResourceDialog
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent
import org.koin.core.get

class RecoverPasswordViewModel : DialogStateSource, KoinComponent {

    private val mutableState = MutableLiveData<DialogState>()
    override val state: LiveData<DialogState> = LiveDataUtils.toSingleEventLiveData(mutableState)

    override fun showDialog(identifier: String, recoverWithPin: Boolean) {
        // The first argument is resolved from Koin by its parameter type. The outcome comes back
        // later through sessionListener, not from this call.
        GVPClient.recoverPassword(get(), sessionListener, identifier, recoverWithPin)
    }

    private val sessionListener = object : GvpSessionListener {
        override fun onSessionReady(session: GvpSession?) {
            // Success is signalled by a null session, so only that case posts the success dialog.
            when (session) {
                null -> postRecoverSuccess()
                else -> onSessionRefreshed()
            }
        }

        // A returned session needs no further handling here.
        fun onSessionRefreshed() {

        }

        override fun onSessionError(error: GvpException?) {
            // A null error gives a null code, which falls to the else branch; getMessageOr is then
            // skipped and the generic text is used.
            val errorMessage = when (error?.errorCode) {
                // These codes show the connection error text.
                -100001,
                -100002,
                -100003 -> {
                    get<Context>().getString(R.string.dialog_connection_text) ?: ""
                }

                -100000 -> {
                    get<Context>().getString(R.string.generic_error_message) ?: ""
                }

                else -> {
                    val genericMessage = get<Context>().getString(R.string.generic_error_message) ?: ""
                    // For example, code -5 uses the error's own message, or the generic text when
                    // getMessageOr falls back.
                    error?.getMessageOr(genericMessage) ?: genericMessage
                }
            }

            postError(errorMessage)
        }
    }

    /**
     * postValue works from any thread, and if several values are posted before the main thread
     * runs, only the last one is delivered.
     */
    private fun postError(message: String) = mutableState.postValue(MessageDialog(message))
    /**
     * The link-style texts are used only when the global config exists and disableContactUs is
     * true; null settings or false picks the standard texts.
     */
    private fun postRecoverSuccess() = mutableState.postValue(
        if (GvpConfigManager.getGlobal() != null && GvpConfiguration.getInstanceSettings()?.disableContactUs == true)
            ResourceDialog(
                titleRes = R.string.login_recover_link_pass_success_dialog_title,
                messageRes = R.string.login_recover_link_pass_success_dialog_message
            )
        else ResourceDialog(
            titleRes = R.string.login_recover_pass_success_dialog_title,
            messageRes = R.string.login_recover_pass_success_dialog_message
        )
    )

    companion object {
        private val tag = DialogStateSource::class.java.simpleName
    }
}
