/*
 * Event from postSelectAudio carrying an item and its audio language tracks, both nullable and
 * exposed as plain Java fields.
 */
package com.melvero.mca.go.actions

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.data.download.DrmDownloader

data class SelectAudioEvent(@JvmField val item: ContentItem?, @JvmField val audios: List<DrmDownloader.Track.LanguageTrack>?) {
    override fun toString() = "D2PSelectAudio(item=$item, audios=$audios)"
}
