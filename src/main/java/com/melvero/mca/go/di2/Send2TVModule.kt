/*
 * Registers the Send2TV feature's dependencies in one Koin module. Service listeners, player
 * helpers and the pairer view model are container-wide singles, built lazily on first lookup and
 * then shared. The discover-dialog view model lives in a scope keyed by Send2TVDialogFragment. The
 * cast manager and use cases are factories, which run their lambda again on every lookup.
 */
package com.melvero.mca.go.di2

import com.melvero.mca.go.send2tv.listeners.Send2TVCastRemoteMediaClientListener
import com.melvero.mca.go.send2tv.listeners.Send2TVConfiguration
import com.melvero.mca.go.send2tv.listeners.Send2TVConfigurationImpl
import com.melvero.mca.go.send2tv.listeners.Send2TVDiscovering
import com.melvero.mca.go.send2tv.listeners.Send2TVDiscoveringImpl
import com.melvero.mca.go.send2tv.listeners.Send2TVError
import com.melvero.mca.go.send2tv.listeners.Send2TVErrorImpl
import com.melvero.mca.go.send2tv.listeners.Send2TVPair
import com.melvero.mca.go.send2tv.listeners.Send2TVPairImpl
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.Send2TVPairingImpl
import com.melvero.mca.go.send2tv.listeners.launch.Send2TVLaunch
import com.melvero.mca.go.send2tv.listeners.launch.Send2TVLaunchImpl
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlayImpl
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContentObserver
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContentObserverImpl
import com.melvero.mca.go.send2tv.player.Send2TVPlayerManager
import com.melvero.mca.go.send2tv.player.Send2TVPlayerManagerImpl
import com.melvero.mca.go.send2tv.send2TV
import com.melvero.mca.go.send2tv.usecases.ConfigureUseCase
import com.melvero.mca.go.send2tv.usecases.ConfigureUseCaseImpl
import com.melvero.mca.go.send2tv.usecases.GetContentByIDUseCase
import com.melvero.mca.go.send2tv.usecases.GetContentByIDUseCaseImpl
import com.melvero.mca.go.send2tv.usecases.IsAdvanceTVServiceEnabledUseCase
import com.melvero.mca.go.send2tv.usecases.IsAdvanceTVServiceEnabledUseCaseImpl
import com.melvero.mca.go.send2tv.usecases.IsStartOverUseCase
import com.melvero.mca.go.send2tv.usecases.IsStartOverUseCaseImpl
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteLiveContentUseCase
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteLiveContentUseCaseImpl
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteVoDContentUseCase
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteVoDContentUseCaseImpl
import com.melvero.mca.go.send2tv.view.discover.Send2TVDialogFragment
import com.melvero.mca.go.send2tv.view.discover.Send2TVDialogViewModel
import com.melvero.mca.go.send2tv.view.pairer.Send2TVPairerViewModel
import com.melvero.mca.go.cast.CastManager

import android.content.Context

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each call to createModule builds a new Module object holding the same definitions.
 */
object Send2TVModule : ModuleProvider {

    /**
     * Qualifier for the send2TV() instance, which is registered under this name rather than by
     * type alone, so lookups must pass it, as in get(SEND2TV_QUALIFIER).
     */
    val SEND2TV_QUALIFIER = named("NAMED_SEND2TV")

    override fun createModule() = module {

        // Services

        single(SEND2TV_QUALIFIER) { send2TV() }

        // Bound under the Send2TVError interface only, so a lookup for Send2TVErrorImpl itself
        // does not resolve; the same holds for each typed single below.
        single<Send2TVError> { Send2TVErrorImpl() }

        single<Send2TVPair> { Send2TVPairImpl() }

        single<Send2TVDiscovering> { Send2TVDiscoveringImpl() }

        single<Send2TVPairing> { Send2TVPairingImpl() }

        single<Send2TVConfiguration> { Send2TVConfigurationImpl() }

        single<Send2TVPlay> { Send2TVPlayImpl() }

        single<Send2TVLaunch> { Send2TVLaunchImpl() }

        // Send2TV ViewModels

        single { Send2TVPairerViewModel() }

        // Player Related

        single<Send2TVCastRemoteMediaClientListener> { Send2TVCastRemoteMediaClientListener() }

        // Player manager and content observer are singles, so every caller that resolves them
        // receives the same instance.
        single<Send2TVPlayerManager> { Send2TVPlayerManagerImpl() }

        single<Send2TVPlayerContentObserver> { Send2TVPlayerContentObserverImpl() }

        // Discover dialog

        scope(named<Send2TVDialogFragment>()) {
            // Resolving this view model needs an open Send2TVDialogFragment scope; it cannot be
            // reached from the root container.
            viewModel { Send2TVDialogViewModel() }
        }

        // Casting manager

        factory { CastManager.getInstance(get<Context>()) }

        // UseCases

        factory<IsAdvanceTVServiceEnabledUseCase> { IsAdvanceTVServiceEnabledUseCaseImpl() }

        // As factories, use cases are constructed anew on each lookup, so no instance is shared
        // between callers.
        factory<ConfigureUseCase> { ConfigureUseCaseImpl() }

        factory<GetContentByIDUseCase> { GetContentByIDUseCaseImpl() }

        factory<IsStartOverUseCase> { IsStartOverUseCaseImpl() }

        factory<CanControlRemoteVoDContentUseCase> { CanControlRemoteVoDContentUseCaseImpl() }

        // Live and VoD checks are bound to separate interfaces, so each must be requested by its
        // own type.
        factory<CanControlRemoteLiveContentUseCase> { CanControlRemoteLiveContentUseCaseImpl() }
    }


}
