package com.melvero.mca.go.login.activities

import android.app.AlertDialog
import android.app.Application
import android.view.KeyEvent
import android.widget.TextView
import cl.movistarplay.R
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The start's version check against the remote config's UPDATE values (the app is 8.1.4). Its own
 * class: the start keeps its update flags for the process, so the check must be the first start.
 */
@RunWith(RobolectricTestRunner::class)
class SplashVersionCheckTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StartHarness.start()
    }

    @After
    fun tearDown() {
        AlertDialogHelper.dismissCurrentDialog()
        StartHarness.stop()
    }

    @Test
    fun aMinimumAboveTheAppAsksForTheUpdateAndTheAppsOwnMarketVersionFlagsNone() {
        BackendServer.setKeyValue("UPDATE", "ANDROID_MIN", "[21, 9.0.0]")
        BackendServer.setKeyValue("UPDATE", "ANDROID_MKT", "[21, 9.0.0]")
        val splash = StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        StartHarness.await { ShadowAlertDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.dialog_version_update_button),
                dialog.findViewById<TextView>(R.id.text_dialog_version_mandatory_update_action).text.toString())
        // "Actualizar" asks Play services first; without them here it opens nothing, and throws nothing.
        dialog.findViewById<TextView>(R.id.text_dialog_version_mandatory_update_action).performClick()
        assertNull(shadowOf(app).nextStartedActivity)

        // Back closes the app. With the market version the installed one, the next start goes on
        // with no update to offer.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(splash.isFinishing)
        AlertDialogHelper.dismissCurrentDialog()
        // The next start reads the remote config already fetched.
        GvpConfigManager.getAndroidKeyValues()!!.version.apply { androidMin = "[21, 8.0.0]"; androidMkt = "[21, 8.1.4]" }
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        val next = StartHarness.nextStarted(app)
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertFalse(next.getBooleanExtra("key_new_update_available", true))
    }

    @Test
    fun aMandatoryUpdateStopsASecondStartInTheSameProcess() {
        BackendServer.setKeyValue("UPDATE", "ANDROID_MIN", "[21, 8.0.0]")
        BackendServer.setKeyValue("UPDATE", "ANDROID_MKT", "[21, 8.1.0]")
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        assertEquals(LoginActivity::class.java.name, StartHarness.nextStarted(app).component?.className)

        // The next start (after a logout, say) finds a minimum above the app: it stays on the update dialog.
        BackendServer.setKeyValue("UPDATE", "ANDROID_MIN", "[21, 9.0.0]")
        BackendServer.setKeyValue("UPDATE", "ANDROID_MKT", "[21, 9.0.0]")
        GvpConfigManager.getAndroidKeyValues()!!.version.apply { androidMin = "[21, 9.0.0]"; androidMkt = "[21, 9.0.0]" }
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        StartHarness.await { ShadowAlertDialog.getLatestDialog()?.isShowing == true }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
