/*
 * Registers the Aura chat, speech, use-case and view-model bindings with Koin. Factory bindings
 * give a new instance on every lookup. The AuraManager factory reads the auth config and
 * GvpConfigManager each time it is resolved. View models are declared inside scopes named after
 * the activity, dialog or fragment that owns them.
 */
package com.melvero.mca.go.di2

import android.content.Context
import com.melvero.mca.aura.chat.AuraManager
import com.melvero.mca.aura.chat.AuthType
import com.melvero.mca.aura.model.configuration.AuraConfiguration
import com.melvero.mca.go.aura.activities.AuraActivity
import com.melvero.mca.go.aura.auth.config.AuraAuthConfig
import com.melvero.mca.go.aura.detail.AuraActionsDialog
import com.melvero.mca.go.aura.detail.AuraLiveDetailFragment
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
import com.melvero.mca.go.aura.managers.AuraRequestDeviceManager
import com.melvero.mca.go.aura.managers.AuraSpeechManager
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.ftu.FtuStatusFetcher
import com.melvero.mca.go.common.ftu.FtuStatusSource
import javax.xml.datatype.DatatypeConfigurationException
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * createModule has an expression body, so each call builds a fresh Koin Module with the same
 * definitions.
 */
object AuraKoinModule : ModuleProvider {
    override fun createModule() = module {

        // Factories build a new object on every injection, so no manager state is shared between
        // callers.
        factory {
            // The context is resolved but not passed on
            get<Context>()
            AuraRequestDeviceManager()
        }
        factory { AuraSpeechManager() }

        factory<AuraManager> {
            // AuraAuthConfig is built from the injected Context, and its authType both gates the
            // check below and is copied into the configuration.
            val authConfig = AuraAuthConfig(get<Context>())
            // Resolving the AuraManager throws when the auth type is SECRET, so that mode never yields
            // a client.
            if (authConfig.authType == AuthType.SECRET) {
                throw DatatypeConfigurationException("Not SecretKey ready")
            }
            // Values come from GvpConfigManager at resolution time, so a later lookup sees updated
            // settings; deviceId becomes an empty string when getConfiguration() returns null.
            val configuration = AuraConfiguration(
                "es-CL",
                "",
                GvpConfigManager.getAuraApiKey(),
                GvpConfigManager.getAuraTokenUrl(),
                authConfig.authType,
                "mplay",
                "mobile app",
                "es-CL",
                GvpConfigManager.getConfiguration()?.deviceId ?: "",
                GvpConfigManager.getConfiguration()?.deviceType.toString(),
                "0.1",
                authConfig.clientId,
                authConfig.clientSecret,
                "cl")
            AuraManager(configuration)
        }

        // Consumers request the FtuStatusSource interface, so the fetcher implementation can be
        // swapped here alone.
        factory<FtuStatusSource> { FtuStatusFetcher() }

        factory<UserDataUseCaseComponent> { SetAuraFtucCompletedUseCaseImpl() }
        factory<AuraUserDataUseCase> { AuraUserDataUseCaseImpl() }

        // Each use case is injected by the interface on the left, and callers never name the Impl
        // classes.
        factory<AuraCatalogItemUseCase> { AuraDetailUseCaseImpl() }
        factory<CatalogItemUseCase> { AuraSeriesDetailUseCaseImpl() }
        factory<LiveScheduleUseCase> { AuraLiveDetailUseCaseImpl() }
        factory<AuraExternalCatchupUseCase> { AuraExternalCatchupUseCaseImpl() }
        factory<AuraAuthenticationUseCase> { AuraAuthenticationUseCaseImpl() }


        // The view model can only be resolved from a scope created for AuraActivity.
        scope(named<AuraActivity>()) {
            viewModel { AuraViewModel() }

        }
        scope(named<AuraActionsDialog>()) {
            // The ViewEvent is destructured from the injection parameters, so the caller must
            // supply it, for example through parametersOf(viewEvent).
            viewModel { (viewEvent: ViewEvent) -> AuraDetailsViewModel(viewEvent) }
        }
        scope(named<AuraLiveDetailFragment>()) {
            // This is the same view model class as the dialog's, but it is declared in a separate
            // scope, so the fragment gets its own instance.
            viewModel { (viewEvent: ViewEvent) -> AuraDetailsViewModel(viewEvent) }
        }
    }
}
