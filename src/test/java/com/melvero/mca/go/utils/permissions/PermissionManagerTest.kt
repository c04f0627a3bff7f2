/*
 * Checks that the PermissionRequester from AppModule2 refuses a second request while a first one
 * is still open, answering the second callback with false at once. Koin is started inside the test
 * and stopped in tearDown through KoinStarter.
 */
package com.melvero.mca.go.utils.permissions

import android.app.Activity
import android.app.Application
import com.karumi.dexter.DexterActivity
import com.melvero.mca.go.di2.AppModule2
import com.melvero.mca.gvpclient.KoinStarter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Permission requests as the app makes them, through the PermissionRequester that AppModule2 gives. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = KoinStarter.stop()

    @Test
    fun aRequestMadeWhileAnotherIsOpenIsAnsweredAsDenied() {
        KoinStarter.start(app)
        loadKoinModules(AppModule2.createModule())
        val permissions = GlobalContext.get().koin.get<PermissionRequester>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The empty callback is never checked; this request only has to stay open.
        permissions.requestRecordAudioPermission(activity) { }
        var second: Boolean? = null
        permissions.requestReadCalendarPermission(activity) { second = it }
        // The callback must already have run with false; null would mean it was never called.
        assertEquals(false, second)

        // The user leaves the first system dialog, which ends the open request.
        Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().destroy()
    }
}
