/*
 * Decides whether a live schedule may play for the local user and returns a PlayStatus. transform
 * handles a missing schedule and the blackout feature flag first. It then runs the target check
 * and, only when that blocks, the area check. Both checks fetch the user from the injected
 * UserProvider and match a value of that user against a comma-separated list on the schedule.
 */
package com.melvero.mca.go.utils.playback.check

import arrow.core.None
import arrow.core.Some
import com.melvero.mca.go.common.user.UserProvider
import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.go.utils.playback.SuspendTransform
import com.melvero.mca.go.utils.playback.isPlayable
import com.melvero.mca.gvpclient.model.LiveSchedule
import org.koin.core.KoinComponent
import org.koin.core.inject

class PlaybackChecker : SuspendTransform<LiveSchedule?, PlayStatus>, Logger2 by getPreferences(), KoinComponent {
    private val className = javaClass.simpleName

    private val getLocalUserUseCase: UserProvider by inject()

    override suspend fun transform(param: LiveSchedule?): PlayStatus {
        // The flag is read from Koin before the null check, so its key must be registered even
        // when the schedule is null.
        val isBlackoutEnabled: Boolean = getKoin().get(FeatureFlagsModule.blackoutEnabledKey)
        param ?: return PlayStatus.NoDataPlayError

        if (isBlackoutEnabled.not()) return PlayStatus.Allowed

        val resultBlackoutTarget = isBlockedByTarget(param)
        // A user not blocked by target plays at once; the area check runs only after a target
        // match, and its result is returned.
        if (resultBlackoutTarget.isPlayable()) return PlayStatus.Allowed

        val resultBlackoutArea = isBlockedByArea(param)

        return if (resultBlackoutArea.isPlayable()) PlayStatus.Allowed else resultBlackoutArea
    }

    private suspend fun isBlockedByTarget(param: LiveSchedule): PlayStatus {
        "[isBlockedByTarget] Schedule BlackoutTarget is ${param.blackoutTargets ?: "Empty List"}"

        val userOption = getLocalUserUseCase()

        return when (userOption) {
            is None -> PlayStatus.Allowed
            is Some -> {
                val user = userOption.t
                // The split is on commas with no trimming, so "1, 2" yields "1" and " 2", and only
                // exact entries match.
                val blackoutTargetList = param.blackoutTargets?.split(",")?.toList() ?: emptyList()
                return if (blackoutTargetList.contains("${user.blackoutTarget}")) {
                    PlayStatus.BlackoutTargetPlayError // blackout and streaming
                } else {
                    PlayStatus.Allowed // you can stream
                }
            }
        }
    }

    private suspend fun isBlockedByArea(param: LiveSchedule): PlayStatus {
        "[isBlockedByArea] Schedule BlackoutArea is ${param.blackoutAreas ?: "Empty List"}"
        val userOption = getLocalUserUseCase()

        return when (userOption) {
            is None -> PlayStatus.Allowed
            is Some -> {
                val user = userOption.t
                val blackoutAreaList = param.blackoutAreas?.split(",")?.toList() ?: emptyList()

                // A user without a blackout area is blocked only when the schedule lists no areas
                if (user.videoServiceInfo?.blackoutArea == null && param.blackoutAreas.isEmpty()) {
                    return PlayStatus.BlackoutAreaPlayError
                }
                if (user.videoServiceInfo?.blackoutArea == null && param.blackoutAreas.isNotEmpty()) {
                    return PlayStatus.Allowed
                }
                // From here on the user has an area, and a schedule with no areas blocks them.
                if (param.blackoutAreas.isEmpty()) {
                    return PlayStatus.BlackoutAreaPlayError
                }
                // Example: areas "10,20" with user area "20" give BlackoutAreaPlayError; user area
                // "30" gives Allowed.
                return if (blackoutAreaList.contains("${user.videoServiceInfo?.blackoutArea}")) {
                    PlayStatus.BlackoutAreaPlayError
                } else {
                    PlayStatus.Allowed
                }
            }
        }
    }
}
