/*
 * Builds a Koin module of playback feature flags and checkers. Two Boolean factories, told apart
 * by named qualifiers, decide whether network and blackout playback are enabled. Because they are
 * factories, each injection re-runs the check, so a change in Send2TV pairing state is seen on the
 * next get. The checker classes are also factories, so every injection gets a new instance, and
 * PairedPlayChecker is bound only under its PairedPlayPolicy interface.
 */
package com.melvero.mca.go.di2

import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.PlayerCapabilities
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.utils.playback.check.PlaybackChecker
import com.melvero.mca.go.utils.pairing.PairedPlayChecker
import com.melvero.mca.go.utils.pairing.PairedPlayPolicy
import com.melvero.mca.go.utils.playcheck.DataPlayChecker
import com.melvero.mca.go.utils.playcheck.NetworkPlayChecker
import com.melvero.mca.go.utils.playcheck.WifiPlayChecker
import org.koin.core.qualifier.named
import kotlin.jvm.JvmField

object FeatureFlagsModule : ModuleProvider {
    /**
     * Callers must inject Boolean with one of these qualifiers, because this module binds no
     * unqualified Boolean.
     */
    @JvmField
    val networkEnabledKey = named("IS_PLAYNETWORK_ENABLED")
    @JvmField
    val blackoutEnabledKey = named("IS_PLAYBLACKOUT_ENABLED")

    override fun createModule() = org.koin.dsl.module {
        // Uses the paired TV's device type while connected, otherwise the local one
        factory<Boolean>(networkEnabledKey) {
            if (get<Send2TVPairing>().isConnected()) {
                GvpConfigManager.supportsFeature(get<Send2TVPlay>().deviceType)
            }
            else {
                // The cast reads the local deviceType through PlayerCapabilities and throws
                // ClassCastException if the config object does not implement it.
                val capabilities = GvpConfigManager as PlayerCapabilities
                capabilities.supportsFeature(capabilities.deviceType)
            }
        }

        // Only enabled when network playback is enabled as well
        factory<Boolean>(blackoutEnabledKey) {
            // Resolving this flag runs the whole network factory, including its own pairing check.
            val canPlayNetwork = get<Boolean>(networkEnabledKey)
            if (canPlayNetwork) {
                if (get<Send2TVPairing>().isConnected()) {
                    GvpConfigManager.isEnabledFor(get<Send2TVPlay>().deviceType)
                }
                else {
                    val capabilities = GvpConfigManager as PlayerCapabilities
                    capabilities.isEnabledFor(capabilities.deviceType)
                }
            }
            else {
                false
            }
        }

        factory {
            PlaybackChecker()
        }

        factory<PairedPlayPolicy> {
            PairedPlayChecker()
        }

        factory {
            NetworkPlayChecker()
        }

        factory {
            DataPlayChecker()
        }

        factory {
            WifiPlayChecker()
        }
    }
}
