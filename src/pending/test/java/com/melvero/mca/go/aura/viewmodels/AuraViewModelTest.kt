package com.melvero.mca.go.aura.viewmodels

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import com.melvero.mca.aura.chat.AuraManager
import com.melvero.mca.aura.chat.AuthType
import com.melvero.mca.aura.model.configuration.AuraConfiguration
import com.melvero.mca.aura.model.ui.UIAuraRequestType
import com.melvero.mca.go.aura.managers.AuraRequestDeviceManager
import com.melvero.mca.go.aura.managers.AuraSpeechManager
import com.melvero.mca.go.aura.state.AuraAction
import com.melvero.mca.go.aura.state.DownloadAction
import com.melvero.mca.go.aura.state.RequestState
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.usecase.AuraAuthenticationUseCase
import com.melvero.mca.go.aura.usecase.AuraAuthenticationUseCaseImpl
import com.melvero.mca.go.aura.usecase.AuraCatalogItemUseCase
import com.melvero.mca.go.aura.usecase.AuraDetailUseCaseImpl
import com.melvero.mca.go.aura.usecase.AuraExternalCatchupUseCase
import com.melvero.mca.go.aura.usecase.AuraExternalCatchupUseCaseImpl
import com.melvero.mca.go.aura.usecase.AuraUserDataUseCase
import com.melvero.mca.go.aura.usecase.AuraUserDataUseCaseImpl
import com.melvero.mca.go.aura.usecase.SetAuraFtucCompletedUseCaseImpl
import com.melvero.mca.go.aura.usecase.UserDataUseCaseComponent
import com.melvero.mca.go.application.ActivityLifecycleTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.location.LocationRepository
import com.melvero.mca.go.common.location.PostalCodeProvider
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.common.ftu.FtuStatusFetcher
import com.melvero.mca.go.common.ftu.FtuStatusSource
import com.melvero.mca.go.user.UserManagerImpl
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.stubs.directline.DirectLineServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

/**
 * The Aura view model's state machine, through its own code and use cases, against the backend
 * and Direct Line stand-ins: first use, greeting, a typed and a spoken query with their results,
 * and the error states.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuraViewModelTest {
    private lateinit var app: Application
    private val events = mutableListOf<ViewEvent>()

    @Before
    fun setUp() {
        DirectLineServer.start()
        app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        // What AuraKoinModule and the app module give the view model.
        loadKoinModules(listOf(DispatcherModule.createModule(), module {
            // Blackouts are off in the stand-in's configuration.
            factory(FeatureFlagsModule.blackoutEnabledKey) { false }
            single { ActivityLifecycleTracker() }
            single<PostalCodeProvider> { LocationRepository() }
            single<UserRepository> { UserManagerImpl() }
            factory { AuraSpeechManager() }
            factory { AuraRequestDeviceManager() }
            factory<FtuStatusSource> { FtuStatusFetcher() }
            factory<UserDataUseCaseComponent> { SetAuraFtucCompletedUseCaseImpl() }
            factory<AuraUserDataUseCase> { AuraUserDataUseCaseImpl() }
            factory<AuraCatalogItemUseCase> { AuraDetailUseCaseImpl() }
            factory<AuraExternalCatchupUseCase> { AuraExternalCatchupUseCaseImpl() }
            factory<AuraAuthenticationUseCase> { AuraAuthenticationUseCaseImpl() }
            factory {
                AuraManager(AuraConfiguration("es-CL", "", GvpConfigManager.getAuraApiKey(), GvpConfigManager.getAuraTokenUrl(),
                    AuthType.APIKEY, "mplay", "mobile app", "es-CL", "", "", "0.1", app.packageName, "", "cl"))
            }
        }))
    }

    @After
    fun tearDown() = GvpBackendHarness.stop()

    private fun viewModel() = AuraViewModel().also { vm -> vm.state.observeForever { events.add(it) } }

    private inline fun <reified T : ViewEvent> await(): T {
        GvpBackendHarness.await { events.lastOrNull() is T }
        return events.last() as T
    }

    /** A view model past the first use: the terms are accepted if they are asked for. */
    private fun greeted(): AuraViewModel {
        val vm = viewModel()
        GvpBackendHarness.await { events.lastOrNull() is ViewEvent.Reload || events.lastOrNull() is ViewEvent.AuraRequest }
        if (events.last() is ViewEvent.Reload) {
            vm.completeFtu()
            await<ViewEvent.AuraRequest>()
        }
        return vm
    }

    private fun AuraViewModel.type(query: String) {
        handleState(RequestState.Response(query, UIAuraRequestType.TEXT))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstUseAsksForTheTermsThenGreets() {
        // A user who never used Aura.
        val session = object : GvpSessionListener {
            var done = false
            override fun onSessionReady(session: GvpSession) { done = true }
            override fun onSessionError(error: GvpException) { done = true }
        }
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
    fun typedQueryShowsTheCatalogueResults() {
        val vm = greeted()
        vm.type("quiero ver el último tren")
        assertTrue((events.last() as ViewEvent.TypeRequest).type is RequestState.Success)
        val answer = await<ViewEvent.MessageExchange>()
        assertEquals("quiero ver el último tren", answer.messageRequest)
        assertEquals("Encontré 1 resultado para «quiero ver el último tren».", answer.messageResponse)
        assertEquals(listOf("MOV1001"), answer.customData!!.data!!.map { it.id })
        assertEquals(2, answer.userRights!!.size)
    }

    @Test
    fun spokenQueryGoesThroughTheRecognizer() {
        val vm = greeted()
        vm.handleSpeechToggle()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((events.last() as ViewEvent.TypeRequest).type is RequestState.Pending)
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("noticiero"))
        })
        val answer = await<ViewEvent.MessageExchange>()
        assertEquals("noticiero", answer.messageRequest)
        assertTrue(answer.customData!!.data!!.all { it.id.startsWith("LSC") })

        // A toggle while listening stops it and confirms.
        vm.handleSpeechToggle()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((events.last() as ViewEvent.TypeRequest).type is RequestState.Pending)
        vm.handleSpeechToggle()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AuraAction.Confirm, (events.last() as ViewEvent.AuraRequest).request)
    }

    @Test
    fun lostStreamAndMissingConfigurationGiveTheErrorStates() {
        val vm = greeted()
        vm.type("tren")
        await<ViewEvent.MessageExchange>()

        DirectLineServer.dropStreams()
        assertEquals(DownloadAction.Stop, await<ViewEvent.DownloadRequest>().download)

        // Without Aura's API key in the remote configuration, Aura is not available at all.
        val aura = GvpConfiguration.getKeyValues()!!.global.aura
        val apiKey = aura.apiKey
        try {
            aura.apiKey = ""
            events.clear()
            viewModel()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(DownloadAction.Start, (events.last() as ViewEvent.DownloadRequest).download)
        } finally {
            aura.apiKey = apiKey
        }
    }
}
