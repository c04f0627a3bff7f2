/*
 * Drives AuraViewModel and checks the ViewEvents it publishes through its state LiveData. Each
 * view model built here gets an observer that appends every event to one list. The tests wait on
 * the harness until the last event has the expected type before reading it. AuraHarness starts
 * before each test and stops after it, and JUnit makes a new instance for each test, so the event
 * list starts empty every time.
 */
package com.melvero.mca.go.aura.viewmodels

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import com.melvero.mca.go.aura.AuraHarness
import com.melvero.mca.go.aura.state.AuraAction
import com.melvero.mca.go.aura.state.DownloadAction
import com.melvero.mca.go.aura.state.RequestState
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

/**
 * The Aura view model's state machine, through its own code and use cases, against the backend
 * and Direct Line stand-ins: first use and greeting, a spoken query, and Aura without its key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuraViewModelTest {
    /**
     * Set in setUp from AuraHarness.start and used for the sign-in in the first-use test.
     */
    private lateinit var app: Application
    /**
     * Events from every view model the test builds, in the order they were published. The
     * first-use test clears it before building a second view model, so its awaits see only the new
     * one's events.
     */
    private val events = mutableListOf<ViewEvent>()

    @Before
    fun setUp() {
        app = AuraHarness.start()
    }

    @After
    fun tearDown() = AuraHarness.stop()

    /**
     * observeForever needs no lifecycle owner, so events arrive with no screen shown. Nothing here
     * removes the observer.
     */
    private fun viewModel() = AuraViewModel().also { vm -> vm.state.observeForever { events.add(it) } }

    /**
     * T is reified so that the `is T` check can run at runtime inside the wait lambda.
     */
    private inline fun <reified T : ViewEvent> await(): T {
        // Only the last event is checked: if a T is followed by an event of another type, the wait
        // is not satisfied.
        GvpBackendHarness.await { events.lastOrNull() is T }
        return events.last() as T
    }

    /** A view model past the first use: the terms are accepted if they are asked for. */
    private fun greeted(): AuraViewModel {
        val vm = viewModel()
        // A user still on first use gets Reload, as the first-use test shows; otherwise an
        // AuraRequest arrives without it.
        GvpBackendHarness.await { events.lastOrNull() is ViewEvent.Reload || events.lastOrNull() is ViewEvent.AuraRequest }
        if (events.last() is ViewEvent.Reload) {
            // Completing the first use is what turns the Reload into the AuraRequest awaited next.
            vm.completeFtu()
            await<ViewEvent.AuraRequest>()
        }
        return vm
    }

    @Test
    fun firstUseAsksForTheTermsThenGreets() {
        // A user who never used Aura.
        val session = object : GvpSessionListener {
            // Set by either callback, so the wait below also ends when sign-in fails. The test
            // then goes on without checking which callback ran.
            var done = false
            override fun onSessionReady(session: GvpSession) { done = true }
            override fun onSessionError(error: GvpException) { done = true }
        }
        // Signs in a user who, per the comment above, never used Aura, so the view model's first
        // event is Reload.
        GVPClient.signInAsUser(app, session, "bruno.soto", "Clave.2025")
        GvpBackendHarness.await { session.done }

        val vm = viewModel()
        await<ViewEvent.Reload>()
        vm.completeFtu()
        assertEquals(AuraAction.Dismiss, await<ViewEvent.AuraRequest>().request)

        // The next time Aura opens, the first use is done and the user is sent home.
        events.clear()
        viewModel()
        assertEquals(AuraAction.Confirm, await<ViewEvent.AuraRequest>().request)
    }

    @Test
    fun spokenQueryGoesThroughTheRecognizer() {
        val vm = greeted()
        // The toggle starts listening. Idling the main looper runs the work it posted, after which
        // the last event is a pending TypeRequest.
        vm.handleSpeechToggle()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((events.last() as ViewEvent.TypeRequest).type is RequestState.Pending)
        // Robolectric's recognizer shadow delivers a results bundle holding one recognised phrase,
        // as a real recognizer would.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("noticiero"))
        })
        val answer = await<ViewEvent.MessageExchange>()
        assertEquals("noticiero", answer.messageRequest)
        // The `!!` fails the test if customData or its data is null. `all` on an empty list is
        // true, so zero items also pass.
        assertTrue(answer.customData!!.data!!.all { it.id.startsWith("LSC") })

        // A toggle while listening stops it and confirms.
        vm.handleSpeechToggle()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((events.last() as ViewEvent.TypeRequest).type is RequestState.Pending)
        // A second toggle while the first is still pending stops listening.
        vm.handleSpeechToggle()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AuraAction.Confirm, (events.last() as ViewEvent.AuraRequest).request)
    }

    @Test
    fun withoutTheApiKeyAuraIsNotAvailable() {
        // The configuration object is changed in place, so the key is put back in finally, or
        // later tests would see it cleared.
        val aura = GvpConfiguration.getKeyValues()!!.global.aura
        val apiKey = aura.apiKey
        try {
            aura.apiKey = ""
            viewModel()
            shadowOf(Looper.getMainLooper()).idle()
            // `single()` throws unless exactly one event was published, so no other event may come
            // before the DownloadRequest.
            assertEquals(DownloadAction.Start, (events.single() as ViewEvent.DownloadRequest).download)
        } finally {
            aura.apiKey = apiKey
        }
    }
}
