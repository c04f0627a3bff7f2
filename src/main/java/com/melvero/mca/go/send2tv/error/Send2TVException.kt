package com.melvero.mca.go.send2tv.error

import arrow.core.None
import arrow.core.Option

/**
 * An error of the send-to-TV library, posted to the error stream and carried in failed results.
 */
open class Send2TVException(message: String, cause: Option<Throwable> = None) : Exception(message, cause.orNull())

class DiscoveryFailed(message: String, cause: Option<Throwable> = None) : Send2TVException(message, cause)

class PairingFailed(message: String, cause: Option<Throwable> = None) : Send2TVException(message, cause)

class UnpairingFailed(message: String, cause: Option<Throwable> = None) : Send2TVException(message, cause)

class ConfigurationError(message: String, cause: Option<Throwable> = None) : Send2TVException(message, cause)

class AccountNotLoggedOnTV(message: String) : Send2TVException(message)

class DifferentUserLogged(message: String) : Send2TVException(message)

class LauncherError(message: String, cause: Option<Throwable> = None) : Send2TVException(message, cause)

class PlayerError(message: String, cause: Option<Throwable> = None) : Send2TVException(message, cause)

class NoConectivity(message: String) : Send2TVException(message)

/** The box could not be asked, or its answer could not be read. */
open class GrapheneError(message: String, cause: Option<Throwable> = None) : Send2TVException(message, cause)

/** The box stopped answering the state polling. */
class GrapheneStateError(message: String, cause: Option<Throwable> = None) : GrapheneError(message, cause)

/** The box reports an error in its state. */
class GrapheneDataError(message: String) : GrapheneError(message)

/** The box's answer has no additionalData element. */
object NoAdditionalData : Send2TVException("The answer has no additionalData")
