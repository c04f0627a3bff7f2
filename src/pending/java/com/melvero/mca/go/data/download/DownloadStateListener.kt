package com.melvero.mca.go.data.download

import com.melvero.mca.go.data.download.DrmDownloader.Track

/**
 * Callbacks a download receives; getProgress lets callers poll its current progress.
 */
interface DownloadStateListener {
    fun onPrepared()
    fun onFinished()
    fun onTracksSelected(audio: Track.LanguageTrack?, text: Track.LanguageTrack?, video: Track.VideoTrack?)
    fun onError(error: String)
    fun onStateChanged(status: Boolean, error: Boolean)
    fun getProgress(): Int
}
