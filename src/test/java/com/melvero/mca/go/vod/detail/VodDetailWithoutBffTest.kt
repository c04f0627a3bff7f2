package com.melvero.mca.go.vod.detail

import android.app.Application
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.di2.VodDetailModule
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The VoD detail with BFF off (the stand-in's remote config), as VodDetailModule builds it: the
 * catalogue detail loads a series through the detail manager and shows its seasons and episodes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodDetailWithoutBffTest {
    private lateinit var screen: ActivityController<FragmentActivity>

    @Before
    fun setUp() {
        val app = GvpBackendHarness.start()
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        GvpBackendHarness.signIn(app)
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        GvpBackendHarness.stop()
    }

    /** "Puerto Escondido": its two seasons in the spinner, season 1's three episodes, then season 2's two. */
    @Test
    fun aSeriesShowsItsSeasonsAndSwitchesEpisodes() {
        val fragment = GlobalContext.get().koin.get<DetailFragment>(VodDetailModule.vodDetailFragmentKey) {
            parametersOf(610L, "track", "ux")
        }
        assertTrue(fragment is VodDetailFragment)
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val episodes = fragment.requireView().findViewById<RecyclerView>(R.id.episodesRecyclerView)
        GvpBackendHarness.await { episodes.adapter?.itemCount == 3 }
        val seasons = fragment.requireView().findViewById<Spinner>(R.id.seasonSpinner)
        assertEquals(2, seasons.adapter.count)

        seasons.setSelection(1)
        GvpBackendHarness.await { episodes.adapter?.itemCount == 2 }
    }
}
