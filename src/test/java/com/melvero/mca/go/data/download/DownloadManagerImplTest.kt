/*
 * Builds the download manager from AppModule2's Koin module on top of the harness backend, with a
 * connected Wi-Fi network set on the shadow ConnectivityManager. The test subscribes to
 * ContentItem events and records each posted item's download state, so the list shows the states
 * in order. It signs in, adds one item and checks that it waits. It then grants the storage
 * permission and checks that the stored record ends failed with its error message.
 */
package com.melvero.mca.go.data.download

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.data.download2.DownloadState
import com.melvero.mca.go.di2.AppModule2
import com.melvero.mca.go.login.auth.SessionValidatorImpl
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The download engine as AppModule2 builds it: a download waits for the storage permission, then
 * runs into the DRM stop (no credentials here) and is kept as failed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadManagerImplTest {
    private val posted = ArrayList<Any>()

    @Subscribe
    fun onItem(item: ContentItem) {
        // The non-null asserts make an item posted without download info or a state throw in the
        // subscriber instead of being skipped.
        posted.add(item.downloadInfo!!.state!!)
    }

    @Before
    fun setUp() {
        val app = GvpBackendHarness.start()
        // Downloads run on Wi-Fi (the stand-in's key values keep them off mobile data).
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        loadKoinModules(AppModule2.createModule())
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        GvpBackendHarness.stop()
    }

    @Test
    fun aDownloadWaitsForStorageThenStopsAtDrmAsFailed() {
        var signedIn: Boolean? = null
        // Unconfined runs the coroutine on this thread until its first suspension; the await
        // covers a resumption on another thread.
        GlobalScope.launch(Dispatchers.Unconfined) { signedIn = SessionValidatorImpl().invoke() }
        GvpBackendHarness.await { signedIn != null }
        // The module binds the manager as DownloadCallbacks, hence the cast to DownloadManager.
        val manager = GlobalContext.get().koin.get<DownloadCallbacks>() as DownloadManager
        val item = ContentItem().apply { id = 4711; title = "Película" }

        manager.add(item)
        assertEquals(DownloadState.WaitingState.stateName, manager.getAll().first { it.id == item.id }.downloadInfo!!.state)

        // Both the shadow permission and the manager's flag are set; the state changes only after
        // the flag call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        manager.setStoragePermissionGranted(true)

        // Read right after the call with no wait, so the run to the failed state has to finish
        // inside setStoragePermissionGranted.
        val stored = manager.getAll().first { it.id == item.id }.downloadInfo!!
        assertEquals(DownloadState.FailedState.stateName, stored.state)
        assertEquals("No se pudo completar la descarga. Inténtalo nuevamente.", stored.errorMessage)
        assertEquals(listOf("WAITING", "QUEUED", "FAILED"), posted)
    }
}
