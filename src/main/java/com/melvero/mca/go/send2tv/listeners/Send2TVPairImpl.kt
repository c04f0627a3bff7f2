/*
 * Unwraps the injected Send2TV and its pairer, then launches the pair or unpair call in the
 * caller's scope.
 */
package com.melvero.mca.go.send2tv.listeners

import arrow.core.Try
import com.melvero.mca.go.di2.Send2TVModule
import com.melvero.mca.go.player.events.CastEvents
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.utils.onFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVPairImpl : KoinComponent, LoggerSend2TV, Send2TVPair {

    private val send2TV: Try<Send2TV> by inject(Send2TVModule.SEND2TV_QUALIFIER)

    override fun pair(scope: CoroutineScope, send2TVDevice: Send2TVDevice) {
        // onCastConnecting fires only after pairer.pair returns inside the coroutine. If getting
        // Send2TV or its pairer fails, nothing is launched and the failure is only logged.
        send2TV.flatMap { send2TV ->
            send2TV.pairer().map { pairer ->
                scope.launch { pairer.pair(send2TVDevice); CastEvents.onCastConnecting() }
            }
        }.onFailure { log(it) }
    }

    override fun unPair(scope: CoroutineScope) {
        // Unlike pair, no cast event follows unpairing.
        send2TV.flatMap { send2TV ->
            send2TV.pairer().map { pairer ->
                scope.launch { pairer.unpair() }
            }
        }.onFailure { log(it) }
    }
}
