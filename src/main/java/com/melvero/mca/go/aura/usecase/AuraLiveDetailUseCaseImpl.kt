/*
 * Turns a live schedule entry into a ChannelState for a detail view. The channel is read from the
 * local EPG database first. If it is not there, it is fetched through EpgManager and the user's
 * subscriptions are loaded from UserRightsCache, each turning a callback into a suspend call with
 * suspendCoroutine and an Option. An empty result at either step ends in NoChannel. In both paths
 * the channel's mode picks the returned state in toDetailState.
 */
package com.melvero.mca.go.aura.usecase

import arrow.core.Option
import arrow.core.toOption
import com.melvero.mca.go.aura.state.ChannelState
import com.melvero.mca.go.aura.state.FeaturedChannel
import com.melvero.mca.go.aura.state.LiveState
import com.melvero.mca.go.aura.state.NoChannel
import com.melvero.mca.go.aura.state.PopularChannel
import com.melvero.mca.go.aura.state.RecentChannel
import com.melvero.mca.go.common.config.ConfigFeature
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.KoinComponent
import org.koin.core.get

class AuraLiveDetailUseCaseImpl : LiveScheduleUseCase, KoinComponent {

    override suspend fun getLiveScheduleDetail(schedule: LiveSchedule): ChannelState
    {
        // A new EpgDatabase is built on each call from a Koin-provided dependency; a hit skips the
        // network fetch and the rights load entirely.
        val channel: LiveChannel? = EpgDatabase(get()).getChannelById(schedule.channelId)

        return if (channel != null) {
            channel.toDetailState()
        } else {
            fetchChannelInfo(schedule)
        }
    }

    /**
     * Maps mode to state as written; for example, a channel in mode NON_SUBSCRIBED yields
     * LiveState, and any mode not listed falls to FeaturedChannel.
     */
    private fun LiveChannel.toDetailState(): ChannelState
    {
        return when (this.mode)
        {
            LiveChannel.LiveChannelMode.NONE -> PopularChannel(this)
            LiveChannel.LiveChannelMode.NON_SUBSCRIBED -> LiveState(this)
            LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE -> RecentChannel(this)
            else -> FeaturedChannel(this)
        }
    }

    private suspend fun fetchChannelInfo(schedule: LiveSchedule): ChannelState
    {
        // Suspends until ChannelInfoCallback resumes; a failure or null data gives an empty
        // Option, so orNull returns null and NoChannel is returned before rights are loaded.
        val channel: ItaasLiveChannel = suspendCoroutine<Option<ItaasLiveChannel>> { continuation ->
            EpgManager.getInstance(get()).getLiveChannel(schedule.channelId, ChannelInfoCallback(continuation))
        }.orNull() ?: return NoChannel

        // A failed rights load or a null subscriptions list also ends in NoChannel, even though
        // the channel was found.
        val subscriptions: List<Subscription> = suspendCoroutine<Option<List<Subscription>>> { continuation ->
            UserRightsCache.loadUserRights(get(), SubscriptionsCallback(continuation))
        }.orNull() ?: return NoChannel

        // With the channel map filter on, channels outside the user's channel map get mode NONE
        if (GvpConfigManager.isEnabled(ConfigFeature.CHANNEL_MAPS_FILTER))
        {
            // A valid channel falls through to computeMode, the same as when the filter is off.
            if (!channel.isValidForUserChannelMap(GVPClient.getSession().userChannelMapId)) {
                channel.mode = LiveChannel.LiveChannelMode.NONE
            } else {
                ItaasLiveChannel.computeMode(channel, subscriptions)
            }
        }
        else
        {
            ItaasLiveChannel.computeMode(channel, subscriptions)
        }

        // ItaasLiveChannel is used as a LiveChannel here, so it shares the mode mapping with
        // database hits.
        return channel.toDetailState()
    }

    companion object {
        val TAG = LiveScheduleUseCase::class.java.simpleName
    }

    /**
     * Resumes its continuation from whichever callback arrives, with an empty Option for any
     * failure.
     */
    private class ChannelInfoCallback(private val continuation: Continuation<Option<ItaasLiveChannel>>): GvpRequestListener<ItaasLiveChannel>()
    {
        override fun onGvpRequestSuccess(data: ItaasLiveChannel?)
        {
            // Null data becomes an empty Option.
            continuation.resume(data.toOption())
        }

        /**
         * The exception is dropped, so a request failure and a null result both end as NoChannel.
         */
        override fun onGvpRequestFailure(cause: GvpException) {
            continuation.resume(Option.empty())
        }
    }

    private class SubscriptionsCallback(private val continuation: Continuation<Option<List<Subscription>>>): UserRightsCallback
    {
        override fun onRightsUpdated(userRights: List<UserRight>?, subscriptions: List<Subscription>?)
        {
            // Unregisters before resuming, since a later rights refresh would resume again.
            UserRightsCache.removeListener(this)
            continuation.resume(subscriptions.toOption())
        }

        override fun onRightsLoadFailed() {
            UserRightsCache.removeListener(this)
            continuation.resume(Option.empty())
        }
    }
}
