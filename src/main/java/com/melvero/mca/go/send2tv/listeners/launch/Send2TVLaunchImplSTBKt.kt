@file:JvmName("Send2TVLaunchImplSTBKt")

package com.melvero.mca.go.send2tv.listeners.launch

import arrow.core.Option
import arrow.core.getOrElse

import com.google.android.gms.cast.MediaInfo
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.LaunchLive
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.LaunchVOD
import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder
import com.melvero.mca.gvpclient.util.ChannelIdParser
import com.melvero.mca.gvpclient.model.type.MovieType

import org.json.JSONObject

internal fun Send2TVLaunchParamsBuilder.toLaunchBuilder(): CommandBuilder = if (customData.isLive()) {
    LaunchLive().apply {
        setChannelId(mediaInfo.getChannelId())
        setStart(time.getTime() * 1000)
    }
} else if (customData.isVod()) {
    LaunchVOD().apply {
        setContentlId(mediaInfo.getContentId(mediaInfo.getMediaType()))
        setIsTrailer(customData.isTrailer())
        setStart(time.getTime())
        pinCode.fold({}) {
            setParentalPin(it)
        }
    }
} else {
    throw NoClassDefFoundError("No valid ContentLauncher defined")
}

fun Option<MediaInfo>.getMediaInfo(): MediaInfo? {
    return orNull()
}

fun Option<JSONObject>.getJSONObject(): JSONObject? {
    return orNull()
}

/** The cast custom data (see CastJsonKt) says what is launched. */
fun Option<JSONObject>.isLive(): Boolean = getJSONObject()?.optString("type") == "live"

fun Option<JSONObject>.isVod(): Boolean = getJSONObject()?.optString("type") == "vod"

fun Option<JSONObject>.isTrailer(): Boolean = getJSONObject()?.optBoolean("isTrailer") == true

fun Option<Long>.getTime(): Long {
    return getOrElse { 0L }
}

fun Option<MediaInfo>.getContentId(movieType: MovieType): String {
    val contentId = getMediaInfo()?.contentId?.toLongOrNull() ?: 0L
    return ChannelIdParser.formatContentId(contentId, movieType) ?: ""
}

fun Option<MediaInfo>.getChannelId(): String {
    val contentId = getMediaInfo()?.contentId?.toLongOrNull() ?: 0L
    return ChannelIdParser.formatChannelId(contentId) ?: ""
}

fun Option<MediaInfo>.getMediaType(): MovieType {
    return MovieType.fromInt(getMediaInfo()?.metadata?.getInt("movieType") ?: 0)
}
