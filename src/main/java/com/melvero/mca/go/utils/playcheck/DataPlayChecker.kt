/*
 * Maps a possibly null live schedule to a play status for mobile-data restrictions. It reads the
 * device's network-play flag from Koin on each call. The schedule is checked for null first, then
 * the flag, then the schedule's forbidden technology.
 */
package com.melvero.mca.go.utils.playcheck

import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.type.isDataForbidden
import org.koin.core.get

/**
 * Implementation of [NetworkPlayPolicy] that specifically checks if live content
 * can be played over mobile data. It considers feature flags related to network playback
 * and restrictions on mobile data.
 */
class DataPlayChecker : NetworkPlayPolicy, Logger2 by getPreferences() {

    private val tag = this.javaClass.simpleName

    override suspend fun transform(source: LiveSchedule?): PlayStatus {
        // This is fetched from Koin on every call under the network-enabled qualifier, not cached
        // in a field.
        val isPlayByNetworkIsEnabledForDevice =
            get<Boolean>(qualifier = FeatureFlagsModule.networkEnabledKey)
        var message = "[check] Trying to play ${source?.channelId} "
        message += "Forbidden network: ${source?.forbiddenTechnology} "
        message += "IsPlayByNetworkIsEnabledForDevice: $isPlayByNetworkIsEnabledForDevice "
        // A null schedule fails even when the flag is off, and with the flag off every non-null
        // schedule is allowed.
        return when {
            source == null -> PlayStatus.NoDataPlayError
            isPlayByNetworkIsEnabledForDevice.not() -> PlayStatus.Allowed
            // The current connection is never checked here, so a data-forbidden schedule returns
            // MNPlayError even on Wi-Fi.
            source.forbiddenTechnology?.isDataForbidden() == true -> {
                this@DataPlayChecker.log(
                    tag,
                    "[isBlockedByNetwork] isDataForbidden and connected to Data"
                )
                PlayStatus.MNPlayError
            }
            else -> PlayStatus.Allowed
        }
    }
}
