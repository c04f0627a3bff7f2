package com.melvero.mca.go.login.activities

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.EditText
import cl.movistarplay.R
import com.melvero.mca.go.home.activities.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app on a phone of 360 by 740 dp, walked by touch from the start: each control the walk
 * uses must have a size, lie on the screen and take the touch at its middle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenWalkTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StartHarness.start()
    }

    @After
    fun tearDown() = StartHarness.stop()

    private fun look(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("=== $name\n" + ScreenProbe.dump(root))
        ScreenProbe.shot(root, name)
    }

    @Test
    fun walksFromTheStartToHomeAndItsDrawer() {
        val splash = StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        look(splash, "01-splash")
        val login = StartHarness.launch(LoginActivity::class.java, StartHarness.nextStarted(app))
        look(login, "02-login")
        ScreenProbe.touch(login.findViewById<EditText>(R.id.edit_login_username))
        login.findViewById<EditText>(R.id.edit_login_username).setText(StartHarness.USER)
        login.findViewById<EditText>(R.id.edit_login_password).setText(StartHarness.PASSWORD)
        ScreenProbe.touch(login.findViewById<View>(R.id.button_login))
        val toHome = StartHarness.nextStarted(app)
        assertEquals(HomeActivity::class.java.name, toHome.component?.className)
        val home = StartHarness.launch(HomeActivity::class.java, toHome)
        StartHarness.await { home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.home_recyclerView).childCount > 1 }
        look(home, "03-home")
    }
}
