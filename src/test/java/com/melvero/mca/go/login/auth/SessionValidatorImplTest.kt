package com.melvero.mca.go.login.auth

import android.app.Application
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Anonymous sign-in: the validator gets a session from the stand-in backend and sets it on the client.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionValidatorImplTest {

    @Before
    fun setUp() {
        GvpBackendHarness.start()
    }

    @After
    fun tearDown() = GvpBackendHarness.stop()

    @Test
    fun anAnonymousSessionIsObtainedAndSet() {
        // A session left over from setup would make the later non-null check prove nothing.
        assertNull(GVPClient.getSession())
        var result: Boolean? = null
        // With Dispatchers.Unconfined the coroutine runs on this thread up to its first
        // suspension, and it resumes on whatever thread delivers the answer.
        GlobalScope.launch(Dispatchers.Unconfined) { result = SessionValidatorImpl().invoke() }

        // The await pumps the main looper while it waits, so callbacks posted to the main thread
        // can complete the call.
        GvpBackendHarness.await { result != null }

        assertTrue(result!!)
        assertNotNull(GVPClient.getSession())
    }
}
