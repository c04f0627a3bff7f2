/*
 * Runs the OIDC logout screen. On creation it asks GVPClient for a logout URL and loads it into
 * the LoginOidcWebView, and it listens through a HybridgeBroadcaster for JSON messages from that
 * page. A "logout_oidc" message with an OK status, or a request failure with code 8 or 302, calls
 * GVPClient.signOut with this activity as the GvpSessionListener. Either session callback then
 * runs Logout.logout and reopens SplashActivity. Other failures show a dialog that closes the
 * screen.
 */
package com.melvero.mca.go.login.oidc.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cl.movistarplay.R
import com.melvero.hybridge.HybridgeBroadcaster
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.widgets.webview.LoginOidcWebView
import com.melvero.mca.go.login.activities.SplashActivity
import com.melvero.mca.go.login.activities.hybridge.AutologinStatus
import com.melvero.mca.go.login.logout.Logout
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.BuildOidcLogoutResponse
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.auth.BuildOidcLogoutRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import java.util.Observable
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject

/**
 * Activity used for log out on OIDC authentication.
 */
class LogoutOidcActivity : AppCompatActivity(), GvpSessionListener, Observer {

    /**
     * Set from the logout response. A null or empty value makes onLogoutUrlReady show the error
     * dialog instead of loading a page.
     */
    private var logoutUrl: String? = null
    /**
     * Bound in onCreate to the logout WebView. This activity observes it only between onResume and
     * onPause.
     */
    private var broadcaster: HybridgeBroadcaster? = null

    private var nonce: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_oidc)

        val request = BuildOidcLogoutRequest(GVPClient.getSession())
        // The anonymous listener is cast to the RequestListener type that executeWithListener
        // expects.
        GVPClient.executeWithListener(request, object : GvpRequestListener<BuildOidcLogoutResponse>() {
            override fun onGvpRequestSuccess(value: BuildOidcLogoutResponse?) {
                val response = value
                logoutUrl = response?.logoutUrl
                nonce = response?.nonce

                onLogoutUrlReady()
            }

            override fun onGvpRequestFailure(exception: GvpException?) {
                val code = exception?.code
                // Codes 8 and 302 end the session instead of reporting an error, and the session
                // callbacks take over from there. A null exception or any other code shows the
                // error dialog.
                if (code != null && code == 8 || code != null && code == 302) {
                    GVPClient.signOut(this@LogoutOidcActivity)
                } else {
                    showErrorDialog()
                }
            }
        } as RequestListener<GvpResponse<BuildOidcLogoutResponse>>)

        // The broadcaster is tied to the same WebView that onLogoutUrlReady later loads.
        broadcaster = HybridgeBroadcaster.getInstance(findViewById<LoginOidcWebView>(AppResources.ViewIds.webview_logout))
    }

    override fun onResume() {
        super.onResume()
        // Page messages that arrive while the activity is paused are not handled here.
        broadcaster?.addObserver(this)
    }

    override fun onPause() {
        broadcaster?.deleteObserver(this)
        super.onPause()
    }

    /**
     * The argument must be a JSONObject, or the cast throws. Handling runs on the UI thread
     * because it changes views and shows dialogs.
     */
    override fun update(observable: Observable?, arg: Any?) {
        arg as JSONObject
        runOnUiThread {
            with(arg) {
                // Only these two actions do anything, and any other action is ignored. A missing
                // "action" key makes getString throw JSONException.
                when (getString("action")) {
                    "register_close" -> hideWebView()
                    "logout_oidc" -> onAutologinResult(arg)
                }
            }
        }
    }

    private fun hideWebView() {
        findViewById<LoginOidcWebView>(AppResources.ViewIds.webview_logout)
                .visibility = View.GONE
    }

    private fun showErrorDialog() {
        // Pressing OK finishes the activity, so every error path through this dialog ends the
        // logout screen.
        AlertDialogHelper.showDialogWithTitleAndButton(this, R.string.detail_error_dialog_title,
                R.string.generic_error_message, R.string.dialog_button_ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                        finish()
                    }
                }, false)
    }

    /**
     * Both outcomes of signOut lead to the same local logout and the same return to the splash
     * screen.
     */
    override fun onSessionError(exception: GvpException?) {
        Logout.logout()
        navigateToSplash()
    }

    override fun onSessionReady(session: GvpSession?) {
        Logout.logout()
        navigateToSplash()
    }

    private fun navigateToSplash() {
        val intent = Intent(applicationContext, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // The splash starts without animation, using arguments built from false. Finishing removes
        // this activity so it is not returned to.
        startActivity(intent.putExtras(SplashActivity.Args.createArguments(false)))
        finish()
    }

    /**
     * Called when the logout URL has been obtained from the API and the WebView
     * is ready for being filled.
     */
    private fun onLogoutUrlReady() {
        // A null URL and an empty URL are both treated as failure.
        if (logoutUrl.isNullOrEmpty()) {
            showErrorDialog()
        } else {
            val webView = findViewById<LoginOidcWebView>(AppResources.ViewIds.webview_logout)
            webView.loadUrl(logoutUrl)
        }
    }

    private fun onAutologinResult(json: JSONObject) {
        try {
            // The int status is mapped through AutologinStatus.fromInt. Only OK signs out, and any
            // other status shows the dialog that finishes the activity.
            val status = AutologinStatus.fromInt(json.getInt("status"))
            if (status == AutologinStatus.OK) {
                GVPClient.signOut(this)
            } else {
                showErrorDialog()
            }
        } catch (ex: JSONException) {
            // When the JSON cannot be read, the status is fixed to ERROR_UNKNOWN, and the when
            // below selects its message from that value.
            val status = AutologinStatus.ERROR_UNKNOWN;

            when (status) {
                AutologinStatus.ERROR_USER_SUSPENDED ->
                    showErrorMessage(R.string.login_register_inapp_autologin_error_dialog_user_suspended)
                AutologinStatus.ERROR_USER_TRYING_ROAMING ->
                    showErrorMessage(R.string.login_register_inapp_autologin_error_dialog_user_trying_to_roaming)
                else ->
                    showErrorMessage(R.string.login_register_inapp_autologin_error_dialog_generic)
            }
            // The WebView is hidden after the message so the page is no longer shown.
            hideWebView()
        }
    }

    /**
     * Resolves the string resource and passes the resulting text to the login error dialog.
     */
    private fun showErrorMessage(messageRes: Int) {
        val message = resources.getString(messageRes)
        AlertDialogHelper.showLoginError(this, message)
    }
}
