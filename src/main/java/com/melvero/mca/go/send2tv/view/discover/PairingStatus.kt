package com.melvero.mca.go.send2tv.view.discover

import com.melvero.mca.go.send2tv.view.pairer.Send2TVDisplayDevice

/**
 * What the send-to-TV dialog shows.
 */
sealed class PairingStatus

/** Looking for TVs. */
object Waiting : PairingStatus()

/** Pairing with the device. */
class PairingView(val device: Send2TVDisplayDevice) : PairingStatus()

/** Paired, and the device plays the titled content. */
class Playing(val device: Send2TVDisplayDevice, val title: String) : PairingStatus()

/** Still playing, now the titled content. */
class PlayingUpdate(val title: String) : PairingStatus()

/** Paired, and the device plays nothing. */
class NotPlaying(val device: Send2TVDisplayDevice) : PairingStatus()

/** Still paired, and nothing plays any more. */
object NotPlayingUpdate : PairingStatus()
