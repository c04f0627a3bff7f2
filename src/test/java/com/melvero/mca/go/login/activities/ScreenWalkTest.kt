package com.melvero.mca.go.login.activities

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.epg.activities.TVGuideActivity
import com.melvero.mca.go.home.activities.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The app on a phone of 360 by 740 dp, walked by touch from the start: each control the walk
 * uses must have a size, lie on the screen and take the touch at its middle. A picture of each
 * screen, with its views' places and sizes, goes to target/screens.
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

    private fun look(activity: Activity, name: String) = ScreenProbe.shot(activity.window.decorView, name)

    @Test
    fun walksFromTheStartThroughLoginHomeAndTheDrawerToTheGuideAndItsTimeDialog() {
        StartHarness.launch(SplashActivity::class.java, StartHarness.launcherIntent(app))
        val login = StartHarness.launch(LoginActivity::class.java, StartHarness.nextStarted(app))
        look(login, "01-login")
        for ((field, text) in listOf(R.id.edit_login_username to StartHarness.USER, R.id.edit_login_password to StartHarness.PASSWORD)) {
            ScreenProbe.touch(login.findViewById<EditText>(field))
            login.findViewById<EditText>(field).setText(text)
        }
        ScreenProbe.touch(login.findViewById<View>(R.id.button_login))
        val toHome = StartHarness.nextStarted(app)
        assertEquals(HomeActivity::class.java.name, toHome.component?.className)

        // Home: the rails take the screen's width, with their titles and covers.
        val home = StartHarness.launch(HomeActivity::class.java, toHome)
        val rails = home.findViewById<RecyclerView>(R.id.home_recyclerView)
        StartHarness.await { rails.findViewById<RecyclerView>(R.id.recycler_view)?.childCount ?: 0 > 0 }
        look(home, "02-home")
        val rail = rails.findViewById<RecyclerView>(R.id.recycler_view)
        ScreenProbe.assertOnScreen(rails.findViewById(R.id.text_card_header))
        assertEquals(rails.width, rail.width)
        ScreenProbe.assertOnScreen(rail.getChildAt(0))

        // The toolbar's menu button opens the drawer (its slide runs as the window draws).
        val toolbar = home.findViewById<Toolbar>(R.id.toolbar)
        ScreenProbe.touch((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton })
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        val frame = Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888)
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            home.window.decorView.draw(Canvas(frame))
        }
        assertTrue(drawer.isDrawerOpen(home.findViewById<View>(R.id.navigation_drawer)))
        look(home, "03-drawer")

        // Its "Guía de TV" row opens the guide, under its title.
        val items = (home as BaseActivity).navigationDrawerFragment!!.drawer!!
        ScreenProbe.touch(items.recyclerView.findViewHolderForAdapterPosition(items.getPosition(DrawerSection.TV_GUIDE.identifier))!!.itemView)
        val toGuide = StartHarness.nextStarted(app)
        assertEquals(TVGuideActivity::class.java.name, toGuide.component?.className)
        val guide = StartHarness.launch(TVGuideActivity::class.java, toGuide)
        look(guide, "04-guide")
        ScreenProbe.assertOnScreen(guide.findViewById(R.id.title_toolbar))

        // Its time button opens the time dialog, whose buttons take the touch.
        ScreenProbe.touch(guide.findViewById(R.id.button_select_time_epg_filter))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val dialog = (guide.supportFragmentManager.findFragmentByTag("epgFilterDialog") as DialogFragment).dialog!!.window!!.decorView
        ScreenProbe.shot(dialog, "05-guide-time")
        ScreenProbe.touch(dialog.findViewById(R.id.primetime_action))
        ScreenProbe.touch(dialog.findViewById(R.id.accept_action))
    }
}
