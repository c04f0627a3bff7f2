/*
 * Checks a ContentItem against send-to-TV state: whether it supports the connected device type,
 * and whether it is currently playing as the given media type.
 */
package com.melvero.mca.go.purchase

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.gvpclient.model.type.MediaType

object Send2TvMatches {

    @JvmStatic
    fun matchesDevice(info: Send2TVInfo, item: ContentItem): Boolean = item.supportsDevice(info.deviceType)

    @JvmStatic
    fun isPlaying(info: Send2TVInfo, item: ContentItem, type: MediaType): Boolean = (info.playingContentId == item.id) && (info.playingMediaType == type)
}
