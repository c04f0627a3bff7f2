/*
 * Drives the Send2TV API end to end against a SetTopBox on the loopback address. Each test starts
 * the box with an account, configures the library, discovers and pairs with the box, and then
 * launches, controls or unpairs. It checks both the emitted states and the command lines the box
 * recorded. setUp starts Koin, resolves Send2TV and copies every error, pairing state, content,
 * play state and position into lists that tests poll through await. Suspending calls go through
 * run, which executes them on the IO dispatcher while the main looper keeps being idled.
 */
package com.melvero.mca.go.send2tv

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.mediarouter.media.MediaRouter
import arrow.core.Option
import arrow.core.Try
import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.builder.Send2TVBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.configuration.STBConfiguration
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.LaunchLive
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.LaunchVOD
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.di.initializeKoin
import com.melvero.mca.go.send2tv.error.DifferentUserLogged
import com.melvero.mca.go.send2tv.error.GrapheneStateError
import com.melvero.mca.go.send2tv.error.NoConectivity
import com.melvero.mca.go.send2tv.error.PairingFailed
import com.melvero.mca.go.send2tv.utils.getKoin
import com.melvero.mca.stubs.stb.SetTopBox
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Send to TV with a set-top box, through the library's repositories as the app loads them into
 * Koin, against the set-top box stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Send2TVSetTopBoxTest {
    /**
     * The account the phone sends. startBox takes the account signed in on the box, so passing
     * "2002" there makes the two differ.
     */
    private val account = "1001"
    private lateinit var box: SetTopBox
    private lateinit var send2TV: Send2TV
    /**
     * These lists are filled by library emissions on other threads and read by await on the test
     * thread.
     */
    private val pairingStates = CopyOnWriteArrayList<PairingState<Send2TVDevice>>()
    private val errors = CopyOnWriteArrayList<Throwable>()
    private val contents = CopyOnWriteArrayList<Option<Send2TVContent>>()
    private val states = CopyOnWriteArrayList<Option<PlayState>>()
    private val positions = CopyOnWriteArrayList<Long>()

    @Before
    fun setUp() {
        // Robolectric resets the framework's media router between tests, but not the androidx
        // router that the Chromecast discovery sets up on top of it.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        startKoin { androidContext(RuntimeEnvironment.getApplication()) }
        // Loads the library's modules into the context that startKoin just opened; the get below
        // needs both.
        initializeKoin()
        send2TV = getKoin().get()
        send2TV.error.subscribe { errors.add(it) }
        // The accessors return Try, and get rethrows if one failed.
        send2TV.pairer().get().pairingState.subscribe { pairingStates.add(it) }
        send2TV.playerState().get().apply {
            content.subscribe { contents.add(it) }
            state.subscribe { states.add(it) }
            position.subscribe { positions.add(it) }
        }
    }

    @After
    fun tearDown() {
        // Unpairs first, so a paired box receives its disconnect before it stops.
        run { send2TV.pairer().get().unpair() }
        // Lets the last poll end before Koin goes.
        Thread.sleep(300)
        box.stopAnswering()
        stopKoin()
    }

    private fun startBox(account: String?) {
        box = SetTopBox(account, "Salón")
        box.start()
        // A 100 ms poll lets tests see play state changes quickly.
        configure(pollingMs = 100)
    }

    private fun configure(pollingMs: Long?) {
        val configuration = Send2TVBuilder.forConfiguration<STBConfiguration>()
            .setAccountId(account)
            .setDeviceName("Teléfono de Ana")
        // With null, no interval is set and the library's default applies; the polling test
        // expects 1 to 3 polls in 1.5 s then.
        pollingMs?.let { configuration.setPollingInterval(it, TimeUnit.MILLISECONDS) }
        assertTrue(send2TV.configurator().get().configure(configuration).isSuccess())
    }

    /** How many times the box is polled in 1.5 s. */
    private fun pollsIn1500Ms(): Int {
        val from = box.stateRequests()
        Thread.sleep(1500)
        // The box counts state requests, so the difference is the number of polls in the window.
        return box.stateRequests() - from
    }

    /** Discovers the box and pairs with it. */
    private fun pairWithBox(): Send2TVDevice {
        val discoverer = send2TV.discoverer().get()
        val devices = CopyOnWriteArrayList<List<Send2TVDevice>>()
        discoverer.discoveredDevices.subscribe { devices.add(it) }
        discoverer.discover(GlobalScope)
        // Waits for a non-empty list; single then requires exactly one device in it.
        await { devices.lastOrNull()?.isNotEmpty() == true }
        val device = devices.last().single()
        assertEquals("Salón", device.name)
        assertEquals(RemoteType.STB, device.type)
        assertEquals("127.0.0.1", device.ipAddress)
        // The pair result is not checked; tests follow the pairing through pairingStates.
        run { send2TV.pairer().get().pair(device) }
        return device
    }

    @Test
    fun discoversAndPairsWithTheBox() {
        startBox(account)
        val device = pairWithBox()

        await { pairingStates.lastOrNull() is Paired }
        // Exactly Pairing then Paired, with no NotPaired in between.
        assertEquals(listOf(Pairing(device), Paired(device)), pairingStates)
        assertEquals(device, (pairingStates.last() as Paired).device)
        assertEquals("connect acc=1001 deviceName=Teléfono de Ana", box.commands().first())
        // Paired, the box is polled: nothing plays on it yet.
        await { states.lastOrNull() == Option.just(PlayState.STOPPED) }
    }

    @Test
    fun launchesAMovieThenPausesAndSeeksIt() {
        startBox(account)
        pairWithBox()
        await { states.isNotEmpty() }

        run { send2TV.launcher().get().launch(LaunchVOD().setContentlId("MOV1234").setIsTrailer(false)) }
        // Content and play state arrive from separate emissions, so the test waits for both.
        await { contents.lastOrNull()?.orNull()?.content == Option.just("MOV1234") && states.last() == Option.just(PlayState.PLAYING) }
        assertEquals(Option.just(Send2TVContent.ContentMode.VOD), contents.last().orNull()!!.contentMode)
        assertEquals("launchVoD acc=1001 content=MOV1234 deviceName=Teléfono de Ana isTrailer=false", box.commands().last())

        // Pause goes to the box as a setSpeed command with speed=0, as asserted below.
        assertTrue(run { send2TV.player().get().pause() }.isSuccess())
        await { states.last() == Option.just(PlayState.PAUSED) }
        assertTrue(run { send2TV.player().get().seek(90_000) }.isSuccess())
        // The position comes back through polling, once the box reports the seek.
        await { positions.last() == 90_000L }
        assertTrue(box.commands().containsAll(listOf(
            "setSpeed acc=1001 deviceName=Teléfono de Ana speed=0",
            "seek acc=1001 deviceName=Teléfono de Ana pos=90000")))
    }

    @Test
    fun launchesALiveChannelAndDisconnects() {
        startBox(account)
        pairWithBox()
        await { states.isNotEmpty() }

        // The start value is sent as a seek after launchLive; it becomes pos=1700000000000 in the
        // commands.
        run { send2TV.launcher().get().launch(LaunchLive().setChannelId("LCH0007").setStart(1_700_000_000_000)) }
        await { contents.lastOrNull()?.orNull()?.content == Option.just("LCH0007") && states.last() == Option.just(PlayState.PLAYING) }
        assertEquals(Option.just(Send2TVContent.ContentMode.LIVE), contents.last().orNull()!!.contentMode)
        assertTrue(box.commands().contains("launchLive acc=1001 channel=LCH0007 deviceName=Teléfono de Ana"))
        assertTrue(box.commands().contains("seek acc=1001 deviceName=Teléfono de Ana pos=1700000000000"))

        assertTrue(run { send2TV.pairer().get().unpair() }.isSuccess())
        await { pairingStates.last() is NotPaired }
        // Unpairing sends backToLive and then disconnect, which are the last two commands.
        assertEquals(listOf("backToLive acc=1001 deviceName=Teléfono de Ana", "disconnect acc=1001 deviceName=Teléfono de Ana"), box.commands().takeLast(2))
        // Once unpaired, player commands fail instead of reaching the box.
        assertTrue(run { send2TV.player().get().play() }.isFailure())
    }

    @Test
    fun aBoxThatStopsAnsweringUnpairsWithAStateError() {
        startBox(account)
        pairWithBox()
        await { pairingStates.lastOrNull() is Paired && states.isNotEmpty() }

        // A silent box makes the next poll fail; the library then reports GrapheneStateError and
        // drops the pairing.
        box.stopAnswering()
        await { errors.any { it is GrapheneStateError } && pairingStates.last() is NotPaired }
    }

    @Test
    fun aLiveChannelThatTheBoxDoesNotTakeFailsToLaunch() {
        startBox(account)
        pairWithBox()
        await { pairingStates.lastOrNull() is Paired && states.isNotEmpty() }

        box.stopAnswering()
        // The launch fails because the box no longer answers.
        assertTrue(run { send2TV.launcher().get().launch(LaunchLive().setChannelId("LCH0007").setStart(1_700_000_000_000)) }.isFailure())
    }

    @Test
    fun pairingFailsWhenAnotherAccountIsSignedInOnTheBox() {
        startBox("2002")
        pairWithBox()
        await { errors.any { it is PairingFailed } && pairingStates.last() is NotPaired }
        // The account mismatch comes as the cause of PairingFailed.
        assertTrue(errors.first { it is PairingFailed }.cause is DifferentUserLogged)
        // Only connect was sent: after the failed pairing, the box is not polled.
        assertEquals(listOf("connect acc=1001 deviceName=Teléfono de Ana"), box.commands())
    }

    @Test
    fun pollsTheBoxAtTheConfiguredIntervalOrEverySecond() {
        startBox(account)
        val device = pairWithBox()
        await { states.isNotEmpty() }
        val configured = pollsIn1500Ms()
        // At 100 ms, about 15 polls fit in 1.5 s; the range 5..16 leaves room for timing slack.
        assertTrue("$configured polls", configured in 5..16)

        run { send2TV.pairer().get().unpair() }
        configure(pollingMs = null)
        // Pairs again, so the polling picks up the configuration with no interval.
        run { send2TV.pairer().get().pair(device) }
        await { pairingStates.last() is Paired }
        val byDefault = pollsIn1500Ms()
        assertTrue("$byDefault polls", byDefault in 1..3)
    }

    @Test
    fun losingTheNetworkUnpairs() {
        startBox(account)
        pairWithBox()
        await { pairingStates.lastOrNull() is Paired }

        val app = RuntimeEnvironment.getApplication()
        // Marks the active network as disconnected Wi-Fi; the broadcast below tells the library
        // about it.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        await { pairingStates.last() is NotPaired && errors.any { it is NoConectivity } }
    }

    /** Runs a suspending call off the main thread while the main looper keeps running. */
    private fun <T> run(block: suspend () -> T): T {
        // The IO dispatcher keeps the block off the test thread, which stays free to pump the main
        // looper.
        val call = GlobalScope.async(Dispatchers.IO) { block() }
        // await idles the main looper while waiting, so work that the call posts to the main
        // thread can run.
        await { call.isCompleted }
        @Suppress("EXPERIMENTAL_API_USAGE")
        return call.getCompleted()
    }

    private fun await(condition: () -> Boolean) {
        // The 20-second deadline fails with the pairing states and errors seen so far.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; pairing $pairingStates errors $errors" }
            // Runs the tasks queued on the main looper, including subscriptions delivered there.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Unwraps a Try: a failure rethrows its exception, and a success returns its value.
     */
    private fun <T> Try<T>.get(): T = fold({ throw it }, { it })
}
