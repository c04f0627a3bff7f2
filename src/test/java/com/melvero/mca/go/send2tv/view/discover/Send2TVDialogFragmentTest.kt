package com.melvero.mca.go.send2tv.view.discover

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.acceptance.AcceptanceDialog
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.common.user.UserProvider
import com.melvero.mca.go.epg.grid.GuideKoin
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.home.adapters.VodCoverAdapter
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.stubs.stb.SetTopBox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Send to TV from home, signed in against the backend stand-in with its own remote
 * configuration, and the set-top box stand-in on 127.0.0.1 with the user's account: the toolbar's
 * send-to-TV item shows once the box is found (hides while the network is gone, shows again once it is back), its dialog lists the box (no Cast device answers,
 * so the Cast section stays hidden) and a tap pairs with it; a movie sent from its detail plays on
 * the box, which reports its title, duration and position; a programme on air sent from its live
 * detail from its start plays on the box from the programme's start, with its title; the dialog
 * disconnects from it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "h1200dp")
class Send2TVDialogFragmentTest {
    private lateinit var box: SetTopBox
    private lateinit var account: String
    private lateinit var home: ActivityController<HomeActivity>

    @Before
    fun setUp() {
        // Robolectric resets the framework's media router between tests, not the androidx one.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        // send2TV() loads the library's modules into Koin once; this test's Koin is a new one.
        Class.forName("com.melvero.mca.go.send2tv.Send2TVKt").getDeclaredField("isKoinInitialized")
            .apply { isAccessible = true }.setBoolean(null, false)
        val app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        GuideKoin.screens(app)
        // The guide's channels and today's programmes, as the start loads them.
        val guide = EpgManager.getInstance(app).apply { startEpgSync(null) }.database
        await { guide.playableChannelIds.isNotEmpty() && guide.getCurrentSchedule(guide.playableChannelIds[0]) != null }
        account = run { GlobalContext.get().koin.get<UserProvider>()() }.orNull()!!.id.toString()
        box = SetTopBox(account, "Salón").apply { start() }
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        home.pause().stop().destroy()
        box.stopAnswering()
        GvpBackendHarness.stop()
    }

    /** Opens the dialog from home's toolbar, as a tap on its send-to-TV item does. */
    private fun show(): View {
        val item = home.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item_s2tv)
        await { item.isVisible }
        return show(item.actionView!!)
    }

    /** Opens the dialog with a tap on this send-to-TV button. */
    private fun show(button: View): View {
        val screens = home.get().supportFragmentManager
        screens.findFragmentByTag(Send2TVDialogFragment.TAG)?.let { screens.beginTransaction().remove(it).commitNow() }
        button.performClick()
        await { screens.findFragmentByTag(Send2TVDialogFragment.TAG)?.view != null }
        return screens.findFragmentByTag(Send2TVDialogFragment.TAG)!!.requireView()
    }

    /** Pairs with the box through the dialog, as a tap on its row does. */
    private fun pairThroughTheDialog() {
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
    }

    /** The covers of home's rail with this title, once its first card shows. */
    private fun rail(title: String): RecyclerView {
        val rails = home.get().supportFragmentManager.findFragmentByTag(DrawerSection.HOME.name)!!.requireView().findViewById<RecyclerView>(R.id.home_recyclerView)
        var covers: RecyclerView? = null
        await {
            covers = (0 until rails.childCount).map { rails.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.text_card_header)?.text?.toString() == title }?.findViewById(R.id.recycler_view)
            covers?.findViewHolderForAdapterPosition(0) != null
        }
        return covers!!
    }

    /** The button with this label on the detail shown under this tag. */
    private fun detailButton(tag: DrawerSection, list: Int, label: String): View {
        var button: View? = null
        await {
            val buttons = home.get().supportFragmentManager.findFragmentByTag(tag.name)?.view?.findViewById<RecyclerView>(list)
            button = buttons?.let { b -> (0 until b.childCount).map { b.getChildAt(it) } }
                ?.firstOrNull { it.findViewById<TextView>(R.id.text_detail_button)?.text?.toString() == label }
            button != null
        }
        return button!!.findViewById(R.id.linear_container_detail_button)
    }

    /** What the player on top shows as sent: the dialog's title from its send-to-TV button. */
    private fun awaitSending(title: String): View {
        val player = home.get().supportFragmentManager.fragments.last { it.tag == DrawerSection.PLAY_VOD.name || it.tag == DrawerSection.PLAY_LIVE.name }
        val dialog = show(player.requireView().findViewById(R.id.s2tv_button))
        await { dialog.findViewById<TextView>(R.id.tv_discover_title).text.toString() == "Enviando «$title»" }
        return dialog
    }

    /** The Wi-Fi network goes or comes back, with the broadcasts the device sends. */
    private fun network(state: NetworkInfo.State) {
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state)
        shadowOf(home.get().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        home.get().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        home.get().sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
    }

    /** Where the box says it plays, as the app reads it. */
    private fun boxPosition() = GlobalContext.get().koin.get<Send2TVPlay>().send2TVContent.orNull()?.currentPosition?.orNull() ?: -1

    @Test
    fun pairsWithTheBoxSendsAMovieAndALiveProgrammeFromTheirDetailsAndDisconnects() {
        // The network goes: the send-to-TV item hides; it comes back: the box is found again.
        val item = home.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item_s2tv)
        await { item.isVisible }
        network(NetworkInfo.State.DISCONNECTED)
        await { !item.isVisible }
        network(NetworkInfo.State.CONNECTED)
        pairThroughTheDialog()
        // Behind the DRM check (the agent has no credentials here) and the Bluetooth permission, as a
        // device that passed them.
        await { AppPreferences.getDrmLevel(home.get()) != DrmLevel.UNTESTED }
        AppPreferences.setPlayerSecurity(home.get(), DrmLevel.SAFE)
        shadowOf(home.get().application).grantPermissions("android.permission.BLUETOOTH_ADMIN")

        // A movie from its card's detail: the player shows the box's title, duration (88 min) and position.
        rail("Películas para toda la familia").findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.widget_cover_portrait).performClick()
        detailButton(DrawerSection.VOD_DETAIL, R.id.buttonsRecyclerView, home.get().getString(R.string.play_vod_in_cc)).performClick()
        await { box.commands().any { it.startsWith("launchVoD acc=$account content=MOV1004 ") } }
        val seekBar = home.get().supportFragmentManager.findFragmentByTag(DrawerSection.PLAY_VOD.name)!!.requireView().findViewById<SeekBar>(R.id.player_controls_seek_bar)
        await { seekBar.max == 88 * 60 && boxPosition() > 0 && seekBar.progress.toLong() == boxPosition() / 1000 }
        awaitSending("La Receta de Mamá")

        // What is on now, from its card's detail, from its start: the box plays it from there.
        home.get().onBackPressed()
        val onNow = rail("Ahora en TV")
        val programme = (onNow.adapter as VodCoverAdapter).getItem(0) as LiveSchedule
        onNow.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.framelayout_widget_cover_live).performClick()
        detailButton(DrawerSection.LIVE_DETAIL, R.id.buttons_live_detail, home.get().getString(R.string.restart_in_cc)).performClick()
        // Watching from the start asks first to accept the catch-up terms.
        await { home.get().supportFragmentManager.fragments.any { it is AcceptanceDialog && it.view != null } }
        home.get().supportFragmentManager.fragments.first { it is AcceptanceDialog }.requireView().findViewById<View>(R.id.linear_container_detail_button).performClick()
        await { box.commands().any { it.startsWith("launchStartOver acc=$account ") } }
        await { boxPosition() in programme.startTime * 1000 until programme.startTime * 1000 + 60_000 }
        val dialog = awaitSending(programme.name)
        assertEquals("Salón", dialog.findViewById<TextView>(R.id.tv_device_name).text.toString())

        dialog.findViewById<View>(R.id.tv_discover_disconnect).performClick()
        await { box.commands().last().startsWith("disconnect acc=$account") }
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
