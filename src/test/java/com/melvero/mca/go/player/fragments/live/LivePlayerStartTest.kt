package com.melvero.mca.go.player.fragments.live

import android.app.AlertDialog
import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.events.ItaasScheduleEvent
import com.melvero.mca.go.events.LiveScheduleEvent
import com.melvero.mca.go.mycontents.activities.MyTVActivity
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.player.fragments.live.cast.LivePlaybackPresenter
import com.melvero.mca.go.player.ui.LiveChannelRecyclerView
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.player.PlayerHarness
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Watching a live channel from a screen, signed in against the backend stand-in. The DRM agent has
 * no credentials, so its initialisation fails and the request stops at the DRM
 * error the app shows; behind that check (the test's own agent) the channel plays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePlayerStartTest {
    private lateinit var app: Application
    private lateinit var controller: ActivityController<MyTVActivity>
    private lateinit var activity: MyTVActivity

    @Before
    fun setUp() {
        app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        BaseActivity.gvpInitialized = false
        controller = Robolectric.buildActivity(MyTVActivity::class.java).setup()
        activity = controller.get()
        GvpBackendHarness.await { AppPreferences.getDrmLevel(app) != DrmLevel.UNTESTED }
        AlertDialogHelper.dismissCurrentDialog()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        GvpBackendHarness.stop()
    }

    @Test
    fun aLiveChannelRequestStopsAtTheDrmErrorAndOpensNoPlayer() {
        EventBus.getDefault().post(ItaasScheduleEvent(1, true, 0, true, Breadcrumb()))
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The message names why the DRM is unusable here (this environment may count as rooted).
        val drmErrors = listOf(R.string.player_incompatible_drm_personalisation, R.string.player_incompatible_drm_rooted,
            R.string.player_incompatible_drm_insecure).map { activity.getString(it) }
        assertTrue(dialog.isShowing && shadowOf(dialog).message.toString() in drmErrors)
        assertFalse(activity.isLivePlayerActive())
        assertNull(activity.supportFragmentManager.findFragmentByTag(DrawerSection.PLAY_LIVE.name))
    }

    private val fragment = { activity.supportFragmentManager.findFragmentByTag(DrawerSection.PLAY_LIVE.name) }
    private val player = { fragment()?.let { ReflectionHelpers.getField<LivePlaybackPresenter>(it, "presenter").castingStrategy.player } }
    private val epg by lazy { EpgManager.getInstance(app) }
    private fun miniguideTitle() = fragment()!!.requireView().findViewById<TextView>(R.id.text_title_miniguide).text.toString()

    /** The names of the programmes on air on the channel from the given moment to now. */
    private fun onAir(channelId: Long, since: Long) =
        epg.database.getSchedulesInRange(channelId, since, GvpConfiguration.getServerTimeSeconds()).map { it.name }

    /** The channel's programme on air, from its detail's "Ver en vivo", behind the DRM check: plays its channel live. */
    private fun playLive(channelId: Long? = null): Long {
        PlayerHarness.prepare(app)
        var synced = false
        epg.startEpgSync(object : GvpRequestListener<List<Long>>() { override fun onGvpRequestSuccess(ids: List<Long>?) { synced = true } })
        GvpBackendHarness.await { synced && epg.database.playableChannelIds.isNotEmpty() }
        val id = channelId ?: epg.database.playableChannelIds[0]
        val now = GvpConfiguration.getServerTimeSeconds()
        val start = EpgManager.alignTimestamp(now, -1, false)
        // The screen's own EPG sync may clear what an earlier update stored: asked again every 2 s.
        var tries = 0
        GvpBackendHarness.await {
            if (tries++ % 200 == 0) epg.updateSchedules(epg.database.playableChannelIds, 0, start, start + 6 * 3600, "test.epg")
            epg.database.getSchedulesInRange(id, now, now).isNotEmpty()
        }
        val programme = epg.database.getSchedulesInRange(id, now, now)[0]

        EventBus.getDefault().post(LiveScheduleEvent(programme, 0, Breadcrumb.Builder().withTrackId("guide").withUxReference("guide").breadcrumb))
        val buttons = { activity.findViewById<RecyclerView>(R.id.buttons_live_detail) }
        val play = { (0 until (buttons()?.childCount ?: 0)).map { buttons().getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_detail_button)?.text == "Ver en vivo" } }
        GvpBackendHarness.await { play() != null }
        play()!!.findViewById<View>(R.id.linear_container_detail_button).performClick()

        GvpBackendHarness.await { PlayerHarness.hasSurface(player()) }
        PlayerHarness.start(player()!!)
        GvpBackendHarness.await { player()!!.isPlaying }
        return now
    }

    /** The programme on air on the first channel, from its detail's "Ver en vivo". */
    @Test
    fun behindTheDrmCheckAProgrammeOnAirPlaysItsChannelLive() {
        val since = playLive()

        assertTrue(PlayerHarness.engine(player()!!).isLiveStreaming)
        // The player's miniguide names the programme on air (the next one, if it began meanwhile).
        assertTrue(miniguideTitle() in onAir(epg.database.playableChannelIds[0], since))
    }

    /** "Pehuén Kids" chosen from the player's channel list while "Cordillera Deportes" plays: its stream plays and the miniguide names its programme. */
    @Test
    fun behindTheDrmCheckAChannelChosenFromThePlayersListPlays() {
        playLive(2)
        val list = fragment()!!.requireView().findViewById<LiveChannelRecyclerView>(R.id.list_channel)
        // A drag on the list opens it; then the channel's row is tapped.
        val at = { action: Int, y: Float -> list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0)) }
        at(MotionEvent.ACTION_DOWN, 300f); at(MotionEvent.ACTION_MOVE, 200f); at(MotionEvent.ACTION_MOVE, 100f); at(MotionEvent.ACTION_UP, 100f)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.getTag(R.id.channel_id) == "Pehuén Kids" } }
        GvpBackendHarness.await { list.opened && row() != null }
        val since = GvpConfiguration.getServerTimeSeconds()
        row()!!.findViewById<View>(R.id.linearlayout_channel_container).performClick()

        val kids = epg.database.getStreams(5)[0].url
        GvpBackendHarness.await { player()!!.isPlaying && ReflectionHelpers.getField<String>(PlayerHarness.engine(player()!!), "source") == kids }
        assertTrue(miniguideTitle() in onAir(5, since))
    }
}
