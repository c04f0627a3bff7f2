package com.melvero.mca.go.login.oidc.activities

import android.app.Application
import android.view.View
import android.webkit.WebView
import cl.movistarplay.R
import com.melvero.hybridge.HybridgeBroadcaster
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.login.activities.SplashActivity
import com.melvero.mca.go.login.activities.StartHarness
import com.melvero.mca.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * The start of a product whose remote config signs in through OIDC: the start opens the OIDC login,
 * whose web page (the stand-in's sign-in form) hands the session to the app, which opens home.
 */
@RunWith(RobolectricTestRunner::class)
class LoginOidcActivityTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StartHarness.start()
    }

    @After
    fun tearDown() = StartHarness.stop()

    @Test
    fun withOidcTheStartOpensTheOidcLoginWhosePageSignsInToHome() {
        BackendServer.setKeyValue("AUTH", "AUTH_TYPE", "OIDC")
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        val toLogin = StartHarness.nextStarted(app)
        assertEquals(LoginOidcActivity::class.java.name, toLogin.component?.className)

        val login = StartHarness.launch(LoginOidcActivity::class.java, toLogin)
        login.findViewById<View>(R.id.button_start_now).performClick()
        var webView: WebView? = null
        StartHarness.await { webView = login.findViewById(R.id.webview_authentication); webView?.let { shadowOf(it).lastLoadedUrl } != null }

        // The user fills in the page's form; its answer posts the result to the app's bridge, as its script does.
        val page = (URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection).run {
            doOutput = true
            outputStream.use { it.write("username=${StartHarness.USER}&password=${StartHarness.PASSWORD}".toByteArray()) }
            inputStream.bufferedReader().readText()
        }
        HybridgeBroadcaster.getInstance(webView).postMessage(Regex("<script id=\"result\" type=\"application/json\">(.*?)</script>").find(page)!!.groupValues[1])
        assertEquals(HomeActivity::class.java.name, StartHarness.nextStarted(app).component?.className)
    }
}
