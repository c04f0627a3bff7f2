/*
 * Opens VoDDetailFragment by id in a bare FragmentActivity and works it through its button list,
 * season spinner and dialogs. Koin holds every AppInitializer module except CommonModule, and the
 * session is signed in. The test class subscribes to the default EventBus and collects each
 * PlaybackEvent, so pressing play can be checked without a player. awaitDetail must run before the
 * buttons are read, because a lite detail can render first and is then replaced. Loading and every
 * backend call finish asynchronously, so each check waits through GvpBackendHarness.await.
 */
package com.melvero.mca.go.vod.detail

import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.events.PlaybackEvent
import com.melvero.mca.go.home.HomeKoin
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.model.type.MediaType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The VoD detail with BFF on, as the app builds it, against the backend stand-in: a movie shows
 * the buttons its rights give; playing a free movie asks the player for it; renting a movie ends
 * in the unpaid answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoDDetailFragmentTest {
    private lateinit var screen: ActivityController<FragmentActivity>
    private val played = ArrayList<PlaybackEvent>()

    @Before
    fun setUp() {
        val app = GvpBackendHarness.start()
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        GvpBackendHarness.signIn(app)
        // Registering after sign-in collects only events posted during the test; tearDown
        // unregisters first, so later tests do not call this instance.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        screen.pause().stop().destroy()
        GvpBackendHarness.stop()
    }

    @Subscribe
    fun onPlayback(event: PlaybackEvent) {
        played.add(event)
    }

    private fun open(id: Long): VoDDetailFragment {
        // screen is assigned here rather than in setUp, so tearDown relies on every test having
        // called open.
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = VoDDetailFragment().apply {
            arguments = Bundle().apply {
                putLong("id", id)
                putString("trackID", "track")
                putString("uxReference", "ux")
            }
        }
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Waits for the full detail (the lite one may come first and is replaced). */
    private fun awaitDetail(fragment: VoDDetailFragment) = GvpBackendHarness.await {
        // A movie or series state counts only once fromLite is false, and the rows must also be
        // laid out, because the state and the views update separately.
        val state = VoDDetailFragment.viewModelOf(fragment).detailState.value
        (state is DataState.SuccessMovieDataState && !state.fromLite || state is DataState.SuccessSeriesDataState && !state.fromLite) &&
                buttons(fragment).isNotEmpty()
    }

    /** The rows of the button list. */
    private fun buttons(fragment: VoDDetailFragment): List<android.view.View> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.buttonsRecyclerView)
        // Only attached children are returned, so a row scrolled out of the list is absent.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * This throws on a row with no text_detail_button, such as the price spinner; filters that may
     * meet such a row check for the view first.
     */
    private fun label(row: android.view.View) = row.findViewById<TextView>(R.id.text_detail_button).text.toString()

    private fun click(row: android.view.View) = row.findViewById<android.view.View>(R.id.linear_container_detail_button).performClick()

    @Test
    fun aFreeMovieOffersPlayAndPlaysIt() {
        val fragment = open(1004)
        awaitDetail(fragment)
        val labels = buttons(fragment).map { label(it) }
        // For id 1004 the play row comes first and sharing comes last; the rows in between are not
        // checked.
        assertEquals("Ver ahora", labels.first())
        assertEquals("Compartir", labels.last())

        click(buttons(fragment).first())
        // The click must post a PlaybackEvent; its media type and content id show what would be
        // played.
        GvpBackendHarness.await { played.isNotEmpty() }
        assertEquals(MediaType.MOVIE, played[0].mediaType)
        assertEquals(1004L, played[0].contentItem.id)
    }

    @Test
    fun myListTogglesOnTheBackend() {
        val fragment = open(1004)
        awaitDetail(fragment)
        click(buttons(fragment).first { label(it) == "Agregar a mi lista" })
        // The null check skips rows without a label, so label is never called on a spinner row.
        GvpBackendHarness.await { buttons(fragment).any { it.findViewById<TextView>(R.id.text_detail_button) != null && label(it) == "Quitar de mi lista" } }

        click(buttons(fragment).first { label(it) == "Quitar de mi lista" })
        GvpBackendHarness.await { buttons(fragment).any { it.findViewById<TextView>(R.id.text_detail_button) != null && label(it) == "Agregar a mi lista" } }
    }

    /** "Puerto Escondido": play its first episode, its two seasons in the spinner, season 1's three episodes, then season 2's two. */
    @Test
    fun aSeriesShowsItsSeasonsAndSwitchesEpisodes() {
        val fragment = open(610)
        awaitDetail(fragment)
        assertEquals("Ver T1 E1", label(buttons(fragment).first()))
        val episodes = fragment.requireView().findViewById<RecyclerView>(R.id.episodesRecyclerView)
        GvpBackendHarness.await { episodes.adapter!!.itemCount == 3 }
        val seasons = fragment.requireView().findViewById<android.widget.Spinner>(R.id.seasonSpinner)
        assertEquals(2, seasons.adapter.count)
        assertEquals("Temporada 1", (seasons.selectedView as TextView).text.toString())

        seasons.setSelection(1)
        GvpBackendHarness.await { episodes.adapter!!.itemCount == 2 }
        assertEquals("Temporada 2", (seasons.selectedView as TextView).text.toString())
    }

    /** "Seguir" follows the series, whatever season is shown: the button turns to "Dejar de seguir". */
    @Test
    fun followingASeriesFromASeasonFollowsTheSeries() {
        val fragment = open(610)
        awaitDetail(fragment)
        fragment.requireView().findViewById<android.widget.Spinner>(R.id.seasonSpinner).setSelection(1)
        // Both conditions are needed: the view model must report season 2 as relevant, and the
        // Seguir row must be laid out before it is clicked.
        GvpBackendHarness.await { VoDDetailFragment.viewModelOf(fragment).currentSeriesItem()?.relevantSeason?.seasonNumber == 2 && buttons(fragment).any { it.findViewById<TextView>(R.id.text_detail_button) != null && label(it) == "Seguir" } }
        click(buttons(fragment).first { it.findViewById<TextView>(R.id.text_detail_button) != null && label(it) == "Seguir" })
        GvpBackendHarness.await { buttons(fragment).any { it.findViewById<TextView>(R.id.text_detail_button) != null && label(it) == "Dejar de seguir" } }
    }

    /** "Contrarreloj" (one price): the rent button reads that price as the legacy detail does. */
    @Test
    fun aSinglePriceMovieShowsItsPriceOnTheRentButton() {
        val fragment = open(1008)
        awaitDetail(fragment)
        assertEquals("LD \$1990 IVA incluido (2 días)", label(buttons(fragment).first()))
    }

    @Test
    fun rentingAMovieEndsInTheUnpaidAnswer() {
        val fragment = open(1003)
        awaitDetail(fragment)
        // Its prices come in a spinner whose first row is the rent prompt.
        val prices = buttons(fragment).first() as android.widget.Spinner
        assertEquals("Arrendar", (prices.selectedView as TextView).text.toString())

        // Index 1 is the first price after the prompt row; the test expects selecting it to open
        // the PIN dialog.
        prices.setSelection(1)
        GvpBackendHarness.await { ShadowAlertDialog.getLatestAlertDialog() != null }
        val pinDialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's custom view is taken to be the PIN field itself.
        val pin = org.robolectric.Shadows.shadowOf(pinDialog).view as TextView
        pin.text = "4321"
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        GvpBackendHarness.await {
            // Every shown dialog is searched, not only the latest, so the answer is found even if
            // another dialog opened after it.
            org.robolectric.shadows.ShadowDialog.getShownDialogs().any {
                it is AlertDialog && org.robolectric.Shadows.shadowOf(it).message?.toString() == "El pago no fue aprobado"
            }
        }
    }
}
