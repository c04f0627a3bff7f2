/*
 * Decides whether a live schedule may play given the device's current connection. transform
 * delegates to evaluateSchedule, which is not suspending and so can also be called directly. The
 * rules run in order: a null schedule fails, and a disabled network-play flag allows everything.
 * After that, Wi-Fi and mobile-data restrictions are tested against the live connection, reported
 * by NetworkUtils using a Context taken from Koin.
 */
package com.melvero.mca.go.utils.playcheck

import android.content.Context
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.type.isDataForbidden
import com.melvero.mca.gvpclient.model.type.isWifiForbidden
import org.koin.core.get

/**
 * Implementation of [NetworkPlayPolicy] that checks network conditions
 * (Wi-Fi, Mobile Data) and feature flags to determine if live content can be played.
 */
class NetworkPlayChecker : NetworkPlayPolicy, Logger2 by getPreferences() {

    private val tag = this.javaClass.simpleName

    override suspend fun transform(source: LiveSchedule?): PlayStatus = evaluateSchedule(source)

    fun evaluateSchedule(schedule: LiveSchedule?): PlayStatus {
        val isPlayByNetworkIsEnabledForDevice =
            get<Boolean>(qualifier = FeatureFlagsModule.networkEnabledKey)
        var message = "[check] Trying to play ${schedule?.channelId} "
        message += "Forbidden network: ${schedule?.forbiddenTechnology} "
        message += "IsPlayByNetworkIsEnabledForDevice: $isPlayByNetworkIsEnabledForDevice "
        return when {
            schedule == null -> PlayStatus.NoDataPlayError
            isPlayByNetworkIsEnabledForDevice.not() -> PlayStatus.Allowed
            // Wi-Fi is tested before data, so a schedule forbidding both while both connections
            // report active gets WifiPlayError. Because && short-circuits, the connection is
            // queried only when that technology is forbidden.
            schedule.forbiddenTechnology?.isWifiForbidden() == true &&
                    NetworkUtils.isWifiConnected(get<Context>()) -> {
                this@NetworkPlayChecker.log(
                    tag,
                    "[isBlockedByNetwork] isWifiForbidden and connected to Wifi"
                )
                PlayStatus.WifiPlayError
            }

            // For example, a schedule that forbids data while only Wi-Fi is connected fails this
            // branch and falls through to Allowed.
            schedule.forbiddenTechnology?.isDataForbidden() == true &&
                    NetworkUtils.isMobileConnected(get<Context>()) -> {
                this@NetworkPlayChecker.log(
                    tag,
                    "[isBlockedByNetwork] isDataForbidden and connected to Data"
                )
                PlayStatus.MNPlayError
            }

            else -> PlayStatus.Allowed
        }
    }
}
