/*
 * Sends commands and state queries to the Graphene app on a set-top box over Connect SDK's DIAL
 * service, and bridges the SDK's callbacks into Kotlin coroutines and RxJava. Each request is an
 * HTTP ServiceCommand aimed at the DIAL application URL with "/Graphene" appended. Callback
 * results are turned into suspend calls with suspendCoroutine and wrapped in Arrow Try, so
 * failures come back as values. Before a command is sent, its builder gets the device name and
 * account from the Koin-provided GrapheneConfiguration. Sequential builders run their children one
 * at a time, and state polling is exposed as a one-shot Observable.
 */
package com.melvero.mca.go.send2tv.data.utils

import arrow.core.Option
import arrow.core.Try
import arrow.core.extensions.option.monad.flatten
import arrow.core.toOption

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.service.DIALService
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommand
import com.connectsdk.service.command.ServiceCommandError
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder
import com.melvero.mca.go.send2tv.api.builder.SequentialCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount
import com.melvero.mca.go.send2tv.data.configuration.graphene.GrapheneConfiguration
import com.melvero.mca.go.send2tv.data.launcher.connectsdk.graphene.toGrapheneState
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.GrapheneState
import com.melvero.mca.go.send2tv.di.STBModule
import com.melvero.mca.go.send2tv.error.GrapheneError
import com.melvero.mca.go.send2tv.error.NoAdditionalData
import com.melvero.mca.go.send2tv.error.PlayerError
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.launcher.Launcher
import com.melvero.mca.go.send2tv.utils.getKoin
import com.melvero.mca.go.send2tv.utils.getLogger
import com.melvero.mca.go.send2tv.utils.isBlankOrEmpty
import com.melvero.mca.go.send2tv.utils.urlEncoded

import io.reactivex.Observable

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.runBlocking

internal const val APP_GRAPHENE = "Graphene"
private const val DIAL_SERVICE_NAME = "DIAL"

private val logger: Logger by lazy { getLogger() }

/**
 * Joins entries as key=value pairs separated by "&", with keys and values URL-encoded, in the
 * map's key order. For example, a→1 and b→2 gives "a=1&b=2", and an empty map gives "".
 */
internal fun Map<String, String>.toQueryParameters(): String =
    this.keys.joinToString("&") { key -> "${key.urlEncoded()}=${this[key]?.urlEncoded() ?: ""}" }

/**
 * Splits on commas without trimming, so "a, b" gives "a" and " b", and "a," gives "a" and "". A
 * blank receiver gives an empty list rather than one empty entry.
 */
internal fun String.fromCommaSeparatedList(): List<String> =
    if (this.isBlankOrEmpty()) emptyList() else this.split(",")

/**
 * A service registered as "DIAL" that is not a DIALService yields None, just like a missing one.
 */
internal fun ConnectableDevice.getDialService(): Option<DIALService> =
    this.getServiceByName(DIAL_SERVICE_NAME)
        .let { if (it is DIALService) it else null }
        .toOption()


/**
 * Smart casts pick the more specific private overloads below. Builder types other than these two
 * have no content.
 */
internal fun CommandBuilder.toLaunchCommandContent(): Option<String> =
    when (this) {
        is SimpleCommandBuilder -> toLaunchCommandContent()
        is SequentialCommandBuilder -> toLaunchCommandContent()
        else -> Option.empty()
    }
private fun SimpleCommandBuilder.toLaunchCommandContent(): Option<String> =
    this.commandMap.toLaunchCommandContent()

/**
 * Searches the children in order and computes the first hit twice, once to test it and once to
 * return it. Children go back through the public dispatcher, so nested sequences are searched
 * depth-first. An empty list yields None.
 */
private fun SequentialCommandBuilder.toLaunchCommandContent(): Option<String> =
    this.commandsBuilderList
        .firstOrNull { it.toLaunchCommandContent().nonEmpty() }
        ?.toLaunchCommandContent() ?: Option.empty()

/**
 * CONTENT wins over CHANNEL. If neither key is present, the result is None.
 */
private fun Map<String, String>.toLaunchCommandContent(): Option<String> =
    (this[CommandKey.CONTENT.value] ?: this[CommandKey.CHANNEL.value]).toOption()


/**
 * Emits at most one state and then completes. runBlocking holds the subscribing thread until the
 * suspending query finishes.
 */
internal fun DIALService.getGrapheneStateObservable(): Observable<GrapheneState> =
    Observable.create<GrapheneState> { emitter ->
        runBlocking {
            // A disconnected service fails at once, and no request is sent.
            if (!this@getGrapheneStateObservable.isConnected) {
                GrapheneError("DIAL service not connected")
                    .also {
                        logger.error("DIALService","[getGraphenePollingObservable] $it")
                    }
                    .let { emitter.onError(it) }
            } else {
                getGrapheneStateSync().fold(
                    { error ->
                        logger.error("DIALService","[getGraphenePollingObservable]",error.toOption())
                        // Only non-Graphene errors and Graphene errors caused by NoAdditionalData
                        // reach the subscriber. Any other GrapheneError is just logged, and the
                        // emitter then completes without a state.
                        if (error !is GrapheneError || error.cause is NoAdditionalData)
                            emitter.onError(error)
                        else
                            emitter.onComplete()
                    },
                    { grapheneState ->
                        emitter.onNext(grapheneState)
                        // Completes after the single state, so each subscription performs exactly
                        // one query.
                        emitter.onComplete()
                    }
                )
            }
        }
    }

/**
 * The result is a Try of GrapheneState. An exception raised through the continuation becomes its
 * failure.
 */
internal suspend fun DIALService.getGrapheneStateSync() =
    Try {
        // Suspends until the listener resumes the continuation, which it does once, either on
        // success or on error.
        suspendCoroutine<GrapheneState> { continuation ->
            val listener = ResponseListener<Any>(
                { error ->
                    continuation.resumeWithException(
                        error ?: GrapheneError("Execute command returned null error", error.toOption())
                    )
                },
                { response ->
                    (response as? String)?.let {
                        // Only String responses are parsed. Any other response type fails with a
                        // GrapheneError.
                        it.toGrapheneState()
                            .fold(
                                { error ->
                                    logger.error("DIALService", "[getGrapheneStateSync] Error parsing XML", Option.just(error))
                                    // The parse error is kept as the cause, so callers can inspect
                                    // what went wrong in the XML.
                                    continuation.resumeWithException(GrapheneError("Response is not parsed properly", error.toOption()))
                                },
                                { grapheneState ->
                                    logger.debug("DIALService", "[getGrapheneStateSync] $grapheneState")
                                    continuation.resume(grapheneState)
                                }
                            )

                    } ?: continuation.resumeWithException(GrapheneError("Response is not a String"))
                }
            )
            // A GET with no payload to the Graphene application URL asks the app for its current
            // state.
            ServiceCommand<ResponseListener<Any>>(
                this,
                getGrapheneApplicationURL(), null,
                listener
            ).also {
                // The HTTP method is set before sending so that the command goes out as a GET.
                it.httpMethod = "GET"
                this.sendCommand(it)
            }
        }
    }

/**
 * Launches through the current launcher. A subject with no value, or one holding None, collapses
 * to None after flatten and throws PlayerError. A failure from the launcher is rethrown, and
 * success returns Unit.
 */
internal suspend fun BehaviorSubject<Option<Launcher>>.launch(builder: CommandBuilder) =
    PlayerError("No current launcher")
        .let {
            this.value.toOption().flatten()
                .fold(
                    { throw it },
                    { it.launch(builder)
                        .fold(
                            { error -> throw error },
                            { }
                        ) }
                )}

/**
 * Trimming first avoids a double slash. An application URL ending in "apps/" and one ending in
 * "apps" both give "apps/Graphene".
 */
internal fun DIALService.getGrapheneApplicationURL(): String =
    "${this.serviceDescription.applicationURL.trimEnd('/')}/$APP_GRAPHENE"

/**
 * A missing deviceName makes this a failed Try holding a GrapheneError, and the builder is left as
 * it was.
 */
internal fun SimpleCommandBuilder.checkAndSetDevice(): Try<SimpleCommandBuilder> =
    Try {
        getKoin()
            .get<GrapheneConfiguration>(STBModule.NAMED_CONFIGURATOR_GRAPHENE)
            .run { this.deviceName }
            .fold(
                { throw GrapheneError("No current deviceName set") },
                { value -> this.setDeviceName(value) }
            )
    }

/**
 * A missing userId makes this a failed Try holding a GrapheneError.
 */
internal fun NeedsAccount.checkAndSetAccount(): Try<NeedsAccount> =
    Try {
        getKoin()
            .get<GrapheneConfiguration>(STBModule.NAMED_CONFIGURATOR_GRAPHENE)
            .run { this.userId }
            .fold(
                { throw GrapheneError("No current account set") },
                { value -> this.setAccount(value) }
            )
    }

/**
 * Sets the account first, then the device. The first failure aborts the Try, and the device step
 * is then skipped. Builders of neither type pass through untouched. The result is always the
 * receiver itself, not the setters' return values.
 */
internal fun CommandBuilder.checkAndSetDeviceAndAccount(): Try<CommandBuilder> =
    Try {
        (this as? NeedsAccount)?.checkAndSetAccount()?.fold({ throw it }, { it })
        (this as? SimpleCommandBuilder)?.checkAndSetDevice()?.fold({ throw it }, { it })
        this
    }

/**
 * The command map becomes the query string sent with the command. If the device or account check
 * fails, nothing is sent and that failure is returned.
 */
private fun DIALService.executeCommand(commandBuilder: SimpleCommandBuilder, responseListener: ResponseListener<Any>): Try<Unit> {
    val uri = this.getGrapheneApplicationURL()
    return commandBuilder.checkAndSetDeviceAndAccount().map {
        ServiceCommand<ResponseListener<Any>>(
            this,
            uri, commandBuilder.commandMap.toQueryParameters(),
            responseListener
        ).also {
            logger.debug("GrapheneLauncher","[executeCommand] ${this.javaClass.simpleName} ${it.target} ${commandBuilder.commandMap.toQueryParameters()}")
            this.sendCommand(it)
        }
        Unit
    }
}

/**
 * Builder types other than these two throw a GrapheneError directly instead of returning a failed
 * Try.
 */
internal suspend fun DIALService.executeCommandSync(commandBuilder: CommandBuilder): Try<Unit> =
    when {
        commandBuilder is SimpleCommandBuilder ->
            this.executeCommandSyncByType(commandBuilder)

        commandBuilder is SequentialCommandBuilder ->
            this.executeCommandSyncByType(commandBuilder)

        else -> throw GrapheneError("No CommandBuilder definition available")
    }

/**
 * Each child is awaited before the next one starts, so the commands reach the box in list order.
 */
private suspend fun DIALService.executeCommandSyncByType(sequentialCommandBuilder: SequentialCommandBuilder): Try<Unit> =
    Try {
        // A failed single command stops the sequence and fails it with that error
        sequentialCommandBuilder.commandsBuilderList.forEach { commandBuilder ->
            this.executeCommandSyncByType(commandBuilder).fold({ throw it }, { })
        }
    }

private suspend fun DIALService.executeCommandSyncByType(commandBuilder: SimpleCommandBuilder): Try<Unit> =
    Try {
        suspendCoroutine<Unit> { continuation ->
            this.executeCommand(
                commandBuilder,
                ResponseListener<Any>(
                    { error ->
                        continuation.resumeWithException(error ?: GrapheneError("Execute command returned null error"))
                    },
                    { continuation.resume(Unit) }
                )
            ).fold(
                { error ->
                    logger.error("DIALService","[executeCommandSync.onFailure] $error")
                    continuation.resumeWithException(error)
                },
                { }
            )
        }
    }

/**
 * Adapts two lambdas into the SDK's listener interface. It is named like the interface so call
 * sites read like a constructor call.
 */
private fun <T> ResponseListener(failure: (ServiceCommandError?) -> Unit, success: (T) -> Unit): ResponseListener<T> =
    object : ResponseListener<T> {
        override fun onSuccess(response: T) = success(response)
        override fun onError(error: ServiceCommandError?) = failure(error)
    }
