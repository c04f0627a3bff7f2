/*
 * Turns a deep link with exactly three path segments into navigation: the middle segment selects
 * live or product handling and the last yields an id via VoDLinks.parseTrailingId. A live id is
 * looked up in the local EPG database, then fetched over the network with ScheduleCallback turning
 * the callback into a coroutine resume, and openLiveSchedule shows it. Any other block opens the
 * product directly.
 */
package com.melvero.mca.go.schedule.deeplink

import android.net.Uri
import android.util.Log
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.config.ConfigFeature
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.utils.CoroutineUtils.getDefaultCoroutineScope
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent

object DeepLinkHandler : KoinComponent {

    private val TAG = DeepLinkHandler::class.java.simpleName

    /**
     * Returns true for every three-segment path, even for invalid ids or live lookups that later
     * fail, because the live work runs in a launched coroutine this method never waits for.
     */
    fun handleDeepLink(deepLinkUri: Uri): Boolean {
        var handled = false
        if (deepLinkUri.pathSegments?.size == 3) {
            val block = deepLinkUri.pathSegments[1]
            val id = deepLinkUri.pathSegments[2]
            try {
                val productId = VoDLinks.parseTrailingId(id)
                // Case-insensitive, so "live" also matches; a negative live id does nothing but
                // still counts as handled.
                if ("LIVE".equals(block, true)) {
                    if (productId > -1) {
                        getDefaultCoroutineScope().launch {
                            var entry: LiveSchedule? = EpgManager.getInstance(getKoin().get()).database.getScheduleByProgramId(productId)
                            // Not stored locally: request it
                            if (entry == null) entry = suspendCoroutine {
                                // Suspends until ScheduleCallback resumes it; a failed request
                                // yields null, so nothing is opened.
                                EpgManager.getInstance(getKoin().get()).getLiveSchedule(productId, ScheduleCallback(it))
                            }
                            entry?.apply {
                                openLiveSchedule(this)
                            }
                        }
                    }
                } else {
                    ContentActions.showProduct(productId, Breadcrumb())
                }
                handled = true
            } catch (e: NumberFormatException) {
                Log.d(TAG, "Invalid deepLinkUri: $deepLinkUri")
                ContentActions.showProduct(-1, Breadcrumb())
                handled = true
            }
        }
        return handled
    }

    /**
     * Both callbacks resume the continuation, so only one of them may fire per request.
     */
    class ScheduleCallback(private val continuation: Continuation<LiveSchedule?>) : GvpRequestListener<LiveSchedule>() {

        override fun onGvpRequestSuccess(result: LiveSchedule?) {
            continuation.resume(result)
        }

        override fun onGvpRequestFailure(gvpException: GvpException?) {
            continuation.resume(null)
        }
    }

    /**
     * Ignores null; with CHANNEL_MAPS_FILTER on, a schedule not valid for the session's channel
     * map is dropped without feedback.
     */
    fun openLiveSchedule(schedule: LiveSchedule?) {
        if (schedule != null) {
            // Check user allowed maps
            if (GvpConfigManager.isFeatureEnabled(ConfigFeature.CHANNEL_MAPS_FILTER)) {
                val userChannelMapId = GVPClient.getSession().userChannelMapId
                if (!schedule.isValidForUserChannelMap(userChannelMapId)) {
                    return
                }
            }

            // Show live
            ContentActions.showLiveScheduleById(schedule.id, Breadcrumb())
        }
    }
}
