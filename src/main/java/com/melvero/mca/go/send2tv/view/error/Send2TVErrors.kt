package com.melvero.mca.go.send2tv.view.error

/** Nothing went wrong. */
object NoError : ErrorState()

/** The TV could not be reached or refused a command. */
class ConnectionError(val deviceName: String) : ErrorState()

/** The phone lost its network. */
object ConnectivityError : ErrorState()

/** The set-top box could not play. */
object PlayerSTBError : ErrorState()

/** Nobody is signed in on the TV. */
class NoUserLoggedError(val deviceName: String) : ErrorState()

/** Another account is signed in on the TV. */
class DifferentUserLoggedError(val deviceName: String) : ErrorState()

/** The TV could not be let go cleanly. */
class LogoutError(val deviceName: String) : ErrorState()

/** Anything else. */
object GenericError : ErrorState()
