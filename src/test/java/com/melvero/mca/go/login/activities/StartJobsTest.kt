package com.melvero.mca.go.login.activities

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cl.movistarplay.R
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.panicmode.activities.PanicModeActivity
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The start: the launcher opens SplashActivity, which signs in with the stored device and goes on
 * to the login, home or panic-mode screen; the login screen signs in with user and password.
 * One test walks the whole chain: the app's Koin objects keep state across Robolectric's
 * per-test applications, so a second start in the same JVM does not begin clean.
 */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StartHarness.start()
    }

    @After
    fun tearDown() = StartHarness.stop()

    private fun shownMessage(): String? =
            (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    @Test
    fun theStartRoutesANewDeviceToLoginTheUserToHomeAndThePanicFlagToPanicMode() {
        // A new device: the stored-device sign-in fails, so the start ends on the login screen.
        BackendServer.setKeyValue("ANALYTICS", "APPSFLYER_DEV_KEY", "af-dev-key")
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        val toLogin = StartHarness.nextStarted(app)
        assertEquals(LoginActivity::class.java.name, toLogin.component?.className)
        // The start has given the tracking SDK the configuration's dev key.
        assertEquals("af-dev-key", com.appsflyer.j.a().a("AppsFlyerKey"))

        val login = StartHarness.launch(LoginActivity::class.java, toLogin)
        // Its "recover password" link opens the in-app web page under that title.
        login.findViewById<View>(R.id.text_login_recover_password).performClick()
        val web = StartHarness.launch(LoginInAppWebActivity::class.java, StartHarness.nextStarted(app))
        assertEquals(login.getString(R.string.login_recover_pass_inapp_navigation_bar_title), web.findViewById<TextView>(R.id.title_toolbar).text.toString())

        // Login: an empty and a wrong password are refused, the stand-in user's opens home.
        val button = login.findViewById<View>(R.id.button_login)
        login.findViewById<EditText>(R.id.edit_login_username).setText(StartHarness.USER)
        button.performClick()
        assertEquals(login.getString(R.string.login_empty_pass_dialog_message), login.findViewById<TextView>(R.id.text_login_error).text.toString())

        login.findViewById<EditText>(R.id.edit_login_password).setText("wrong")
        button.performClick()
        StartHarness.await { button.isEnabled }
        assertNull(shadowOf(app).nextStartedActivity)

        login.findViewById<EditText>(R.id.edit_login_password).setText(StartHarness.PASSWORD)
        button.performClick()
        assertEquals(HomeActivity::class.java.name, StartHarness.nextStarted(app).component?.className)

        // The next start signs in with the now trusted device and goes straight home.
        GVPClient.setSession(null)
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        assertEquals(HomeActivity::class.java.name, StartHarness.nextStarted(app).component?.className)

        // With a panic channel in the remote config, the start opens panic mode instead: the
        // channel's programme on air, whose "Ver ahora" plays it up to the root check's stop.
        GvpConfigManager.getAndroidKeyValues()!!.defaultSettings.panicButtonPid = "LCH1"
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        val toPanic = StartHarness.nextStarted(app)
        assertEquals(PanicModeActivity::class.java.name, toPanic.component?.className)
        val panic = StartHarness.launch(PanicModeActivity::class.java, toPanic)
        val play = panic.findViewById<TextView>(R.id.play_button_cover_editorial)
        StartHarness.await { play.isShown }
        // The start's DRM initialisation fails first (no credentials): its message is closed.
        StartHarness.await { AppPreferences.getDrmLevel(app) != DrmLevel.UNTESTED && shownMessage() != null }
        AlertDialogHelper.dismissCurrentDialog()
        play.performClick()
        StartHarness.await { shownMessage() != null }
        assertEquals(app.getString(R.string.player_incompatible_drm_rooted_ui), shownMessage())
    }
}
