/*
 * Runs the OIDC login screen: a web view whose page events reach the fragment's own view model,
 * and whose states the fragment forwards to the activity-shared view model or turns into screen
 * changes. onViewCreated builds the toolbar, wraps the web view in a HybridgeBroadcaster stored on
 * the fragment view model, and starts observing that model's state. onStart and onStop add and
 * remove the view model as the broadcaster's observer, so the broadcaster must be set first. Views
 * are found through a cache that is cleared with the view.
 */
package com.melvero.mca.go.login.oidc.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import cl.movistarplay.R
import com.melvero.hybridge.HybridgeBroadcaster
import com.melvero.mca.go.common.toolbar.ToolbarBuilder
import com.melvero.mca.go.common.widgets.images.LoadingView
import com.melvero.mca.go.common.widgets.webview.LoginOidcWebView
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.login.oidc.state.AuthUrlState
import com.melvero.mca.go.login.oidc.state.AutologinResult
import com.melvero.mca.go.login.oidc.state.CloseState
import com.melvero.mca.go.login.oidc.state.Cancelled
import com.melvero.mca.go.login.oidc.state.Done
import com.melvero.mca.go.login.oidc.state.LogoutUrlReady
import com.melvero.mca.go.login.oidc.state.LoginOidcViewModel
import com.melvero.mca.go.login.oidc.state.LoginOidcViewModel2
import com.melvero.mca.go.login.oidc.state.OidcState2
import com.melvero.mca.go.login.oidc.state.RegisterWelcomeState
import com.melvero.mca.go.login.oidc.state.UserLoaded
import com.melvero.mca.go.panicmode.activities.PanicModeActivity
import com.melvero.mca.go.utils.hide
import org.koin.androidx.scope.currentScope
import org.koin.ext.getFullName
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginOidcFragment : Fragment(), LoginOidcWebView.WebViewListener {

    /** Cache of the views found in the fragment layout. */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Fragment-scoped model, resolved through Koin's current scope; it owns the broadcaster and
     * the OIDC state stream.
     */
    private val viewModel: LoginOidcViewModel2 by currentScope.viewModel(this)

    /**
     * Lazily resolved from the hosting activity's ViewModelStore, so it must first be read while
     * the fragment is attached; the activity must implement ViewModelStoreOwner or the cast
     * throws.
     */
    private val activityViewModel: LoginOidcViewModel by lazy {
        getSharedViewModel(
                LoginOidcViewModel::class,
                null,
                { this.activity as ViewModelStoreOwner },
                null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_oidc, container, false)
    }

    override fun onStart() {
        super.onStart()
        // onViewCreated runs before onStart, so the broadcaster is normally set here; the safe
        // call skips registration if it is not.
        viewModel.broadcaster?.addObserver(viewModel)
    }

    override fun onStop() {
        // Removed before super.onStop so the view model stops receiving web view messages while
        // the fragment is stopped.
        viewModel.broadcaster?.deleteObserver(viewModel)
        super.onStop()
    }

    /**
     * WebViewListener callback for a finished page load; it hides the loading overlay.
     */
    override fun onLoaded() {
        (findCachedView(com.melvero.mca.go.R.id.loading_view) as LoadingView).hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarBuilder()
            .withTitle(R.string.login_oidc_header_title)
            .withActivity(activity as AppCompatActivity)
            .withDefaultColor()
            .build()
            .apply()

        // Must run before onStart, which registers the view model on this broadcaster.
        viewModel.broadcaster = HybridgeBroadcaster.getInstance(findCachedView(com.melvero.mca.go.R.id.webview_authentication) as LoginOidcWebView)

        // Tied to viewLifecycleOwner so the observer is dropped with the view and re-added when
        // the view is recreated.
        viewModel.state.observe(viewLifecycleOwner) { it -> handleViewState(it) }

        (findCachedView(com.melvero.mca.go.R.id.webview_authentication) as LoginOidcWebView).setWebViewListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a recreated view would get stale views from the old layout.
        viewCache?.clear()
    }

    /** Finds a view of the fragment layout, caching it until the view is destroyed. */
    private fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // Null entries, including ids absent from the layout, are looked up again on each call.
        if (view == null) {
            // Before the view exists or after it is destroyed, this returns null without caching
            // anything.
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            cache[id] = view
        }
        return view
    }

    /**
     * Maps each state to one action. AuthUrlState and CloseState both show loading; Done opens
     * HomeActivity, and Cancelled opens PanicModeActivity.
     */
    private fun handleViewState(viewState: OidcState2?) {
        when (viewState) {
            is AuthUrlState -> {
                activityViewModel.showLoading()
            }
            is LogoutUrlReady -> {
                (findCachedView(com.melvero.mca.go.R.id.webview_authentication) as LoginOidcWebView).loadUrl(viewState.url)
            }
            is UserLoaded -> {
                activityViewModel.onUserLoaded(viewState.user)
            }
            is RegisterWelcomeState -> {
                activityViewModel.onRegisterWelcome(viewState.userName)
            }
            is AutologinResult -> {
                activityViewModel.showAutologinStatus(viewState.status)
            }
            Done -> {
                startActivity(Intent(context, HomeActivity::class.java))
            }
            CloseState -> {
                activityViewModel.showLoading()
            }
            Cancelled -> {
                startActivity(Intent(context, PanicModeActivity::class.java))
            }
            // A null state is ignored.
            null -> Unit
        }
    }

    /**
     * Full class name, for log tags.
     */
    companion object Companion {
        /** Self tag use for debug purpose. */
        val logTag: String = LoginOidcFragment::class.getFullName()
    }
}
