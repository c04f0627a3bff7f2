package com.melvero.mca.go.utils.pairing

import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.go.utils.playback.SuspendTransform
import org.koin.core.KoinComponent

/**
 * Defines a contract for a use case that determines if playback is allowed
 * based on the device's pairing status with another device.
 *
 * This policy makes a decision based on whether a pre-condition (like a feature flag)
 * is satisfied AND if the device is currently connected to a paired device.
 */
interface PairedPlayPolicy : SuspendTransform<Boolean, PlayStatus>, KoinComponent
