/*
 * Syncs the EPG, loads six hours of schedules for the first playable channel and opens
 * LiveDetailFragment on a programme more than four hours later. It then presses record and cancel,
 * reading the server's scheduled recordings after each press. Koin gets every AppInitializer
 * module except CommonModule before sign-in. The EPG sync, the button list and the server calls
 * all finish asynchronously, so each step waits through GvpBackendHarness.await. Pages turns a
 * callback request into fields that a wait can poll.
 */
package com.melvero.mca.go.vod.detail

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.recording.GetAllRecordingSchedulesRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The live programme detail as the app shows it, against the backend stand-in: a programme later
 * today offers to record it, recording schedules it on the server and cancelling drops it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveDetailFragmentTest {
    private lateinit var screen: ActivityController<FragmentActivity>

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = GvpBackendHarness.start()
        // Every module AppInitializer lists except CommonModule is turned into a Koin module and
        // added to the running context.
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        GvpBackendHarness.signIn(app)
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        GvpBackendHarness.stop()
    }

    @Test
    fun aLaterProgrammeIsRecordedAndCancelledOnTheServer() {
        val epg = EpgManager.getInstance(app)
        epg.startEpgSync(Pages())
        GvpBackendHarness.await { epg.database.playableChannelIds.isNotEmpty() }
        val channelId = epg.database.playableChannelIds[0]
        // Both times derive from this aligned start: later is 4 × 3600 + 17 × 60 = 15420 s after
        // it, inside the 21600 s window requested next.
        val start = EpgManager.alignTimestamp(GvpConfiguration.getServerTimeSeconds(), -1, false)
        val later = start + 4 * 3600 + 17 * 60
        epg.updateSchedules(listOf(channelId), 0, start, start + 6 * 3600, "test.epg")
        GvpBackendHarness.await { epg.database.getSchedulesInRange(channelId, later, later).isNotEmpty() }
        val programme = epg.database.getSchedulesInRange(channelId, later, later)[0]

        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = LiveDetailFragment.newInstance(programme, "track", "ux", null, 0, ContentType.UNKNOWN, 0)
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // The button rows appear only after the fragment has loaded the programme's state, so the
        // label is polled before the click.
        GvpBackendHarness.await { label(fragment, "Grabar") != null }
        label(fragment, "Grabar")!!.findViewById<View>(R.id.linear_container_detail_button).performClick()

        GvpBackendHarness.await { scheduledOnServer().isNotEmpty() }
        // Equal start times tie the server's scheduled recording to this programme.
        assertEquals(programme.startTime, scheduledOnServer()[0].startTime)

        // Cancelling it drops it on the server.
        GvpBackendHarness.await { label(fragment, "Cancelar grabación") != null }
        label(fragment, "Cancelar grabación")!!.findViewById<View>(R.id.linear_container_detail_button).performClick()
        // The label turning back to Grabar shows that the fragment took in the cancel before the
        // server list is read.
        GvpBackendHarness.await { label(fragment, "Grabar") != null }
        assertEquals(emptyList<PVRRecordingSchedule>(), scheduledOnServer())
    }

    /** The button row with the given label, or null. */
    private fun label(fragment: LiveDetailFragment, text: String): View? {
        // Only rows attached as children are searched, so a row scrolled out of view is not found.
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.buttons_live_detail)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
            it.findViewById<TextView>(R.id.text_detail_button)?.text?.toString() == text
        }
    }

    private fun scheduledOnServer(): List<PVRRecordingSchedule> {
        val all = Pages<GVPPaginatedList<PVRRecordingSchedule>>()
        // Results land in a Pages listener; a failure sets done but leaves value null, so this
        // method then returns an empty list.
        GVPClient.executePaginated(GetAllRecordingSchedulesRequest(GVPClient.getSession(), PVRRecordingStateType.SCHEDULED), -1L, true, all)
        GvpBackendHarness.await { all.done }
        return all.value?.list.orEmpty()
    }

    /**
     * done turns true on success and on failure alike, so a wait on it ends even when the request
     * fails; value is set only by a success.
     */
    private class Pages<T> : GvpRequestListener<T>() {
        var value: T? = null
        var done = false
        override fun onGvpRequestSuccess(result: T) {
            value = result
            done = true
        }

        override fun onGvpRequestFailure(e: GvpException) {
            done = true
        }
    }
}
