package com.melvero.mca.go.login.activities

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.services.PayTVSpiceService
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.database.EPGDBProvider
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.stubs.backend.BackendServer
import com.octo.android.robospice.SpiceService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The app as the launcher starts it (PayTVApplication from the manifest, which starts Koin), with
 * what Robolectric does not do by itself: the granted permissions, the EPG provider and the bound
 * RoboSpice service, all pointed at the backend stand-in.
 */
object StartHarness {
    const val USER = "ana.rojas"
    const val PASSWORD = "Clave.2024"

    fun start(): Application {
        BackendServer.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        // The device is online (Robolectric's network has no internet capability by itself).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
                ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // One device for every test, so the user's list of trusted devices does not fill up.
        GvpConfigManager.getClient()?.deviceId = "mca-start-test-device"
        Robolectric.setupContentProvider(EPGDBProvider::class.java, EPGDBProvider.buildAuthority(app))
        SpiceService.setIsJunit(true)
        val service = ComponentName(app, PayTVSpiceService::class.java)
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        val spiceService = Robolectric.setupService(PayTVSpiceService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(service, spiceService.onBind(Intent()))
        GVPClient.startSpiceService(app, PayTVSpiceService::class.java)
        return app
    }

    fun stop() = GvpBackendHarness.stop()

    /** Runs the main looper until the condition holds; fails after 20 s. */
    fun await(condition: () -> Boolean) = GvpBackendHarness.await { condition() }

    /** Waits for the next activity the app starts and returns its intent. */
    fun nextStarted(app: Application): Intent {
        var next: Intent? = null
        await { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** The launcher's intent for the app. */
    fun launcherIntent(app: Application): Intent =
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)

    /** Signs in as the stand-in's user, which also trusts this device for the next start. */
    fun signIn(app: Application): GvpSession {
        var session: GvpSession? = null
        var error: GvpException? = null
        // The client holds its listeners weakly: this one stays referenced until the answer.
        val listener = object : GvpSessionListener {
            override fun onSessionReady(s: GvpSession?) { session = s }
            override fun onSessionError(e: GvpException?) { error = e ?: GvpException("sign-in failed") }
        }
        GVPClient.signInAsUser(app, listener, USER, PASSWORD)
        await { listener.hashCode() != 0 && (session != null || error != null) }
        error?.let { throw it }
        return session!!
    }

    fun <T : Activity> launch(activity: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(activity, intent).setup().get()
}
