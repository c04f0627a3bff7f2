/*
 * Routes pairing to one of two pairers, STB or Chromecast, looked up by the device's remote type,
 * and exposes one merged stream of their pairing states. pair first unpairs both pairers, then
 * calls the matching pairer's pair. It records that pairer in the injected currentPairer subject
 * on success, or None on failure. unpair acts only on the pairer recorded in that subject. The
 * pairers' state streams are merged, observed on the IO scheduler, logged and mapped to
 * device-level states.
 */
package com.melvero.mca.go.send2tv.repository.pair

import arrow.core.None
import arrow.core.Option
import arrow.core.Try
import arrow.core.toOption
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.api.pair.Send2TVPairer
import com.melvero.mca.go.send2tv.di.ChromecastModule
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.di.STBModule
import com.melvero.mca.go.send2tv.error.PairingFailed
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.utils.toPairingStateSend2TVDevice
import com.melvero.mca.go.send2tv.utils.getLogger
import com.melvero.mca.go.send2tv.utils.rest
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class Send2TVPairerImpl : Send2TVPairer, Logger by getLogger(), KoinComponent {

    companion object {
        /**
         * The class's simple name, used as the log tag by every debug, info and error call here.
         */
        private val TAG = Send2TVPairerImpl::class.java.simpleName
    }

    /**
     * The [Pairer] paired with the connected [Send2TVDevice]
     */
    private val currentPairer : BehaviorSubject<Option<Pairer<*>>> by inject(ObservableModule.NAMED_OPTION_PAIRER)

    /**
     * Maps for all the [Pairer]s
     *
     * @see [Pairer]
     */
    private val mapPairers: Map<RemoteType, Pairer<Any>> =
        mapOf(RemoteType.STB to get<Pairer<Any>>(STBModule.NAMED_PAIRER_GRAPHENE),
                RemoteType.CHROMECAST to get<Pairer<Any>>(ChromecastModule.NAMED_PAIRER_CC))

    /**
     * Merges the state of all the [Pairer]s
     *
     * @see [Pairer]
     */
    private val mergePairingState: Observable<PairingState<Send2TVDevice>> =
        mapPairers.values.let { pairers ->
            pairers.rest().fold(pairers.first().pairingState) { acc, next ->
                acc.mergeWith(next.pairingState)
            }
        }.observeOn(get<Scheduler>(ObservableModule.NAMED_SCHEDULERS_IO))
                .doOnNext { state: PairingState<Pair<Send2TVDevice, Any>> ->
                    debug(TAG, "doOnNext $state")
                }
                .map { state: PairingState<Pair<Send2TVDevice, Any>> ->
                    state.toPairingStateSend2TVDevice()
                }

    /**
     * The merged stream is already built when the instance is constructed, so lazy only hands back
     * that same Observable on every read.
     */
    override val pairingState: Observable<PairingState<Send2TVDevice>> by lazy { mergePairingState  }

    /** @see [Send2TVPairer.pair] */
    override suspend fun pair(device: Send2TVDevice): Try<Unit> {
        debug(TAG, "[pair] $device")
        // Unpair errors are only logged, so pairing goes ahead even if one pairer failed to
        // unpair.
        unpairAll()
        return getPairer(device).fold({ e ->
            // Error getting Pairer, return Try.Failure
            Try.Failure(e)
        }, { pairer ->
            // Pairer found so we call pair method
            pairer.pair(device).fold({
                // Error pairing so there is no current one
                currentPairer.onNext(None)
                // This return exits pair itself, so the success result below is not reached after
                // a pairing failure.
                return Try.Failure(it)
                // Pairing done succesfully so we set the current one
            }, { currentPairer.onNext(pairer.toOption()) })

            return Try.Success(Unit)
        })
    }

    /** @see [Send2TVPairer.unpair] */
    override suspend fun unpair(): Try<Unit> = Try {
        debug(TAG, "[unpair] $currentPairer")
        (currentPairer.value ?: None).fold({
            // The subject's value is null if nothing was emitted yet; both null and None land
            // here, and unpair still returns Success.
            info(TAG, "[unpair] No paired device, ignoring")
        }, { pairer ->
            pairer.unpair().fold({ throw it }, {})
        })
    }

    /**
     * Get the corresponding [Pairer] to the [Send2TVDevice]
     * @see [Send2TVDevice]
     * @see [Pairer]
     */
    private fun getPairer(device: Send2TVDevice): Try<Pairer<*>> = Try {
        // A type with no entry, meaning neither STB nor CHROMECAST, gives a Failure holding
        // PairingFailed, which pair returns unchanged.
        mapPairers[device.type] ?: throw PairingFailed("Unknown device type ${device.type}!")
    }

    /**
     * [Pairer.unpair] all the [Pairer] instances
     *
     * @see [Pairer]
     */
    private suspend fun unpairAll() {
        mapPairers.values.forEach {
            it.unpair().fold({
                // Logging instead of throwing lets the loop go on to unpair the remaining pairers.
                error(TAG, it)
            }, {})
        }
    }
}
