package com.melvero.mca.go.panicmode.activities

import android.app.Application
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.login.activities.SplashActivity
import com.melvero.mca.go.login.activities.StartHarness
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.util.ChannelIdParser
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Panic mode as the start opens it for the remote config's panic channel, against the backend
 * stand-in. Its own class: the start keeps its state for the process (see StartJobsTest).
 */
@RunWith(RobolectricTestRunner::class)
class PanicModeActivityTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StartHarness.start()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        StartHarness.stop()
    }

    /** The user leaves panic mode before its programme arrives: the late answer finds no screen to fill. */
    @Test
    fun aProgrammeArrivingAfterTheUserLeftIsDropped() {
        // The answer comes through RxJava, which hands what it throws to its error handler (on a device, a crash).
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        StartHarness.signIn(app)
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        assertEquals(HomeActivity::class.java.name, StartHarness.nextStarted(app).component?.className)
        GvpConfigManager.getAndroidKeyValues()!!.defaultSettings.panicButtonPid = "LCH1"
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        val panic = Robolectric.buildActivity(PanicModeActivity::class.java, StartHarness.nextStarted(app)).create().start().postCreate(null).resume()
        // The screen asks for the programme, and the user leaves before its answer is handled.
        panic.get().supportFragmentManager.executePendingTransactions()
        panic.pause().stop().destroy()

        // The same request, made now, is answered; the main loop then runs a second more for the screen's own.
        var answered = false
        EpgManager.getInstance(app).getLiveScheduleInRange(ChannelIdParser.toChannelId("LCH1"), GvpConfiguration.getServerTimeSeconds(),
                object : GvpRequestListener<LiveSchedule>() {
                    override fun onGvpRequestSuccess(result: LiveSchedule?) { answered = true }
                })
        StartHarness.await { answered }
        val end = System.currentTimeMillis() + 1000
        StartHarness.await { System.currentTimeMillis() > end }
        assertEquals(emptyList<Throwable>(), errors)
    }
}
