/*
 * Configures a WebView for a login page each time it attaches to a window. It turns on JavaScript
 * and DOM storage, uses a wide viewport, blocks mixed content, accepts third-party cookies and
 * appends an app suffix to the user agent. It then installs a web client and a chrome client built
 * from the login JS actions. When a page finishes, the web client sets the loaded flag and
 * notifies the listener, while load errors and console messages are swallowed.
 */
package com.melvero.mca.go.common.widgets.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.melvero.hybridge.HybridgeWebChromeClient
import com.melvero.hybridge.HybridgeWebViewClient
import com.melvero.hybridge.JsAction
import com.melvero.mca.go.login.activities.hybridge.actions.JsActionImplLogin

import org.json.JSONObject

class LoginOidcWebView @JvmOverloads constructor (
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private val tag = LoginOidcWebView::class.java.simpleName

    private var listener :  WebViewListener? = null

    /**
     * Becomes true on the first finished page, and nothing in this class sets it back to false, so
     * it stays true for later loads.
     */
    var mWebViewLoaded = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        isHorizontalScrollBarEnabled = false

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        setLayerType(LAYER_TYPE_HARDWARE, null)

        settings.setSupportZoom(true)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        val uaSuffix = "(Movistar Play CL 8.1.4.7025.0 4801040)"
        // This check keeps the suffix from being appended again when the view is attached a second
        // time with the same settings.
        if (!settings.userAgentString.endsWith(uaSuffix)) {
            settings.userAgentString = settings.userAgentString + uaSuffix
        }

        try {
            val cookieManager = CookieManager.getInstance()

            // The call takes this WebView instance, and any exception it throws is dropped so
            // attaching continues.
            cookieManager.setAcceptThirdPartyCookies(this, true)
        } catch (e: Exception) {
            // Cookie configuration failures are ignored
        }

        // New clients are built on every attach and replace the earlier ones; the custom data
        // passed in is an empty JSONObject.
        webViewClient = OidcWebViewClient(JsActionImplLogin.values(), JSONObject())
        webChromeClient = OidcChromeClient(JsActionImplLogin.values())
    }

    inner class OidcWebViewClient(actions: Array<out JsAction>, customData: JSONObject)
        : HybridgeWebViewClient(actions, customData) {

        override fun onReceivedError(view: WebView?, errorCode : Int, description: String?, failingUrl: String?) {
            // Load errors are ignored
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            mWebViewLoaded = true

            // The listener runs before the base class handles the finish, and it is skipped if
            // setWebViewListener has not been called.
            listener?.onLoaded()

            super.onPageFinished(view, url)
        }
    }

    inner class OidcChromeClient(actions: Array<out JsAction>) : HybridgeWebChromeClient(actions) {

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Console messages are always consumed
            return true
        }
    }

    /**
     * Only one listener is held, so each call replaces the previous one.
     */
    fun setWebViewListener(aListener: WebViewListener) {
        listener = aListener
    }

    interface WebViewListener {

        fun onLoaded()
    }
}
