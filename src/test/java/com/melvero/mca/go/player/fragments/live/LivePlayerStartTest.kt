package com.melvero.mca.go.player.fragments.live

import android.app.AlertDialog
import android.app.Application
import android.os.Looper
import cl.movistarplay.R
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.events.ItaasScheduleEvent
import com.melvero.mca.go.mycontents.activities.MyTVActivity
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Watching a live channel from a screen, signed in against the backend stand-in: the DRM agent
 * has no credentials (lead's decision), so its initialisation fails and the request stops at the
 * DRM error the app shows, with no live player opened.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePlayerStartTest {

    @After
    fun tearDown() {
        GvpBackendHarness.stop()
    }

    @Test
    fun aLiveChannelRequestStopsAtTheDrmErrorAndOpensNoPlayer() {
        val app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        BaseActivity.gvpInitialized = false
        val controller = Robolectric.buildActivity(MyTVActivity::class.java).setup()
        val activity = controller.get()
        GvpBackendHarness.await { AppPreferences.getDrmLevel(app) != DrmLevel.UNTESTED }
        AlertDialogHelper.dismissCurrentDialog()

        EventBus.getDefault().post(ItaasScheduleEvent(1, true, 0, true, Breadcrumb()))
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The message names why the DRM is unusable here (this environment may count as rooted).
        val drmErrors = listOf(R.string.player_incompatible_drm_personalisation, R.string.player_incompatible_drm_rooted,
            R.string.player_incompatible_drm_insecure).map { activity.getString(it) }
        assertTrue(dialog.isShowing && shadowOf(dialog).message.toString() in drmErrors)
        assertFalse(activity.isLivePlayerActive())
        assertNull(activity.supportFragmentManager.findFragmentByTag(DrawerSection.PLAY_LIVE.name))
        controller.pause().stop().destroy()
    }
}
