package com.melvero.mca.go.data.download

import com.melvero.mca.go.data.download.DrmDownloader.Track

/**
 * The commands a download task takes; getProgress lets callers poll its current progress.
 */
interface DownloadStateListener {
    fun pauseDownload()
    fun resumeDownload()
    fun applySelectedTracks(subtitle: Track.LanguageTrack?, audio: Track.LanguageTrack?, video: Track.VideoTrack?)
    fun queueDownload(itemPath: String?)
    fun removeDownload(notificationActive: Boolean, deleteFiles: Boolean)
    fun getProgress(): Int
}
