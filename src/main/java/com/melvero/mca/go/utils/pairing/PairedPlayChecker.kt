package com.melvero.mca.go.utils.pairing

import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.playback.PlayStatus
import org.koin.core.inject

/**
 * Implements the checking logic for paired device playback.
 *
 * This use case implements [PairedPlayPolicy] and is responsible for determining
 * if playback should be allowed based on two conditions:
 * 1.  A given boolean pre-condition (e.g., a feature flag is enabled), and
 * 2.  An active connection to a paired second screen device (e.g., Send2TV).
 *
 * It lazily injects the [Send2TVPairing] instance from Koin.
 */
class PairedPlayChecker : PairedPlayPolicy, Logger2 by getPreferences() {

    private val tag = this.javaClass.simpleName

    /**
     * Resolved from Koin on first access, which first happens when transform runs.
     */
    private val send2TVPairing: Send2TVPairing by inject()

    override suspend fun transform(source: Boolean): PlayStatus {
        var message = "[playScheduleLive] shouldNotBeBlockedIfPaired: $source "
        message += "isPaired: ${send2TVPairing.isConnected()}"
        // Both conditions are required: a false source or no paired connection yields
        // Send2TVPlayError, never a network or no-data error.
        return if (source && send2TVPairing.isConnected()) {
            PlayStatus.Allowed
        } else {
            PlayStatus.Send2TVPlayError
        }
    }
}
