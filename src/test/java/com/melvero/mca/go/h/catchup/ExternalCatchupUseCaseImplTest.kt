/*
 * Opens a catch-up item outside the app. A catalogue item with only a pid and a title is passed to
 * ExternalCatchupUseCaseImpl on a coroutine. Its result is collected into a list that the harness
 * polls. The address must be the server base followed by the vod manifest path for that pid.
 */
package com.melvero.mca.go.h.catchup

import android.app.Application
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.stubs.backend.BackendServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Opening a catch-up content outside the app: its address for this device type, as the catalogue's
 * related contents give it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExternalCatchupUseCaseImplTest {

    @Before
    fun setUp() {
        GvpBackendHarness.signIn(GvpBackendHarness.start())
    }

    @After
    fun tearDown() = GvpBackendHarness.stop()

    @Test
    fun aCatchupContentOpensAtItsAddressForThisDevice() {
        val item = jacksonObjectMapper().readValue("""{"pid": "MOV1007", "title": "Desierto Florido"}""", BFFVoDItem::class.java)
        val urls = mutableListOf<String?>()
        // Unconfined runs the coroutine in the calling thread only until its first suspension.
        // That is why the test polls rather than reading the list at once.
        GlobalScope.launch(Dispatchers.Unconfined) { urls.add(ExternalCatchupUseCaseImpl().invoke(item)) }
        GvpBackendHarness.await { urls.isNotEmpty() }
        // The expected address starts with what BackendServer.start() returns, then adds
        // /stream/vod/, the pid and manifest.mpd.
        assertEquals(BackendServer.start() + "/stream/vod/MOV1007/manifest.mpd", urls[0])
    }
}
