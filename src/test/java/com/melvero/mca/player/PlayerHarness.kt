package com.melvero.mca.player

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer
import com.melvero.mca.drm.agent.DrmAgent
import com.melvero.mca.drm.agent.DrmInitListener
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers

/**
 * Player tests begin behind the root check and the DRM initialisation, which stay in force in the
 * app: the test sets the device's DRM level SAFE and gives the player a DRM agent that reports
 * itself initialised. The device is online and has the permissions the manifest declares, as an
 * installed app has them.
 */
object PlayerHarness {

    fun prepare(app: Application) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        AppPreferences.setPlayerSecurity(app, DrmLevel.SAFE)
    }

    /** True once the controller has made its surface, which the device then creates. */
    fun hasSurface(controller: PlaybackController?) = controller?.surfaceView != null

    /** Marks the controller's DRM agent initialised and creates its surface: the DRM step follows. */
    fun start(controller: PlaybackController) {
        controller.stateTracker = object : DrmAgent {
            override fun getStatus() = 0
            override fun initializeAsync(context: Context?, checkRoot: Boolean, checkSecure: Boolean, listener: DrmInitListener?) { listener?.onResult(0) }
            override fun initialize(context: Context?, listener: DrmInitListener?) { listener?.onResult(0) }
        }
        val surface = controller.surfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
    }

    /** The VisualOn engine (stand-in) the controller drives. */
    fun engine(controller: PlaybackController): CustodianPlayer = ReflectionHelpers.getField(controller.player, "player")
}
