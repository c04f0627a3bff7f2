package com.melvero.mca.go.epg.grid

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.imageloader.GlideImageLoader
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app's Koin pieces the guide's covers reach, as the app module binds them: the image loader. */
object GuideKoin {
    @JvmStatic
    fun start() = loadKoinModules(module {
        single<ImageLoader> { GlideImageLoader(get<Context>()) }
    })

    /** The app's own modules, over the client's that GvpBackendHarness starts: for the screens. */
    @JvmStatic
    fun loadApp() = loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })

    /**
     * What a BaseActivity screen needs besides: the app's modules, an active network that reaches
     * the internet (else the drawer turns to the downloads) and a fresh start flag.
     */
    @JvmStatic
    fun screens(app: Context) {
        loadApp()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        BaseActivity.gvpInitialized = false
    }

    /** The DRM agent has no credentials: waits for its error, which a screen shows first, and dismisses it. */
    @JvmStatic
    fun closeDrmError() {
        GvpBackendHarness.await { (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
        AlertDialogHelper.dismissCurrentDialog()
    }
}
