/*
 * Drives MyTVActivity under Robolectric against GvpBackendHarness. Each test books programmes
 * through the Koin-bound RecordingRequest in record, opens the future or finished recordings tab
 * with openTab, and acts on the first row through pick, which opens that row's PvrDetailsDialog
 * and clicks an action by its label. setUp must start the harness, sign in and load the Koin
 * modules before openTab builds the activity; once built, that activity is reused for every tab in
 * the test. Lists only create child views after rows lays them out, and work on other threads is
 * followed with GvpBackendHarness.await and by idling the main looper. Two tests first sign in a
 * second user, whose finished recordings offer play, protect and unprotect actions.
 */
package com.melvero.mca.go.mycontents.activities

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.mycontents.adapters.FinishedRecordingsAdapter
import com.melvero.mca.go.mycontents.adapters.TabPagerAdapter
import com.melvero.mca.go.mycontents.model.MyTvType
import com.melvero.mca.go.mycontents.pvrdetails.PvrDetailsDialog
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.player.fragments.playback.VodPlayerFragment
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.pvr.RecordingActions
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.recording.schedule.ProtectCallback
import com.melvero.mca.gvpclient.recording.schedule.RecordingRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.player.PlaybackController
import com.melvero.mca.player.PlayerHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/**
 * My TV's recording tabs against the backend stand-in: recordings made through the app's recording
 * request are listed as future or finished, and their action dialog cancels, deletes or protects
 * them on the backend. (Apart from MyTVActivityTest: its download test leaves the process unable to
 * load the EPG for a later test.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyTVRecordingsTest {
    /**
     * Set by the first openTab call and kept for the rest of the test, so switching tabs changes
     * the pager page instead of building a second activity; tearDown checks isInitialized because
     * it stays unset until a tab is opened.
     */
    private lateinit var controller: ActivityController<MyTVActivity>
    private lateinit var activity: MyTVActivity

    @Before
    fun setUp() {
        val app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        // Every module in AppInitializer.modules except CommonModule is created and added to the
        // running Koin context; record later resolves RecordingRequest from this context through
        // GlobalContext.
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        // The flag is static, so its value would carry over from an earlier test in the same
        // process; it is cleared before the activity is built.
        BaseActivity.gvpInitialized = false
    }

    @After
    fun tearDown() {
        // Only an activity that openTab built is walked through pause, stop and destroy, in that
        // lifecycle order.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Any dialog still open is closed before the harness stops, so it does not outlive the
        // backend it was showing.
        AlertDialogHelper.dismissCurrentDialog()
        GvpBackendHarness.stop()
    }

    /** Opens My TV (once) on the tab of the type and returns that tab's view. */
    private fun openTab(type: MyTvType): View {
        if (!::controller.isInitialized) controller = Robolectric.buildActivity(MyTVActivity::class.java).setup()
        activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        val adapter = pager.adapter as TabPagerAdapter
        // The tab whose badgeRes equals the type's value is selected; a type with no matching tab
        // gives -1 here.
        val position = adapter.items.indexOfFirst { it.badgeRes == type.value }
        pager.currentItem = position
        // Idling the main looper lets the pager attach the selected fragment, so requireView below
        // returns its view.
        shadowOf(Looper.getMainLooper()).idle()
        return adapter.getItem(position).requireView()
    }

    private fun rows(list: RecyclerView): Int {
        // A RecyclerView creates child views only after measure and layout, so it is laid out on a
        // fixed 1080x1920 exact size; childCount then counts the rows that fit that area, not the
        // adapter's items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.childCount
    }

    private fun emptyTitle(tab: View): String? {
        val noContent = tab.findViewById<View>(R.id.mytv_nocontents_linearlayout)
        // Null while the no-content layout is hidden; tests wait for a non-null title as the sign
        // that the list has emptied.
        return if (noContent.visibility == View.VISIBLE) tab.findViewById<TextView>(R.id.text_title_mytv_nocontent).text.toString() else null
    }

    /**
     * Records the first channel's programmes airing the hours from now (or, as a series, those of the stand-in's series
     * channel 4; the whole series unless [entire] is false), through the app's recording request; returns their names.
     */
    private fun record(vararg hours: Int, series: Boolean = false, entire: Boolean = series): List<String> {
        val epg = EpgManager.getInstance(RuntimeEnvironment.getApplication())
        // The EPG sync starts here, and the wait holds until at least one playable channel is
        // stored, because the first one is used when series is false.
        epg.startEpgSync(null)
        GvpBackendHarness.await { epg.database.playableChannelIds.isNotEmpty() }
        val channelId = if (series) 4L else epg.database.playableChannelIds[0]
        val now = GvpConfiguration.getServerTimeSeconds()
        // Loads a 12-hour window of schedules, six hours on each side of server time, so offsets
        // from -6 to 6 hours fall inside it; for example, record(-3, 3) at server time N looks up
        // N-10800 and N+10800.
        epg.updateSchedules(listOf(channelId), 0, now - 6 * 3600, now + 6 * 3600, "test.epg")
        return hours.map { (now + it * 3600).let { at ->
            GvpBackendHarness.await { epg.database.getSchedulesInRange(channelId, at, at).isNotEmpty() }
            val programme = epg.database.getSchedulesInRange(channelId, at, at)[0]
            var done = false
            // entire defaults to series, so a single programme is booked with force false, and a
            // series episode is booked with force true unless the caller passes entire = false.
            GlobalContext.get().koin.get<RecordingRequest>().setSchedule(programme).setForce(entire).execute(object : ProtectCallback {
                override fun onSuccess(recordings: List<PVRRecordingSchedule>) { done = true }
                override fun onError(error: GvpException) = throw error
            })
            // The callback runs asynchronously, so the test waits until onSuccess has flipped the
            // flag; onError instead rethrows the backend's exception.
            GvpBackendHarness.await { done }
            // The names come back in the order of the hours given, which lets a caller destructure
            // record(-3, 3) into the earlier and the later programme.
            programme.name
        } }
    }

    /** Opens the first recording's actions and picks the one with the label; returns the labels offered. */
    private fun pick(list: RecyclerView, label: Int): List<String> {
        // The list is laid out first so that the first row exists as a child view.
        rows(list)
        list.getChildAt(0).findViewById<View>(R.id.options_button).performClick()
        // Idling lets the options click add PvrDetailsDialog, which is then found by its TAG.
        shadowOf(Looper.getMainLooper()).idle()
        val actions = activity.supportFragmentManager.findFragmentByTag(PvrDetailsDialog.TAG)!!.requireView().findViewById<RecyclerView>(R.id.recycler_actions)
        rows(actions)
        // The labels are read from every laid-out action row before the click, so the returned
        // list shows what the dialog offered.
        val labels = (0 until actions.childCount).map { actions.getChildAt(it).findViewById<TextView>(AppResources.ViewIds.action_title).text.toString() }
        // The row whose title equals the label's string is clicked; if no row has that label,
        // indexOf gives -1 and getChildAt returns null.
        actions.getChildAt(labels.indexOf(activity.getString(label))).performClick()
        return labels
    }

    @Test
    fun theRecordingTabsListAFutureRecordingToCancelAndAFinishedOneToDelete() {
        // The programme three hours back has already aired and is listed as finished; the one
        // three hours ahead is listed as future.
        val (earlier, later) = record(-3, 3)

        val futureTab = openTab(MyTvType.FUTURE_RECORDINGS)
        val future = futureTab.findViewById<RecyclerView>(R.id.recyclerview_mytv)
        GvpBackendHarness.await { future.adapter!!.itemCount > 0 }
        // Only the later booking shows among the future recordings, and it is the only row.
        assertEquals(1, rows(future))
        assertEquals(later, future.getChildAt(0).findViewById<TextView>(R.id.text_title_mytv_future_recordings).text.toString())
        // A future recording is cancelled.
        assertEquals(listOf(activity.getString(R.string.pvr_detail_cancel_episode_action)), pick(future, R.string.pvr_detail_cancel_episode_action))
        // Cancelling the only future recording leaves the tab empty, which shows as the no-content
        // layout.
        GvpBackendHarness.await { emptyTitle(futureTab) != null }

        // Reuses the same activity and moves the pager to the finished tab.
        val finished = openTab(MyTvType.FINISHED_RECORDINGS)
        val list = finished.findViewById<RecyclerView>(R.id.recyclerview_mytv)
        GvpBackendHarness.await { list.adapter!!.itemCount > 0 }
        assertEquals(1, rows(list))
        assertEquals(earlier, list.getChildAt(0).findViewById<TextView>(R.id.text_title_mytv_finished_recordings).text.toString())
        // Without cloud recording (CPVR) the only action on a finished recording is to delete it.
        assertEquals(listOf(activity.getString(R.string.pvr_detail_delete_action)), pick(list, R.string.pvr_detail_delete_action))

        GvpBackendHarness.await { emptyTitle(finished) != null }
        // The empty finished tab shows the title meant for finished recordings.
        assertEquals(activity.getString(R.string.mytv_no_content_finished_recordings_title), emptyTitle(finished))
    }

    @Test
    fun anEpisodeOfASeriesRecordingCancelsTheSeriesAfterConfirming() {
        record(3, series = true)
        val futureTab = openTab(MyTvType.FUTURE_RECORDINGS)
        val future = futureTab.findViewById<RecyclerView>(R.id.recyclerview_mytv)
        // Booking a whole series lists more than one episode, so the wait is for at least two
        // items.
        GvpBackendHarness.await { future.adapter!!.itemCount > 1 }

        // The only action offered on a series episode cancels the season.
        assertEquals(listOf(activity.getString(R.string.pvr_detail_cancel_season_action)), pick(future, R.string.pvr_detail_cancel_season_action))
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling the season first asks for confirmation; the positive button confirms it, and
        // every listed episode then goes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        GvpBackendHarness.await { emptyTitle(futureTab) != null }
    }

    /** A lone episode of a series ("Comedia de Oficina" and the like) is cancelled; a finished recording is then deleted. */
    @Test
    fun aFinishedRecordingIsDeletedAfterALoneEpisodeOfASeriesIsCancelled() {
        // With entire false, only this one episode of the series is booked, so cancelling it below
        // empties the future tab.
        record(3, series = true, entire = false)
        // Books a programme that has already aired on the first channel, for the finished tab.
        record(-3)
        val futureTab = openTab(MyTvType.FUTURE_RECORDINGS)
        val future = futureTab.findViewById<RecyclerView>(R.id.recyclerview_mytv)
        GvpBackendHarness.await { future.adapter!!.itemCount > 0 }
        pick(future, R.string.pvr_detail_cancel_episode_action)
        GvpBackendHarness.await { emptyTitle(futureTab) != null }

        val finished = openTab(MyTvType.FINISHED_RECORDINGS)
        val list = finished.findViewById<RecyclerView>(R.id.recyclerview_mytv)
        GvpBackendHarness.await { list.adapter!!.itemCount > 0 }
        pick(list, R.string.pvr_detail_delete_action)
        GvpBackendHarness.await { emptyTitle(finished) != null }
    }

    /** A recording not made yet has no stream: asked to play it, the backend's refusal is shown. */
    @Test
    fun playingARecordingWhoseUrlIsRefusedShowsTheError() {
        record(3)
        val futureTab = openTab(MyTvType.FUTURE_RECORDINGS)
        val future = futureTab.findViewById<RecyclerView>(R.id.recyclerview_mytv)
        GvpBackendHarness.await { future.adapter!!.itemCount > 0 }
        val db = EpgManager.getInstance(activity)!!.database
        // Reads the first recording in the SCHEDULED state straight from the EPG database, not
        // from the adapter.
        val schedule = db.getPvrRecordings(PVRRecordingStateType.SCHEDULED, -1, -1)[0]
        // The recording's channel has to be stored before it can be passed to playRecording, which
        // needs a non-null channel.
        GvpBackendHarness.await { db.getChannelById(schedule.channelId) != null }
        AlertDialogHelper.dismissCurrentDialog()
        RecordingActions.playRecording(activity, schedule, db.getChannelById(schedule.channelId)!!)
        // Waits until the latest alert dialog carries the error title, which is how the refused
        // play request shows.
        GvpBackendHarness.await { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == activity.getString(R.string.mytv_error_text) }
        // The backend keeps its recordings for the other tests: this one is cancelled.
        AlertDialogHelper.dismissCurrentDialog()
        pick(future, R.string.pvr_detail_cancel_episode_action)
        GvpBackendHarness.await { emptyTitle(futureTab) != null }
    }

    /** Signs in the stand-in's cloud recording (CPVR) user. */
    private fun signInCloudUser() {
        // The client holds a sign-in's listeners weakly: the wait keeps this one until it is told.
        val listener = object : GvpSessionListener {
            // Set only by onSessionReady; a session error rethrows instead.
            var signedIn = false
            override fun onSessionReady(session: GvpSession) { signedIn = true }
            override fun onSessionError(error: GvpException) = throw error
        }
        // Signs in as the second user with that user's name and password, replacing the session
        // that setUp opened.
        GVPClient.signInAsUser(RuntimeEnvironment.getApplication(), listener, "carla.mena", "Clave.2026")
        GvpBackendHarness.await { listener.signedIn }
    }

    @Test
    fun aFinishedCloudRecordingPlaysFromItsTitleAndItsPlayAction() {
        signInCloudUser()
        record(-3)
        // The tab is opened after the booking, so its first load can include the finished
        // recording.
        val list = openTab(MyTvType.FINISHED_RECORDINGS).findViewById<RecyclerView>(R.id.recyclerview_mytv)
        GvpBackendHarness.await { list.adapter!!.itemCount > 0 }
        // The player sits behind the device's DRM check (once the start's check is done), the network and the permissions.
        GvpBackendHarness.await { AppPreferences.getDrmLevel(activity) != DrmLevel.UNTESTED }
        // PlayerHarness is prepared only after the DRM level is known.
        PlayerHarness.prepare(RuntimeEnvironment.getApplication())
        rows(list)
        // Looks up the content fragment again on each call; as? gives null while no
        // VodPlayerFragment is there.
        val player = { activity.supportFragmentManager.findFragmentById(R.id.content_fragment) as? VodPlayerFragment }

        list.getChildAt(0).findViewById<View>(R.id.text_title_mytv_finished_recordings).performClick()
        GvpBackendHarness.await { player() != null }
        // The first player fragment is kept so that the play action's fragment can be compared to
        // it by identity.
        val first = player()
        // It plays the recording's own stream, behind the DRM agent's start.
        val controller = { ReflectionHelpers.getField<PlaybackController?>(first!!, "player") }
        GvpBackendHarness.await { PlayerHarness.hasSurface(controller()) }
        PlayerHarness.start(controller()!!)
        GvpBackendHarness.await { controller()!!.isPlaying }
        // Built from the first recording's id; a recording with id 7 would give
        // "/stream/recording/7", which the engine's source URL must contain.
        val url = "/stream/recording/${(list.adapter as FinishedRecordingsAdapter).recordings[0].id}"
        assertTrue(ReflectionHelpers.getField<String>(PlayerHarness.engine(controller()!!), "source").contains(url))
        pick(list, R.string.pvr_detail_play_action)
        // The play action shows a new VodPlayerFragment instance, so identity with the first one
        // (!==) tells the two apart.
        GvpBackendHarness.await { player().let { it != null && it !== first } }
    }

    @Test
    fun aCloudRecordingIsProtectedRefusesDeletionAndIsUnprotected() {
        signInCloudUser()
        record(-3)

        val list = openTab(MyTvType.FINISHED_RECORDINGS).findViewById<RecyclerView>(R.id.recyclerview_mytv)
        GvpBackendHarness.await { list.adapter!!.itemCount > 0 }
        // The same recording object is polled below, so its isProtected flag is expected to change
        // on this instance.
        val recording = (list.adapter as FinishedRecordingsAdapter).recordings[0]
        // Protecting the recording is offered next to the delete action.
        assertTrue(pick(list, R.string.pvr_detail_block_action).contains(activity.getString(R.string.pvr_detail_delete_action)))
        GvpBackendHarness.await { recording.isProtected }
        // The backend refuses to delete a protected recording: the error shows and the row stays.
        AlertDialogHelper.dismissCurrentDialog()
        pick(list, R.string.pvr_detail_delete_action)
        GvpBackendHarness.await { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == activity.getString(R.string.mytv_error_text) }
        AlertDialogHelper.dismissCurrentDialog()
        // The refused delete leaves exactly the one recording in the adapter.
        assertEquals(1, list.adapter!!.itemCount)

        // Unprotecting also offers delete among the actions, and the wait that follows sees the
        // flag cleared on the same object.
        assertTrue(pick(list, R.string.pvr_detail_unblock_action).contains(activity.getString(R.string.pvr_detail_delete_action)))
        GvpBackendHarness.await { !recording.isProtected }
    }
}
