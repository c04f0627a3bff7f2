/*
 * Runs a command builder through the Launcher currently held in a Koin-provided BehaviorSubject
 * and returns the outcome as a Try. launch reads the subject's latest value. An empty Option or an
 * unset subject leads to a LauncherError; otherwise the launcher runs on the IO dispatcher while
 * the caller suspends. Any non-fatal exception along the way, including a failure returned by the
 * launcher, is turned into Try.Failure.
 */
package com.melvero.mca.go.send2tv.repository.launcher

import arrow.core.NonFatal
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder
import com.melvero.mca.go.send2tv.api.launcher.Send2TVLauncher
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.error.LauncherError
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.utils.getLogger
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.get

internal class Send2TVLauncherImpl : Send2TVLauncher, Logger by getLogger(), KoinComponent {

    companion object {
        private val TAG = Send2TVLauncherImpl::class.java.simpleName
    }

    private fun getCurrentLauncher(): Option<Launcher> {
        return currentLauncher()
    }

    override suspend fun <T: CommandBuilder> launch(builder: T): Try<Unit> =
        try {
            debug(TAG, "[launch] ${builder::class.java.simpleName} ")

            when(val launcher = getCurrentLauncher()) {

                is None -> onError()

                is Some -> invoke(launcher.t, builder)

            }

            // Reached only when invoke returned normally; onError always throws, so the None
            // branch never gets here.
            Try.Success(Unit)

        } catch (error: Throwable) {
            if (NonFatal(error)) {
                Try.Failure(error)
            } else {
                throw error
            }
        }

    private fun currentLauncher() : Option<Launcher> {
        // The subject is looked up on every call, so each launch sees whatever launcher was
        // emitted most recently.
        val launcher : BehaviorSubject<Option<Launcher>> = get(ObservableModule.NAMED_SUBJECT_OPTION_LAUNCHER)
        // A subject with no value yet gives null here, which falls through to an empty Option, the
        // same as an explicit None.
        launcher.value?.let { it ->
            debug(TAG, "[initLauncher] launcher initialized: $it")
            return it
        }
        return Option.empty()
    }

    private suspend fun <T: CommandBuilder> invoke(launcher: Launcher, builder: T) {

        // The caller suspends until launcher.launch finishes, so launch reports Success only after
        // it completes, and fails with the launcher's error.
        withContext(Dispatchers.IO) {
            debug(TAG, "[onSuccess] is running")

            launcher.launch(builder).fold({ throw it }, { })
        }
    }

    private fun onError() {
        warning(TAG, "[onError] Is empty")
        throw LauncherError("There is no launcher")
    }

}
