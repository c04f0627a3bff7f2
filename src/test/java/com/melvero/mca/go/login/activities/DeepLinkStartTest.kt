package com.melvero.mca.go.login.activities

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.epg.grid.GuideKoin
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.i18n.I18nManager
import com.melvero.mca.go.network.http.OkHttpUrlFetcher
import com.melvero.mca.go.network.scheduling.DefaultSchedulerProvider
import com.melvero.mca.go.vod.detail.VodDetailFragment
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Deep links as the OS hands them to the app: the VIEW intent opens SplashActivity, which
 * signs in with the trusted device and hands the link to home, which opens the linked product's detail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkStartTest {
    private lateinit var app: Application
    private var home: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        GuideKoin.screens(app)
        // What the app's own application does first; the start's string bundles need it.
        I18nManager.init(PreferenceManager.getDefaultSharedPreferences(app), DefaultSchedulerProvider(), OkHttpUrlFetcher())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    @After
    fun tearDown() {
        AlertDialogHelper.dismissCurrentDialog()
        home?.pause()?.stop()?.destroy()
        GvpBackendHarness.stop()
    }

    @Test
    fun aLinkOpensSplashThenHomeWithTheProductDetail() {
        // A fresh start: the device is trusted, no session is open yet.
        GVPClient.setSession(null)
        val link = "https://tv.example/serie/VOD/puerto-escondido-610"
        StartHarness.launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, SplashActivity::class.java))
        val toHome = StartHarness.nextStarted(app)
        assertEquals(HomeActivity::class.java.name, toHome.component?.className)
        assertEquals(link, toHome.getStringExtra("deep_linking_uri"))

        home = Robolectric.buildActivity(HomeActivity::class.java, toHome).setup()
        GuideKoin.closeDrmError()
        val screens = home!!.get().supportFragmentManager
        GvpBackendHarness.await { screens.findFragmentByTag(DrawerSection.VOD_DETAIL.name) != null }
        assertTrue(screens.findFragmentByTag(DrawerSection.VOD_DETAIL.name) is VodDetailFragment)
    }
}
