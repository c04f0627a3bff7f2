package com.melvero.mca.go.vod.detail

import android.app.AlertDialog
import android.app.Application
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.events.MessageEvent
import com.melvero.mca.go.events.PlaybackEvent
import com.melvero.mca.go.di2.VodDetailModule
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.detail.adapter.EpisodesAdapter
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.playback2.SetMovieResumeDataRequest
import com.melvero.mca.go.user.UserContentManager
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The VoD detail with BFF off (the stand-in's remote config), as VodDetailModule builds it: the
 * catalogue detail loads a series through the detail manager and shows its seasons and episodes;
 * a season opens on the episode the user left half watched;
 * a free movie opened as a home card opens it (with no track id) offers play and plays it; renting
 * a movie ends in the stand-in's unpaid answer; a movie opened again shows its cast once; an
 * external catch-up offers its partner's page; a series is shared with its name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodDetailWithoutBffTest {
    private lateinit var screen: ActivityController<FragmentActivity>
    private val played = ArrayList<PlaybackEvent>()
    private val messages = ArrayList<String>()

    @Before
    fun setUp() {
        val app = GvpBackendHarness.start()
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        GvpBackendHarness.signIn(app)
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onPlayback(event: PlaybackEvent) {
        played.add(event)
    }

    @Subscribe
    fun onMessage(event: MessageEvent) {
        messages.add(event.message)
    }

    private fun open(id: Long, trackId: String?): VodDetailFragment {
        val fragment = GlobalContext.get().koin.get<DetailFragment>(VodDetailModule.vodDetailFragmentKey) {
            parametersOf(id, trackId, "ux")
        }
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment as VodDetailFragment
    }

    /** The labels of the detail's buttons. */
    private fun buttons(fragment: VodDetailFragment): List<TextView> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.buttonsRecyclerView)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById(R.id.text_detail_button) }
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        screen.pause().stop().destroy()
        GvpBackendHarness.stop()
    }

    /** "Puerto Escondido": its two seasons in the spinner, season 1's three episodes, then season 2's two; the detail is reported. */
    @Test
    fun aSeriesShowsItsSeasonsAndSwitchesEpisodes() {
        val fragment = open(610L, "track")

        val episodes = fragment.requireView().findViewById<RecyclerView>(R.id.episodesRecyclerView)
        GvpBackendHarness.await { episodes.adapter?.itemCount == 3 }
        val seasons = fragment.requireView().findViewById<Spinner>(R.id.seasonSpinner)
        assertEquals(2, seasons.adapter.count)

        seasons.setSelection(1)
        GvpBackendHarness.await { episodes.adapter?.itemCount == 2 }
        assertTrue(FirebaseAnalytics.getInstance(screen.get()).events.any { it.first == "view_item" })
    }

    /** "Puerto Escondido" season 1, opened after its "El Faro" was left half watched: that episode is the one selected. */
    @Test
    fun aSeasonOpensOnTheEpisodeLeftHalfWatched() {
        var saved = false
        GVPClient.executeRequest(SetMovieResumeDataRequest(GVPClient.getSession(), "61012", 1200, -1L, "es"),
            object : GvpRequestListener<Boolean>() {
                override fun onGvpRequestSuccess(result: Boolean?) { saved = true }
            }, -1L)
        GvpBackendHarness.await { saved }
        // As the next start of the app finds it: no current episodes kept from earlier.
        UserContentManager.clearCache()
        UserContentManager.resetTimestamps()

        val fragment = open(6101L, "track")
        val episodes = fragment.requireView().findViewById<RecyclerView>(R.id.episodesRecyclerView)
        GvpBackendHarness.await { episodes.adapter?.itemCount == 3 }
        assertEquals(1, (episodes.adapter as EpisodesAdapter).selectedPosition)
    }

    /** "La Receta de Mamá" (free), opened with no track id: "Ver ahora" plays it, with its age rating, on this device. */
    @Test
    fun aFreeMovieFromAHomeCardOffersPlayAndPlaysIt() {
        val fragment = open(1004L, null)
        GvpBackendHarness.await { buttons(fragment).isNotEmpty() }
        assertEquals("Ver ahora", buttons(fragment)[0].text.toString())

        (buttons(fragment)[0].parent as android.view.View).performClick()
        GvpBackendHarness.await { played.isNotEmpty() }
        val movie = played[0].contentItem
        assertEquals(1004L, movie.id)
        assertEquals("TE", movie.ageRating.code)
        assertTrue(movie.isPlayableOn(GvpConfigManager.getGvpConfiguration()!!.deviceTypeString))
    }

    /** "Aventuras del Pudú": "Compartir" sends the series' name before its description. */
    @Test
    fun aSeriesIsSharedWithItsName() {
        val fragment = open(613L, "track")
        GvpBackendHarness.await { buttons(fragment).any { it.text.toString() == "Compartir" } }
        (buttons(fragment).first { it.text.toString() == "Compartir" }.parent as android.view.View).performClick()
        val chooser = Shadows.shadowOf(screen.get()).nextStartedActivity
        val text = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.getStringExtra(android.content.Intent.EXTRA_TEXT)
        assertTrue(text, text!!.startsWith("Aventuras del Pudú Un pudú curioso"))
    }

    /** "El Último Tren a Arica", opened twice: its two actors, once each. */
    @Test
    fun aMovieOpenedAgainShowsItsCastOnce() {
        for (time in 1..2) {
            if (time == 2) screen.pause().stop().destroy()
            val actors = open(1001L, "track").requireView().findViewById<RecyclerView>(R.id.actorsRecyclerView)
            GvpBackendHarness.await { (actors.adapter?.itemCount ?: 0) > 0 }
            assertEquals(2, actors.adapter!!.itemCount)
        }
    }

    /** "Código Volcán": a price of its spinner (the SD 48-hour rental), the purchase PIN, then the unpaid answer. */
    @Test
    fun rentingAMovieEndsInTheUnpaidAnswer() {
        val fragment = open(1003L, "track")
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.buttonsRecyclerView)
        GvpBackendHarness.await { list.getChildAt(0) is Spinner }
        val prices = list.getChildAt(0) as Spinner
        // Its first price is the SD rental.
        assertEquals("LD \$1990 IVA incluido (2 días)", (prices.adapter.getDropDownView(1, null, prices) as TextView).text.toString())
        prices.setSelection(1)
        GvpBackendHarness.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val pinDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(Shadows.shadowOf(pinDialog).message.toString().contains("«Código Volcán» durante 2 días"))
        (Shadows.shadowOf(pinDialog).view as TextView).text = "4321"
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        GvpBackendHarness.await { Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.toString() == "El pago no fue aprobado" }
    }

    /** "Crónicas del Salitre" (external catch-up): "Ver en la web del canal" offers the partner's page of it. */
    @Test
    fun anExternalCatchupOffersItsPartnersPage() {
        val fragment = open(1016L, "track")
        GvpBackendHarness.await { buttons(fragment).isNotEmpty() }
        assertEquals("Ver en la web del canal", buttons(fragment)[0].text.toString())

        (buttons(fragment)[0].parent as android.view.View).performClick()
        GvpBackendHarness.await { messages.isNotEmpty() }
        assertEquals(System.getProperty("mca.backend.url") + "/web/socio/cronicas-del-salitre", messages[0])
    }
}
