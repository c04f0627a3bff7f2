/*
 * Binds each Send2TV API interface to its implementation as a Koin single, so the whole app shares
 * one instance per interface.
 */
package com.melvero.mca.go.send2tv.di

import com.melvero.mca.go.send2tv.api.configurator.Send2TVConfigurator
import com.melvero.mca.go.send2tv.api.discover.Send2TVDiscoverer
import com.melvero.mca.go.send2tv.api.launcher.Send2TVLauncher
import com.melvero.mca.go.send2tv.api.pair.Send2TVPairer
import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer
import com.melvero.mca.go.send2tv.api.playerState.Send2TVPlayerState
import com.melvero.mca.go.send2tv.repository.configurator.Send2TVConfiguratorImpl
import com.melvero.mca.go.send2tv.repository.discover.Send2TVDiscovererImpl
import com.melvero.mca.go.send2tv.repository.launcher.Send2TVLauncherImpl
import com.melvero.mca.go.send2tv.repository.pair.Send2TVPairerImpl
import com.melvero.mca.go.send2tv.repository.player.Send2TVPlayerImpl
import com.melvero.mca.go.send2tv.repository.playerState.Send2TVPlayerStateImpl
import org.koin.dsl.module

object RepositoryModule: KoinModuleProvider {
    override fun module() = module {
        //Repositories
        single<Send2TVDiscoverer> { Send2TVDiscovererImpl() }
        single<Send2TVPairer> { Send2TVPairerImpl() }
        single<Send2TVConfigurator> { Send2TVConfiguratorImpl() }
        single<Send2TVLauncher> { Send2TVLauncherImpl() }
        single<Send2TVPlayer> { Send2TVPlayerImpl() }
        single<Send2TVPlayerState> { Send2TVPlayerStateImpl() }
    }
}
