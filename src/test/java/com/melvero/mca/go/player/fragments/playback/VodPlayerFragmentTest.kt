/*
 * Drives the VoD player the way a user would, through MyTVActivity. Each test posts a MovieEvent
 * to open a movie's detail and taps its play button. It then waits for PlayerHarness to report a
 * surface on the fragment's PlaybackController, starts the engine and checks what the fragment's
 * views show. The fragment, its player, the engine and several listeners are reached through
 * private fields with ReflectionHelpers. Server answers are polled with GvpBackendHarness.await,
 * while idleFor moves the main looper's clock so that timed work such as the position label and
 * the heartbeat runs. setUp must let the DRM level check finish and close its dialog before any
 * test opens a movie.
 */
package com.melvero.mca.go.player.fragments.playback

import android.app.AlertDialog
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.widgets.popup.menu.PopoverMenu
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.events.MovieEvent
import com.melvero.mca.go.mycontents.activities.MyTVActivity
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.player.resume.ResumeCallback
import com.melvero.mca.go.player.resume.ResumeDataManager
import com.melvero.mca.go.player.ui.BottomPlaybackControlView
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.model.interfaces.ResumeItem
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.player.PlaybackController
import com.melvero.mca.player.PlayerHarness
import com.melvero.mca.stubs.backend.BackendServer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import java.time.Duration

/**
 * The VoD player behind the root and DRM checks (PlayerHarness), opened from a movie's detail as a
 * user does, against the backend stand-in and the VisualOn stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodPlayerFragmentTest {
    private lateinit var app: Application
    private lateinit var controller: ActivityController<MyTVActivity>
    private lateinit var activity: MyTVActivity

    @Before
    fun setUp() {
        app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        // Every AppInitializer module except CommonModule is created and loaded into Koin before
        // the activity is built, so the activity's injected dependencies resolve during setup().
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        // The flag is static, so a value left by an earlier test in the same process would carry
        // into this build unless it is reset here first.
        BaseActivity.gvpInitialized = false
        controller = Robolectric.buildActivity(MyTVActivity::class.java).setup()
        activity = controller.get()
        // The DRM level check runs in the background. Waiting until the stored level is no longer
        // UNTESTED makes sure its result, and any dialog it raises, already exists when the next
        // line dismisses the dialog.
        GvpBackendHarness.await { AppPreferences.getDrmLevel(app) != DrmLevel.UNTESTED }
        AlertDialogHelper.dismissCurrentDialog()
        PlayerHarness.prepare(app)
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        GvpBackendHarness.stop()
    }

    /**
     * A getter, so the fragment is looked up again on every read. It is null while
     * content_fragment holds no VodPlayerFragment, which is what the resume test waits for after
     * going back.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.content_fragment) as? VodPlayerFragment
    /**
     * This is null both when there is no fragment and when its private player field is not yet
     * set. PlayerHarness.hasSurface is handed that null as is while the awaits poll.
     */
    private val player get() = fragment?.let { ReflectionHelpers.getField<PlaybackController?>(it, "player") }
    private fun view(id: Int) = fragment!!.requireView().findViewById<View>(id)
    /**
     * The label is read as minutes and seconds, for example "00:05" or "50:01".
     */
    private fun position() = (view(R.id.player_controls_start_time_text) as TextView).text.toString()

    /** Opens the movie's detail and taps its "Ver ahora". */
    private fun play(id: Long) {
        EventBus.getDefault().post(MovieEvent(id, "", MovieType.MOVIE, Breadcrumb.Builder().withTrackId("home").withUxReference("home").breadcrumb))
        val buttons = { activity.findViewById<RecyclerView>(R.id.buttonsRecyclerView) }
        // Only the rows the buttons list has laid out are scanned. The result is null while the
        // list is missing or not yet filled, so the await below keeps polling until the "Ver
        // ahora" row appears.
        val button = { (0 until (buttons()?.childCount ?: 0)).map { buttons().getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_detail_button)?.text == "Ver ahora" } }
        GvpBackendHarness.await { button() != null }
        // The click goes to the row's container view, not to its label.
        button()!!.findViewById<View>(R.id.linear_container_detail_button).performClick()
    }

    /** Opens the movie from its detail and starts the engine once the player has its surface. */
    private fun playStarted(id: Long) {
        play(id)
        // The engine is started only after the player has a surface, so this waits for the surface
        // before PlayerHarness.start.
        GvpBackendHarness.await { PlayerHarness.hasSurface(player) }
        PlayerHarness.start(player!!)
        GvpBackendHarness.await { player!!.isPlaying }
    }

    /**
     * Advances the main looper's clock by the given seconds and runs everything that falls due, so
     * position ticks and heartbeats happen without real waiting.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Drags the player's seek bar to the second given. */
    private fun seek(seconds: Int) {
        // The seek bar's progress counts seconds. seek(3000) moves it to 50:00, and one more idle
        // second then shows "50:01".
        val seekBar = view(R.id.player_controls_seek_bar) as SeekBar
        // The listener is read from SeekBar's private field and called around the progress change.
        // The fragment therefore sees the same start, change and stop sequence that a real drag
        // produces.
        ReflectionHelpers.getField<SeekBar.OnSeekBarChangeListener>(seekBar, "mOnSeekBarChangeListener").let {
            it.onStartTrackingTouch(seekBar)
            seekBar.progress = seconds
            it.onStopTrackingTouch(seekBar)
        }
    }

    @Test
    fun aMoviePlaysPausesResumesSeeksTakesASubtitleAndItsHeartbeatSetsTheResumePoint() {
        playStarted(1004)
        // Six seconds of looper time after the engine starts show the label at "00:05".
        idleFor(6)
        assertEquals("00:05", position())

        // The centre button toggles playback: the first click pauses it and the second, five idle
        // seconds later, resumes it.
        view(R.id.player_controls_center_button).performClick()
        assertFalse(player!!.isPlaying)
        idleFor(5)
        view(R.id.player_controls_center_button).performClick()
        GvpBackendHarness.await { player!!.isPlaying }

        // 3000 s is 50 min 0 s. With one idle second after the seek, the label reads 50:01.
        seek(3000)
        idleFor(1)
        assertEquals("50:01", position())

        // The menu is read from the controls view before the subtitle button is tapped. Its
        // rootView, read after the tap, holds the track rows, and the "Español" row is picked from
        // them.
        val menu = ReflectionHelpers.getField<PopoverMenu>(view(R.id.widget_player_controls) as BottomPlaybackControlView, "subtitleMenu")
        view(R.id.player_controls_subtitles_button).performClick()
        val tracks = ReflectionHelpers.getField<View>(menu, "rootView").findViewById<android.view.ViewGroup>(R.id.tracks)
        (0 until tracks.childCount).map { tracks.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title_action_popover)?.text == "Español" }.performClick()
        // The chosen subtitle is fetched and shown from its saved file.
        val engine = PlayerHarness.engine(player!!)
        // The engine sets subtitlePath once the chosen subtitle has been saved to a file. The test
        // waits for it and then checks that the file begins with the WEBVTT header.
        GvpBackendHarness.await { ReflectionHelpers.getField<String?>(engine, "subtitlePath") != null }
        assertTrue(java.io.File(ReflectionHelpers.getField<String>(engine, "subtitlePath")).readText().startsWith("WEBVTT"))

        // The next heartbeat (a minute on) sets the resume point at the position played to.
        idleFor(60)
        // This is the item the fragment plays. Its resume data is requested from the server below.
        val item = ReflectionHelpers.getField<com.melvero.mca.go.common.media.ContentItem>(fragment!!, "playableItem")
        var resume = -1
        var asking = false
        // Only one resume request is ever in flight: asking stays true until the answer arrives
        // and is reset then, so the next poll asks again. A missing resume item counts as 0. The
        // loop ends once the server's time reaches the 3000 s seek point, and any error is thrown,
        // which fails the test.
        GvpBackendHarness.await {
            if (!asking) {
                asking = true
                ResumeDataManager.loadItemResumeData(item, object : ResumeCallback {
                    override fun onResumeItem(resumeItem: ResumeItem?) { resume = resumeItem?.time ?: 0; asking = false }
                    override fun onError(errorMessage: String?, error: GvpException?) = throw error!!
                })
            }
            resume >= 3000
        }
    }

    /** A movie watched to 42:17 and closed: its reopened detail's "Ver ahora" offers to resume at 0:42:17. */
    @Test
    fun aMovieClosedAtAPositionOffersToResumeThere() {
        playStarted(1006)
        idleFor(1)
        // 2536 s is 42 min 16 s. The idle second after the seek brings the label to "42:17".
        seek(2536)
        idleFor(1)
        assertEquals("42:17", position())
        activity.onBackPressed()
        // Going back removes the player fragment. The detail is reopened only after the fragment
        // lookup has returned null.
        GvpBackendHarness.await { fragment == null }

        // Tapping "Ver ahora" again now shows the resume dialog instead of playing. It gives the
        // same 42:17 as hours, minutes and seconds: 0:42:17.
        play(1006)
        // The dialog counts only while it is showing, so a latest dialog that has already been
        // closed does not satisfy the wait.
        val dialog = { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        GvpBackendHarness.await { dialog() != null }
        assertEquals("Ya viste este contenido hasta 0:42:17. ¿Quieres continuar?", shadowOf(dialog()).message.toString())
    }

    /** The engine buffers audio only: the movie shows its loading spinner until the audio has buffered. */
    @Test
    fun audioBufferingShowsTheSpinnerUntilTheAudioHasBuffered() {
        playStarted(1009)
        idleFor(1)
        // The engine's private listener is the callback the player registered. Calling onVOEvent
        // on it directly stands in for the engine reporting that audio buffering started or
        // stopped.
        val events = ReflectionHelpers.getField<VOCommonPlayerListener>(PlayerHarness.engine(player!!), "listener")
        events.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_START_BUFFER, 0, 0, null)
        // idle() runs the queued main-looper work before each visibility check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view(R.id.widget_player_loading).visibility)
        events.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER, 0, 0, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, view(R.id.widget_player_loading).visibility)
    }

    /** An 18+ movie asks for the parental PIN: a wrong one is asked for again, the right one plays it. */
    @Test
    fun anAdultMovieAsksForTheParentalPinWrongThenRight() {
        // A right is granted to the backend account before movie 1005 is opened.
        BackendServer.grantRight("ana.rojas", 9003)
        play(1005)
        val dialog = { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        val message = { dialog()?.let { shadowOf(it).message.toString() } }
        // enter writes the PIN into the latest dialog's custom view, which the shadow returns as a
        // TextView, then presses the positive button.
        val enter = { pin: String ->
            (shadowOf(dialog()).view as TextView).text = pin
            dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        GvpBackendHarness.await { message() != null }
        assertEquals("Ingresa tu PIN parental para ver contenido calificado 18", message())

        enter("0000")
        // The dialog asked again carries the error as the end of its message.
        GvpBackendHarness.await { message()?.endsWith("PIN incorrecto. Inténtalo de nuevo.") == true }
        enter("1234")
        // Both conditions are awaited: the player has its surface and no dialog is left showing,
        // meaning the right PIN closed the PIN dialog.
        GvpBackendHarness.await { PlayerHarness.hasSurface(player) && ShadowAlertDialog.getLatestAlertDialog()?.isShowing != true }
        PlayerHarness.start(player!!)
        GvpBackendHarness.await { player!!.isPlaying }
    }
}
