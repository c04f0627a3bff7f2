package com.melvero.mca.go.acceptance

import android.app.AlertDialog
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cl.movistarplay.R
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.subscriptions.activities.SubscriptionsActivity
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.request.GvpRequestListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The catch-up terms as a user with a pending agreement (the stand-in's ana.rojas, service 803) meets
 * them: "Ver desde el inicio" on a live programme's detail, over a signed-in screen. Its own class:
 * the EPG this test needs does not load in a process where other screen tests ran first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AcceptanceDialogTest {
    private lateinit var app: Application
    private lateinit var screen: ActivityController<SubscriptionsActivity>

    @Before
    fun setUp() {
        app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
                ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        screen = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        AlertDialogHelper.dismissCurrentDialog()
        screen.pause().stop().destroy()
        GvpBackendHarness.stop()
    }

    private fun shownMessage(): String? =
            (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    @Test
    fun startingALiveProgrammeOverAsksOnceForTheTermsAndGoesOnOnceAccepted() {
        val activity = screen.get()
        // The DRM agent's initialisation fails at start (no credentials): its message comes first.
        GvpBackendHarness.await { AppPreferences.getDrmLevel(app) != DrmLevel.UNTESTED && shownMessage() != null }
        val drmStop = shownMessage()
        AlertDialogHelper.dismissCurrentDialog()

        // The guide, with the channels loaded, opens the detail of a programme on air now.
        val epg = EpgManager.getInstance(app)
        epg.startEpgSync(GvpRequestListener())
        GvpBackendHarness.await { epg.database.playableChannelIds.contains(1L) }
        var onAir: LiveSchedule? = null
        epg.getLiveScheduleInRange(1, GvpConfiguration.getServerTimeSeconds(), object : GvpRequestListener<LiveSchedule>() {
            override fun onGvpRequestSuccess(result: LiveSchedule) { onAir = result }
        })
        GvpBackendHarness.await { onAir != null }
        ContentActions.showLiveSchedule(onAir, Breadcrumb())
        shadowOf(Looper.getMainLooper()).idle()
        val detail = activity.supportFragmentManager.findFragmentByTag(DrawerSection.LIVE_DETAIL.name)!!
        val buttons = detail.requireView().findViewById<ViewGroup>(R.id.buttons_live_detail)
        val restart = { (0 until buttons.childCount).map { buttons.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.text_detail_button)?.text == activity.getString(R.string.restart) } }
        GvpBackendHarness.await { restart() != null }

        // The agreement is pending: the terms open, once however often the button is tapped.
        restart()!!.findViewById<View>(R.id.linear_container_detail_button).performClick()
        val terms = { activity.supportFragmentManager.fragments.filterIsInstance<AcceptanceDialog>() }
        GvpBackendHarness.await { terms().isNotEmpty() }
        restart()!!.findViewById<View>(R.id.linear_container_detail_button).performClick()
        val settled = System.currentTimeMillis() + 2000
        GvpBackendHarness.await { terms().size > 1 || System.currentTimeMillis() > settled }
        assertEquals(1, terms().size)

        // Accepted on the server, the terms close and the start-over goes on to the player's stop.
        terms()[0].requireView().findViewById<View>(R.id.linear_container_detail_button).performClick()
        GvpBackendHarness.await { terms().isEmpty() && shownMessage() != null }
        assertTrue(GVPClient.getSession().advancedTVAgreementAccepted)
        assertEquals(drmStop, shownMessage())
    }
}
