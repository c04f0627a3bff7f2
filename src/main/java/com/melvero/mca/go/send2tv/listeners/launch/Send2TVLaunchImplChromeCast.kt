package com.melvero.mca.go.send2tv.listeners.launch

import arrow.core.Some
import arrow.core.getOrElse
import com.google.android.gms.cast.MediaInfo
import com.melvero.mca.go.cast.CastManager
import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.gvpclient.util.ChannelIdParser
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject

internal class Send2TVLaunchImplChromeCast: Send2TVLaunch, KoinComponent {

    // CC
    private val castManager: CastManager by inject()

    // Play
    private val send2tvPlay: Send2TVPlay by inject()

    override fun launchRemoteMedia(scope: CoroutineScope, builder: Send2TVLaunchParamsBuilder, onLaunched: (Boolean) -> Unit) {
        scope.launch {
            // Only live or VOD custom data gets this far; anything else throws inside the
            // coroutine.
            if (builder.customData.isLive() || builder.customData.isVod()) {
                val mediaInfo = builder.mediaInfo.orNull()
                // An absent time becomes NO_CONTENT (-1), and an absent autoPlay becomes true.
                val time = builder.time.getOrElse { Send2TVLaunchImpl.NO_CONTENT }
                val autoPlay = builder.autoPlay.getOrElse { true }
                val customData = builder.customData.orNull()
                launch(
                    mediaInfo = mediaInfo,
                    time = time,
                    autoPlay = autoPlay,
                    customData = customData
                )
                onLaunched(true)
            } else {
                throw NoClassDefFoundError("No valid ContentLauncher defined")
            }
        }
    }

    suspend fun launch(
        mediaInfo: MediaInfo?,
        time: Long,
        autoPlay: Boolean,
        customData: JSONObject?
    ): Boolean = withContext(Dispatchers.Main) {
        // The continuation is resumed exactly once: early with false, or from the load callback.
        suspendCoroutine<Boolean> { continuation ->
            val remoteContentId = when (val content = send2tvPlay.send2TVContent) {
                is Some -> content.t.content.getOrElse { "-1" }
                else -> "-1"
            }
            val remoteId = ChannelIdParser.parse(remoteContentId)
            // contentId must be numeric, because toLong throws otherwise. A missing id becomes -1.
            val self = if(mediaInfo?.contentId != null) mediaInfo.contentId.toLong() else Send2TVLaunchImpl.NO_CONTENT
            // Same content already on the remote device, or nothing to load
            if (remoteId == self || mediaInfo == null) {
                // Listeners are added even when no load is issued.
                castManager.addListeners()
                continuation.resume(false)
                return@suspendCoroutine
            }

            castManager.loadRemoteMedia(mediaInfo, time, autoPlay, customData, object : CastManager.ContentLoadedListener {
                override fun onContentLoaded(loaded: Boolean) {
                    continuation.resume(loaded)
                }
            })
        }
    }

}
