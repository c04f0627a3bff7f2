/*
 * Hosts an OIDC login web view inside the aura flow and reports its result to the shared view
 * model. Once the view exists a HybridgeBroadcaster is obtained for the web view, and this
 * fragment observes it only between onStart and onStop. AuthLink states load their URL into the
 * web view; broadcast actions login_oidc and register_autologin either refresh authentication on
 * an OK status or post a Stop download request, and register_close hides the web view. The options
 * menu shows a titled toolbar, which onDestroyView hides again.
 */
package com.melvero.mca.go.aura.fragments

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.hybridge.HybridgeBroadcaster
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.aura.activities.AuraActivity
import com.melvero.mca.go.aura.state.DownloadAction
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.toolbar.ToolbarBuilder
import com.melvero.mca.go.common.widgets.images.LoadingView
import com.melvero.mca.go.common.widgets.webview.LoginOidcWebView
import com.melvero.mca.go.login.activities.hybridge.AutologinStatus
import com.melvero.mca.go.utils.ViewUtils
import java.util.Observable
import java.util.Observer
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.ext.getFullName

class AuraOidcFragment : AuraBaseFragment(), LoginOidcWebView.WebViewListener, Observer {

    /**
     * Null until onViewCreated; onStart follows onViewCreated in the fragment lifecycle, so
     * registration finds it set.
     */
    private var broadcaster: HybridgeBroadcaster? = null

    override fun onStart() {
        super.onStart()
        broadcaster?.addObserver(this)
    }

    override fun onStop() {
        // Unregistered before super.onStop so no broadcasts are handled while stopped.
        broadcaster?.deleteObserver(this)
        super.onStop()
    }

    /* Lifecycle */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Required for onPrepareOptionsMenu to run, which is where the toolbar is built and shown.
        setHasOptionsMenu(true)
    }

    /* Observer */

    override fun update(o: Observable?, arg: Any?) {
        // Every broadcast argument is cast to JSONObject and must carry an "action" string;
        // actions other than the three below are ignored, and nothing runs without an activity.
        val json = arg as JSONObject
        activity?.runOnUiThread {
            when (json.getString("action")) {
                "login_oidc", "register_autologin" -> handleAutologin(json)
                "register_close" -> hideWebView()
            }
        }
    }

    /* BaseFragment */

    override fun hideRootLayout() = ViewUtils.hide(view?.findViewById<ConstraintLayout>(AppResources.ViewIds.root_layout))

    /* LoginOidcWebView.WebViewListener */

    override fun onLoaded() = ViewUtils.hide(view?.findViewById<LoadingView>(AppResources.ViewIds.loading_view))

    /* Fragment */

    override fun getLayoutId() = R.layout.fragment_aura_oidc

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The broadcaster is tied to the same web view that later gets the listener and the
        // AuthLink URLs.
        broadcaster = HybridgeBroadcaster.getInstance(requireView().findViewById(AppResources.ViewIds.webview_authentication))
        (requireView().findViewById(AppResources.ViewIds.webview_authentication) as LoginOidcWebView).setWebViewListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        (activity as AuraActivity).run {
            // Undoes onPrepareOptionsMenu by clearing the action bar background and hiding the
            // toolbar; the host must be an AuraActivity or the cast fails.
            supportActionBar?.setBackgroundDrawable(null)
            ViewUtils.hide(findViewById<Toolbar>(AppResources.ViewIds.toolbar))
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        with(menu) {
            // Existing menu items are removed before the toolbar is rebuilt with the OIDC title
            // and default colour.
            this?.clear()

            ToolbarBuilder()
                    .withTitle(R.string.login_oidc_header_title)
                    .withActivity(activity as AuraActivity)
                    .withDefaultColor()
                    .build()
                    .apply()

            ViewUtils.show((activity as AuraActivity).findViewById<Toolbar>(AppResources.ViewIds.toolbar))
        }
    }

    /* Private Operations */

    private fun handleAutologin(json: JSONObject) {
        // The integer status is mapped through AutologinStatus; any status other than OK ends the
        // flow by posting a Stop download request.
        if (AutologinStatus.fromInt(json.getInt("status")) == AutologinStatus.OK) {
            viewModel.refreshAuthentication()
        } else {
            viewModel.postState(ViewEvent.DownloadRequest(DownloadAction.Stop))
        }
    }

    private fun hideWebView() = ViewUtils.hide(view?.findViewById<LoginOidcWebView>(AppResources.ViewIds.webview_authentication))

    /* State */

    override fun onStateChanged(state: ViewEvent?) {
        // Only AuthLink states are handled; their authUrl is loaded into the web view.
        when (state) {
            is ViewEvent.AuthLink ->
                state.authUrl.run {
                    requireView()
                            .findViewById<LoginOidcWebView>(AppResources.ViewIds.webview_authentication)
                            .loadUrl(this)
                }
            else -> {}
        }
    }

    companion object {
        /**
         * Fully qualified class name of this fragment.
         */
        val tag: String = AuraOidcFragment::class.getFullName()
    }
}
