package com.melvero.mca.go.login.activities

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cl.movistarplay.R
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.panicmode.activities.PanicModeActivity
import com.melvero.mca.gvpclient.GVPClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the launcher opens SplashActivity, which signs in with the stored device and goes on
 * to the login, home or panic-mode screen; the login screen signs in with user and password.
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

    @Test
    fun aNewDeviceReachesTheLoginScreen() {
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))

        assertEquals(LoginActivity::class.java.name, StartHarness.nextStarted(app).component?.className)
    }

    @Test
    fun aSignedInDeviceReachesHome() {
        StartHarness.signIn(app)
        GVPClient.setSession(null)

        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))

        assertEquals(HomeActivity::class.java.name, StartHarness.nextStarted(app).component?.className)
    }

    @Test
    fun thePanicFlagLeadsToPanicMode() {
        StartHarness.signIn(app)
        // The remote config names a panic channel (the flag the start reads).
        GvpConfigManager.getAndroidKeyValues()!!.defaultSettings.panicButtonPid = "1"

        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))

        assertEquals(PanicModeActivity::class.java.name, StartHarness.nextStarted(app).component?.className)
    }

    @Test
    fun emptyAndWrongPasswordsAreRefusedAndTheRightOneOpensHome() {
        val login = StartHarness.launch(LoginActivity::class.java, android.content.Intent(app, LoginActivity::class.java))
        val error = login.findViewById<TextView>(R.id.text_login_error)
        login.findViewById<EditText>(R.id.edit_login_username).setText(StartHarness.USER)

        login.findViewById<View>(R.id.button_login).performClick()
        assertEquals(login.getString(R.string.login_empty_pass_dialog_message), error.text.toString())

        login.findViewById<EditText>(R.id.edit_login_password).setText("wrong")
        login.findViewById<View>(R.id.button_login).performClick()
        StartHarness.await { login.findViewById<View>(R.id.button_login).isEnabled }
        assertNull(shadowOf(app).nextStartedActivity)

        login.findViewById<EditText>(R.id.edit_login_password).setText(StartHarness.PASSWORD)
        login.findViewById<View>(R.id.button_login).performClick()
        assertEquals(HomeActivity::class.java.name, StartHarness.nextStarted(app).component?.className)
        assertTrue(GVPClient.getSession() != null)
    }
}
