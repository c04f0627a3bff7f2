package com.melvero.mca.go.common.drawer.generator

import android.app.Application
import android.content.Intent
import com.melvero.mca.go.common.drawer.items.DrawerItem
import com.melvero.mca.go.epg.activities.TVGuideActivity
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.login.activities.SplashActivity
import com.melvero.mca.go.login.activities.StartHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The drawer of a signed-in screen: its sections in order, an item opening its screen, and the
 * logout item returning to the start.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerJobsTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StartHarness.start()
        StartHarness.signIn(app)
    }

    @After
    fun tearDown() = StartHarness.stop()

    @Test
    fun theDrawerListsTheSectionsOpensTheGuideAndLogsOut() {
        val home = StartHarness.launch(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtras(HomeActivity.getBundle()))
        val drawer = home.navigationDrawerFragment!!.drawer!!
        // My TV is added once the channel catalogue has loaded.
        StartHarness.await { drawer.getDrawerItem(DrawerSection.MY_TV.identifier) != null }

        val sections = drawer.drawerItems.map { (it as DrawerItem<*, *>).section }
        assertEquals(listOf(DrawerSection.SEARCH, DrawerSection.HOME, DrawerSection.TV_GUIDE), sections.take(3))
        assertEquals(DrawerSection.LOGOUT, sections.last())
        assertTrue(sections.contains(DrawerSection.MY_TV))

        drawer.setSelection(DrawerSection.TV_GUIDE.identifier, true)
        assertEquals(TVGuideActivity::class.java.name, StartHarness.nextStarted(app).component?.className)

        drawer.setSelection(DrawerSection.LOGOUT.identifier, true)
        val start = StartHarness.nextStarted(app)
        assertEquals(SplashActivity::class.java.name, start.component?.className)
        assertTrue(start.getBooleanExtra("EXTRA_LOGOUT", false))
    }
}
