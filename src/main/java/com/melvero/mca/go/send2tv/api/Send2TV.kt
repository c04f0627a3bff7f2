/*
 * Declares the single entry point to the TV features: a stream of errors plus six accessors, each
 * returning its component inside a Try so a lookup failure arrives as a value rather than a thrown
 * exception.
 */
package com.melvero.mca.go.send2tv.api

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.configurator.Send2TVConfigurator
import com.melvero.mca.go.send2tv.api.discover.Send2TVDiscoverer
import com.melvero.mca.go.send2tv.api.launcher.Send2TVLauncher
import com.melvero.mca.go.send2tv.api.pair.Send2TVPairer
import com.melvero.mca.go.send2tv.api.player.Send2TVPlayer
import com.melvero.mca.go.send2tv.api.playerState.Send2TVPlayerState
import io.reactivex.Observable

interface Send2TV {
    val error: Observable<Throwable>
    fun configurator(): Try<Send2TVConfigurator>
    fun discoverer(): Try<Send2TVDiscoverer>
    fun pairer(): Try<Send2TVPairer>
    fun player(): Try<Send2TVPlayer>
    fun playerState(): Try<Send2TVPlayerState>
    fun launcher(): Try<Send2TVLauncher>
}
