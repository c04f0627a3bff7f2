/*
 * Decides whether a live schedule may play and reports the outcome as a return value or through a
 * callback. The check runs on the injected IO context in a fixed order: the paired-play policy
 * first, then the blackout checker for totally blocked schedules, otherwise the network policy.
 * Refusals are logged and, in some branches, sent to analytics. Both observe methods delegate to
 * fetchLiveInfo and differ only in the launching scope and where the callback runs.
 */
package com.melvero.mca.go.liveplayback

import android.content.Context
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.user.UserProvider
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.go.utils.playback.check.PlaybackChecker
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.go.utils.playback.isPlayable
import com.melvero.mca.go.utils.playcheck.NetworkPlayPolicy
import com.melvero.mca.go.utils.pairing.PairedPlayPolicy
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.type.isTotalBlocked
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import org.koin.core.get
import org.koin.core.inject

/**
 * checkBlackout is passed to the paired-play policy and also decides whether a blackout refusal is
 * sent to analytics.
 */
class PlayerEventTracker(private val checkBlackout: Boolean,
                         private val networkPolicy: NetworkPlayPolicy) : Logger2 by getPreferences(),
		LiveChannelSource {

	private val className: String = javaClass.simpleName
	private val blackoutValidator: PlaybackChecker by inject()
	private val mainScope: CoroutineScope by inject(DispatcherModule.mainScopeQualifier)

	override suspend fun fetchLiveInfo(schedule: LiveSchedule?, channel: LiveChannel?): PlayStatus {
		return withContext(get<CoroutineContext>(DispatcherModule.ioDispatcherQualifier)) {

			// A playable pairing result ends the check with Allowed, skipping the network and
			// blackout rules.
			val pair = get<PairedPlayPolicy>().transform(checkBlackout)
			if (pair.isPlayable()) {
				return@withContext PlayStatus.Allowed
			}

			val result = networkPolicy.transform(schedule)

			// Totally blocked schedules are decided by the blackout rules instead
			if (schedule?.forbiddenTechnology?.isTotalBlocked() == true) {

				// For totally blocked schedules, the network result computed above is ignored and
				// the blackout result is returned either way.
				val blackoutResult = blackoutValidator.transform(schedule)
				if (blackoutResult.isPlayable()) {
					return@withContext blackoutResult
				}
				log(className, "[canPlay] Can´t play Live because Blackout $blackoutResult")


				if (checkBlackout) {
					// When the user is present, a missing videoServiceInfo reports blackout area
					// 0.
					get<UserProvider>().invoke().fold({
						log(className, "[canPlay] Can´t send analytics, because the user is empty")
					}, { user ->
						AnalyticsTracker.trackBlackoutProgramEvent(get<Context>(),
								channel,
								schedule,
								user.videoServiceInfo?.blackoutArea ?: 0)
					})
				}
				return@withContext blackoutResult
			}


			// Reached for a null schedule, a null forbiddenTechnology, or one that is not totally
			// blocked.
			if (result.isPlayable()) {
				return@withContext result
			}
			log(className, "[canPlay] Can´t play Live because Forbidden Technology $result with ${schedule?.forbiddenTechnology}")

			AnalyticsTracker.trackForbiddenEvent(get<Context>(), false, channel, schedule)


			return@withContext result
		}
	}

	override fun observeLiveInfo(schedule: LiveSchedule?, channel: LiveChannel?, callback: (PlayStatus?) -> Unit) {
		mainScope.launch {
			val result = fetchLiveInfo(schedule, channel)
			callback(result)
		}
	}

	override fun observeLiveInfoIn(scope: CoroutineScope, schedule: LiveSchedule?, channel: LiveChannel?, callback: (PlayStatus?) -> Unit) {
		scope.launch {
			val result = fetchLiveInfo(schedule, channel)
			// The caller's scope may run on any dispatcher, so the callback is moved to Main;
			// observeLiveInfo relies on mainScope instead.
			withContext(Dispatchers.Main) {
				callback(result)
			}
		}

	}
}
