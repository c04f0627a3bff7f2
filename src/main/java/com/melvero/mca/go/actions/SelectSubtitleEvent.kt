/*
 * Event from postSelectSubtitle carrying an item and its subtitle language tracks, both nullable
 * and exposed as plain Java fields.
 */
package com.melvero.mca.go.actions

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.data.download.DrmDownloader

data class SelectSubtitleEvent(@JvmField val item: ContentItem?, @JvmField val subtitles: List<DrmDownloader.Track.LanguageTrack>?) {
    override fun toString() = "D2PSelectSubtitle(item=$item, subtitles=$subtitles)"
}
