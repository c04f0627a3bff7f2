/*
 * Sends command builders to the TV through the DIAL service of the currently paired device. The
 * init block subscribes to the pairer's pairing state on the IO scheduler. It stores the device's
 * DIAL service when the state is Paired and empties it for any other state. launch reads that
 * shared field, so it fails with "No paired device" until a Paired state has been observed. A
 * launch that passes validation and execution is then published on the injected command builder
 * subject.
 */
package com.melvero.mca.go.send2tv.data.launcher.connectsdk.graphene

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.service.DIALService
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.data.utils.checkAndSetDeviceAndAccount
import com.melvero.mca.go.send2tv.data.utils.executeCommandSync
import com.melvero.mca.go.send2tv.data.utils.getDialService
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.di.STBModule
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.errorPoster
import com.melvero.mca.go.send2tv.error.LauncherError
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.launcher.Launcher
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import com.melvero.mca.go.send2tv.repository.pair.device
import com.melvero.mca.go.send2tv.utils.getLogger

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.Subject

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class GrapheneLauncher : ErrorPoster by errorPoster, Logger by getLogger(), Launcher, KoinComponent {
    private val TAG = javaClass.simpleName

    /**
     * Holds the pairing-state subscription started in init.
     */
    private val pairerDisposable: Disposable

    /**
     * Written from the IO scheduler thread and read by launch on the caller's thread, so every
     * write must be visible to later reads.
     */
    @Volatile
    private var dialService: Option<DIALService> = Option.empty()

    private val subjectCommandBuilder: Subject<CommandBuilder> by inject(qualifier = ObservableModule.NAMED_SUBJECT_COMMANDBUILDER)

    init {
        val pairer: Pairer<ConnectableDevice> = get(qualifier = STBModule.NAMED_PAIRER_GRAPHENE)

        // Keeps the DIAL service of the currently paired device, if any
        pairerDisposable = pairer.pairingState
            .observeOn(get<Scheduler>(qualifier = ObservableModule.NAMED_SCHEDULERS_IO))
            .subscribeBy(
                onError = {
                    debug(TAG, "[pairerDisposable.onError] $it")
                    error(TAG, it)
                },
                onNext = {
                    debug(TAG, "[pairerDisposable.onNext]")

                    if (it is Paired) {
                        // Each Paired emission replaces the stored service, so the field tracks
                        // the most recently paired device.
                        dialService = it.device.device().getDialService()
                    }
                    else {
                        clear()
                    }
                }
            )

    }

    override suspend fun <T : CommandBuilder> launch(commandBuilder: T): Try<Unit> {
        debug(TAG, "[launch] $commandBuilder")

        // Reads the field once into a local, so a concurrent clear after this check cannot change
        // the service used by this call.
        val dialService = when (val option = dialService) {
            is None -> return Try { throw LauncherError("No paired device") }
            is Some -> option.t
        }

        // A validation failure is returned before anything is sent to the device.
        val checked = commandBuilder.checkAndSetDeviceAndAccount()
        if (checked is Try.Failure) {
            return checked
        }

        val result = dialService.executeCommandSync(commandBuilder)
        if (result is Try.Failure) {
            return result
        }

        // Reached only when validation and execution both succeed, so subscribers see only
        // commands that were sent.
        subjectCommandBuilder.onNext(commandBuilder)
        return Try.Success(Unit)
    }

    private fun clear() {
        debug(TAG, "[clear]")
        dialService = Option.empty()
    }
}
