package com.melvero.mca.go.aura

import android.app.Application
import com.melvero.mca.aura.chat.AuraManager
import com.melvero.mca.aura.chat.AuthType
import com.melvero.mca.aura.model.configuration.AuraConfiguration
import com.melvero.mca.go.application.ActivityLifecycleTracker
import com.melvero.mca.go.aura.detail.AuraActionsDialog
import com.melvero.mca.go.aura.detail.AuraLiveDetailFragment
import com.melvero.mca.go.aura.managers.AuraRequestDeviceManager
import com.melvero.mca.go.aura.managers.AuraSpeechManager
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.aura.usecase.AuraAuthenticationUseCase
import com.melvero.mca.go.aura.usecase.AuraAuthenticationUseCaseImpl
import com.melvero.mca.go.aura.usecase.AuraCatalogItemUseCase
import com.melvero.mca.go.aura.usecase.AuraDetailUseCaseImpl
import com.melvero.mca.go.aura.usecase.AuraExternalCatchupUseCase
import com.melvero.mca.go.aura.usecase.AuraExternalCatchupUseCaseImpl
import com.melvero.mca.go.aura.usecase.AuraLiveDetailUseCaseImpl
import com.melvero.mca.go.aura.usecase.AuraSeriesDetailUseCaseImpl
import com.melvero.mca.go.aura.usecase.AuraUserDataUseCase
import com.melvero.mca.go.aura.usecase.AuraUserDataUseCaseImpl
import com.melvero.mca.go.aura.usecase.CatalogItemUseCase
import com.melvero.mca.go.aura.usecase.LiveScheduleUseCase
import com.melvero.mca.go.aura.usecase.SetAuraFtucCompletedUseCaseImpl
import com.melvero.mca.go.aura.usecase.UserDataUseCaseComponent
import com.melvero.mca.go.aura.viewmodels.AuraDetailsViewModel
import com.melvero.mca.go.aura.viewmodels.AuraViewModel
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.ftu.FtuStatusFetcher
import com.melvero.mca.go.common.ftu.FtuStatusSource
import com.melvero.mca.go.common.imageloader.GlideImageLoader
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.common.location.LocationRepository
import com.melvero.mca.go.common.location.PostalCodeProvider
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.user.UserManagerImpl
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.stubs.directline.DirectLineServer
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Aura as the app starts it, signed in against the backend and Direct Line stand-ins: the Aura
 * definitions of AuraKoinModule and those of the app module that Aura uses (until both compile
 * with the shell).
 */
object AuraHarness {

    fun start(): Application {
        DirectLineServer.start()
        val app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        loadKoinModules(listOf(DispatcherModule.createModule(), module {
            // Blackouts are off in the stand-in's configuration.
            factory(FeatureFlagsModule.blackoutEnabledKey) { false }
            single { ActivityLifecycleTracker() }
            single<PostalCodeProvider> { LocationRepository() }
            single<UserRepository> { UserManagerImpl() }
            single<ImageLoader> { GlideImageLoader(get()) }
            factory { AuraSpeechManager() }
            factory { AuraRequestDeviceManager() }
            factory<FtuStatusSource> { FtuStatusFetcher() }
            factory<UserDataUseCaseComponent> { SetAuraFtucCompletedUseCaseImpl() }
            factory<AuraUserDataUseCase> { AuraUserDataUseCaseImpl() }
            factory<AuraCatalogItemUseCase> { AuraDetailUseCaseImpl() }
            factory<CatalogItemUseCase> { AuraSeriesDetailUseCaseImpl() }
            factory<LiveScheduleUseCase> { AuraLiveDetailUseCaseImpl() }
            factory<AuraExternalCatchupUseCase> { AuraExternalCatchupUseCaseImpl() }
            factory<AuraAuthenticationUseCase> { AuraAuthenticationUseCaseImpl() }
            factory {
                AuraManager(AuraConfiguration("es-CL", "", GvpConfigManager.getAuraApiKey(), GvpConfigManager.getAuraTokenUrl(),
                    AuthType.APIKEY, "mplay", "mobile app", "es-CL", "", "", "0.1", app.packageName, "", "cl"))
            }
            viewModel { AuraViewModel() }
            scope(named<AuraActionsDialog>()) {
                viewModel { (viewEvent: ViewEvent) -> AuraDetailsViewModel(viewEvent) }
            }
            scope(named<AuraLiveDetailFragment>()) {
                viewModel { (viewEvent: ViewEvent) -> AuraDetailsViewModel(viewEvent) }
            }
        }))
        return app
    }

    fun stop() = GvpBackendHarness.stop()
}
