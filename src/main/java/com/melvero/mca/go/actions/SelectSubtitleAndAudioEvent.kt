/*
 * Event from postSubtitleAndAudio carrying an item with both its subtitle and audio language
 * tracks. All three fields are nullable and exposed as plain Java fields, and toString prints a
 * custom label.
 */
package com.melvero.mca.go.actions

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.data.download.DrmDownloader

data class SelectSubtitleAndAudioEvent(
        @JvmField val item: ContentItem?,
        @JvmField val subtitles: List<DrmDownloader.Track.LanguageTrack>?,
        @JvmField val audios: List<DrmDownloader.Track.LanguageTrack>?) {
    override fun toString() = "D2PSelectSubtitleAndAudio(item=$item, subtitles=$subtitles, audios=$audios)"
}
