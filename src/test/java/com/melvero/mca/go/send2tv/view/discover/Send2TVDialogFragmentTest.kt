package com.melvero.mca.go.send2tv.view.discover

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.user.UserProvider
import com.melvero.mca.go.di2.CommonModule
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.melvero.mca.go.send2tv.listeners.Send2TVDiscovering
import com.melvero.mca.go.send2tv.listeners.launch.Send2TVLaunch
import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder
import com.melvero.mca.go.cast.createVodConfig
import com.melvero.mca.go.send2tv.usecases.ConfigureUseCase
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.stubs.stb.SetTopBox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.util.concurrent.atomic.AtomicReference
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The toolbar's send-to-TV dialog (jobs 26, 27) with the app's modules, signed in against the
 * backend stand-in, and the set-top box stand-in on 127.0.0.1 with the user's account: the box is
 * listed (no Cast device answers, so the Cast section stays hidden), a tap pairs with it, the
 * dialog then shows it connected and disconnects from it; a movie the VoD player hands over is
 * launched on the paired box and the dialog shows it being sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class Send2TVDialogFragmentTest {
    private lateinit var box: SetTopBox
    private lateinit var account: String
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // Robolectric resets the framework's media router between tests, not the androidx one.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        // send2TV() loads the library's modules into Koin once; this test's Koin is a new one.
        Class.forName("com.melvero.mca.go.send2tv.Send2TVKt").getDeclaredField("isKoinInitialized")
            .apply { isAccessible = true }.setBoolean(null, false)
        val app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        // The operator's configuration turns the set-top boxes on (the stand-in's has them off, so
        // that no other test searches the network for them).
        GvpConfigManager.getAndroidKeyValues()!!.dial.grapheneEnabled = true
        val koin = GlobalContext.get().koin
        account = run { koin.get<UserProvider>()() }.orNull()!!.id.toString()
        box = SetTopBox(account, "Salón").apply { start() }
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // What the send-to-TV button's view model does when Graphene is on: configure, then discover.
        run { koin.get<ConfigureUseCase>()() }
        koin.get<Send2TVDiscovering>().discover()
    }

    @After
    fun tearDown() {
        GvpConfigManager.getAndroidKeyValues()!!.dial.grapheneEnabled = false
        box.stopAnswering()
        GvpBackendHarness.stop()
    }

    private fun show(): View {
        val dialog = Send2TVDialogFragment.newInstance()
        dialog.show(activity.supportFragmentManager, Send2TVDialogFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView()
    }

    /** Pairs with the box through the dialog, as a tap on its row does. */
    private fun pairThroughTheDialog(): View {
        val dialog = show()
        val devices = dialog.findViewById<View>(R.id.s2tv_discover_graphene).findViewById<RecyclerView>(R.id.rv_discover_devices)
        await { devices.adapter?.itemCount == 1 }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.s2tv_discover_chromecast).visibility)
        devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        devices.layout(0, 0, 1080, 1920)
        val item = devices.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Salón", item.findViewById<TextView>(R.id.tv_device_name).text.toString())
        item.performClick()
        await { box.commands().isNotEmpty() }
        assertTrue(box.commands().first().startsWith("connect acc=$account "))
        return dialog
    }

    @Test
    fun listsTheBoxPairsWithItAndDisconnects() {
        pairThroughTheDialog()

        val dialog = show()
        await { dialog.findViewById<TextView>(R.id.tv_discover_title).text.toString() == "Conectado" }
        assertEquals("Salón", dialog.findViewById<TextView>(R.id.tv_device_name).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_discover_disconnect).visibility)
        dialog.findViewById<View>(R.id.tv_discover_disconnect).performClick()
        await { box.commands().last().startsWith("disconnect acc=$account") }
    }

    @Test
    fun aMovieTheVodPlayerHandsOverPlaysOnThePairedBox() {
        pairThroughTheDialog()
        val paired = show()
        await { paired.findViewById<TextView>(R.id.tv_discover_title).text.toString() == "Conectado" }

        // What the VoD player hands over when a box is paired.
        val metadata = MediaMetadata().apply { putInt("movieType", 1) }
        val media = MediaInfo.Builder("1001").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("application/dash+xml").setMetadata(metadata).build()
        val params = Send2TVLaunchParamsBuilder().setMediaInfo(media).setTime(0).setAutoPlay(true)
            .setCustomData(createVodConfig("spa", 0, false))
        val launched = AtomicReference<Boolean>()
        GlobalContext.get().koin.get<Send2TVLaunch>().launchRemoteMedia(GlobalScope, params) { launched.set(it) }
        await { launched.get() != null }
        assertTrue(launched.get())
        await { box.commands().any { it.startsWith("launchVoD acc=$account content=MOV1001 ") } }

        val dialog = show()
        await { dialog.findViewById<TextView>(R.id.tv_discover_title).text.startsWith("Enviando «") }
    }

    /** Runs a suspending call off the main thread while the main looper keeps running. */
    private fun <T> run(block: suspend () -> T): T {
        val call = GlobalScope.async(Dispatchers.IO) { block() }
        await { call.isCompleted }
        @Suppress("EXPERIMENTAL_API_USAGE")
        return call.getCompleted()
    }

    private fun await(condition: () -> Boolean) = GvpBackendHarness.await { condition() }
}
