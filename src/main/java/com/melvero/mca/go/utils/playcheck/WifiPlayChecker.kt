package com.melvero.mca.go.utils.playcheck

import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.type.isWifiForbidden
import org.koin.core.get

/**
 * Use case for checking if playback is allowed based on whether Wi-Fi is forbidden
 * for the schedule and whether play-by-network is enabled for the device.
 *
 * This use case within the [NetworkPlayPolicy] framework determines if content can be played
 * given the forbidden technologies defined in the [LiveSchedule].
 */
class WifiPlayChecker : NetworkPlayPolicy, Logger2 by getPreferences() {

    private val tag = this.javaClass.simpleName

    override suspend fun transform(source: LiveSchedule?): PlayStatus {
        var message = "[check] Trying to play ${source?.channelId} "
        message += "Forbidden network: ${source?.forbiddenTechnology} "
        // Returns before the flag is read, so a null schedule always fails and the flag is never
        // resolved for it.
        if (source == null) {
            return PlayStatus.NoDataPlayError
        }
        val isPlayByNetworkIsEnabledForDevice =
            get<Boolean>(qualifier = FeatureFlagsModule.networkEnabledKey)
        message += "[check] IsPlayByNetworkIsEnabledForDevice: $isPlayByNetworkIsEnabledForDevice "
        return when {
            isPlayByNetworkIsEnabledForDevice.not() -> {
                PlayStatus.Allowed
            }

            // Blocks whenever Wi-Fi is forbidden, without checking the current connection. A null
            // forbiddenTechnology allows play, and a schedule that only forbids data is allowed
            // here.
            source.forbiddenTechnology?.isWifiForbidden() == true -> {
                this@WifiPlayChecker.log(
                    tag,
                    "[isBlockedByNetwork] isWifiForbidden and connected to Wifi"
                )
                PlayStatus.WifiPlayError
            }

            else -> PlayStatus.Allowed
        }
    }
}
