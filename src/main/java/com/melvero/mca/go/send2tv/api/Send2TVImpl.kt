/*
 * Implements the entry point by fetching each component from Koin on demand, and each accessor
 * wraps the lookup in Try so a missing definition yields a Failure rather than an exception.
 * Error-posting members come by delegation to errorPoster.
 */
package com.melvero.mca.go.send2tv.api

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.configurator.Send2TVConfigurator
import com.melvero.mca.go.send2tv.api.discover.Send2TVDiscoverer
import com.melvero.mca.go.send2tv.api.launcher.Send2TVLauncher
import com.melvero.mca.go.send2tv.api.pair.Send2TVPairer
import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer
import com.melvero.mca.go.send2tv.api.playerState.Send2TVPlayerState
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.errorPoster
import org.koin.core.KoinComponent

class Send2TVImpl : Send2TV, ErrorPoster by errorPoster, KoinComponent {

    /**
     * Created on first access, and after that the same Observable is returned every time.
     */
    override val error by lazy { errorToObservable() }

    /**
     * Whether repeated calls share one instance depends on how the Koin module declares each type.
     */
    override fun configurator(): Try<Send2TVConfigurator> = Try { getKoin().get<Send2TVConfigurator>() }
    override fun launcher(): Try<Send2TVLauncher> = Try { getKoin().get<Send2TVLauncher>() }
    override fun discoverer(): Try<Send2TVDiscoverer> = Try { getKoin().get<Send2TVDiscoverer>() }
    override fun pairer(): Try<Send2TVPairer> = Try { getKoin().get<Send2TVPairer>() }
    override fun player(): Try<Send2TVPlayer> = Try { getKoin().get<Send2TVPlayer>() }
    override fun playerState(): Try<Send2TVPlayerState> = Try{ getKoin().get<Send2TVPlayerState>() }

}
