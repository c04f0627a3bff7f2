package com.melvero.mca.go.send2tv.view.discover

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.mediarouter.media.MediaRouter
import cl.movistarplay.R
import com.melvero.mca.go.epg.grid.GuideKoin
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.stubs.stb.SetTopBox
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The title of the send-to-TV dialog, opened from home's toolbar, while the set-top box
 * stand-in leaves the list and comes back. A class of its own: the discovery stand-in looks for the
 * box again on the Wi-Fi network of the first application of the JVM only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "h1200dp")
class Send2TVDialogTitleTest {
    private lateinit var box: SetTopBox
    private lateinit var home: ActivityController<HomeActivity>

    @Before
    fun setUp() {
        // Robolectric resets the framework's media router between tests, not the androidx one.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        val app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        GuideKoin.screens(app)
        box = SetTopBox(null, "Salón").apply { start() }
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        home.pause().stop().destroy()
        box.stopAnswering()
        GvpBackendHarness.stop()
    }

    /** The Wi-Fi network goes or comes back, with the broadcasts the device sends. */
    private fun network(state: NetworkInfo.State) {
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state)
        shadowOf(home.get().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        home.get().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        home.get().sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
    }

    @Test
    fun theTitleFollowsTheBoxLeavingAndComingBackToTheList() {
        val item = home.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item_s2tv)
        await { item.isVisible }
        item.actionView!!.performClick()
        val screens = home.get().supportFragmentManager
        await { screens.findFragmentByTag(Send2TVDialogFragment.TAG)?.view != null }
        val title = screens.findFragmentByTag(Send2TVDialogFragment.TAG)!!.requireView().findViewById<TextView>(R.id.tv_discover_title)
        await { title.text.toString() == "Enviar a la TV" }

        // The network goes while the dialog is open: the list empties, and the title says so.
        network(NetworkInfo.State.DISCONNECTED)
        await { title.text.toString() == "No encontramos televisores en tu red" }
        // It comes back: the box is listed again, with no change of pairing.
        network(NetworkInfo.State.CONNECTED)
        await { title.text.toString() == "Enviar a la TV" }
    }

    private fun await(condition: () -> Boolean) = GvpBackendHarness.await { condition() }
}
