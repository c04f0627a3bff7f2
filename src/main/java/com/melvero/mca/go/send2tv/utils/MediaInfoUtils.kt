/*
 * Converts Cast MediaInfo and RemoteMediaClient state into the app's player model. The vod, live
 * and atv checks read a type tag from customData JSON. Media type comes from an isTrailer flag or
 * a buffered stream type. Any absent field becomes an empty Option or an UNKNOWN type.
 */
package com.melvero.mca.go.send2tv.utils

import android.net.Uri
import arrow.core.Option
import arrow.core.toOption
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.melvero.mca.go.player.playback.JsonHelper
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent.ContentMode
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.MovieType

/**
 * Null when there is no customData; otherwise the result of JsonHelper.optStringValue for the key.
 */
private val MediaInfo.type: String?
    get() {
        return customData?.let {
            JsonHelper.optStringValue(it, "type")
        }
    }

fun MediaInfo.isVod() = type == "vod"

fun MediaInfo.isNotVod() = !isVod()

fun MediaInfo.isLive() = type == "live"

fun MediaInfo.isNotLive() = !isLive()

fun MediaInfo.isAtv() = type == "atv"

fun MediaInfo.isNotAtv() = !isAtv()

fun MediaInfo.isUnknown() = type == JsonHelper.defaultLabel

fun MediaInfo.isTrailer() = getMediaType() == MediaType.TRAILER

fun MediaInfo.isMovie() = getMediaType() == MediaType.MOVIE

/**
 * Parses the Cast contentId as a Long, so a non-numeric id throws NumberFormatException.
 */
fun MediaInfo.contentId() = contentId.toLong()

fun RemoteMediaClient?.toSend2TVPlayerContent(): Option<Send2TVPlayerContent> = toOption().map {
    it.toSend2TVPlayerContentOf()
}

/**
 * Build the player content from the media currently loaded on the remote client.
 */
@JvmName("toSend2TVPlayerContent")
internal fun RemoteMediaClient.toSend2TVPlayerContentOf(): Send2TVPlayerContent = this.run {
    var title = mediaInfo?.metadata?.getString(MediaMetadata.KEY_TITLE)

    // For atv or live media, a non-empty title in the media status customData replaces the
    // metadata title. A missing or empty title keeps the metadata one.
    if (mediaInfo?.isAtv() == true || mediaInfo?.isLive() == true) {
        val customData = mediaStatus?.customData

        var customTitle: String? = null
        if (customData != null) {
            customTitle = customData.optString("title")
        }

        if (!customTitle.isNullOrEmpty()) {
            title = customTitle
        }
    }

    Send2TVPlayerContent(
            title = title.toOption(),
            content = mediaInfo?.contentId.toOption(),
            mediaType = mediaInfo?.getMediaType() ?: MediaType.UNKNOWN,
            movieType = mediaInfo?.getMovieType() ?: MovieType.UNKNOWN,
            currentAudioLanguage = "306".toOption(),
            contentMode = mediaInfo?.toSend2TVPlayerContentMode().toOption(),
            smallImage = mediaInfo.getImageUrl(0),
            largeImage = mediaInfo.getImageUrl(1),
            description = mediaInfo.getDescription()
    )
}

/**
 * Compute the corresponding [ContentMode] for this Chromecast media.
 */
internal fun MediaInfo.toSend2TVPlayerContentMode(): ContentMode = when {
    // The trailer and movie checks run first, so media flagged as a trailer or using a buffered
    // stream maps to VOD whatever its type tag. For example, a buffered stream tagged live still
    // becomes VOD.
    this.isTrailer() -> ContentMode.VOD
    this.isMovie() -> ContentMode.VOD
    this.isVod() -> ContentMode.VOD
    this.isLive() -> ContentMode.LIVE
    this.isAtv() -> ContentMode.ATV
    this.isUnknown() -> ContentMode.NONE
    else -> ContentMode.NONE
}

/**
 * Yields UNKNOWN when there is no metadata or when MovieType.fromInt returns null.
 */
fun MediaInfo.getMovieType(): MovieType = metadata?.getInt("movieType")?.let { MovieType.fromInt(it) }
        ?: MovieType.UNKNOWN

fun MediaInfo.getMediaType() = when {
    // The isTrailer flag outranks stream type, so a buffered trailer counts as TRAILER.
    customData?.optBoolean("isTrailer") == true -> MediaType.TRAILER
    streamType == MediaInfo.STREAM_TYPE_BUFFERED -> MediaType.MOVIE
    else -> MediaType.UNKNOWN
}

fun MediaInfo?.getImageUrl(postition: Int): Option<Uri> {
    val images = this?.metadata?.images
    val image = images?.let {
        // Position 0 is the small image and 1 the large one. With a single image, position 1 fails
        // size > 1 and gives an empty Option.
        if (images.size > postition) {
            images[postition].url
        } else {
            null
        }
    }
    return Option.fromNullable(image)
}

fun MediaInfo?.getDescription(): Option<String> = this?.metadata?.getString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE).toOption()
