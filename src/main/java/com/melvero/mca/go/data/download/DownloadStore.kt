/*
 * Receives the events of a download task, mostly keyed by content id: start with progress, pause
 * and resume, track choice, license result with optional expiry, end with local path, failure and
 * removal.
 */
package com.melvero.mca.go.data.download

import com.melvero.mca.go.data.download.DrmDownloader.Track

import java.util.Date

interface DownloadStore {
    fun onRemoved(id: Long, notificationActive: Boolean, path: String)
    fun onTracksRequired(id: Long, textTracks: List<Track.LanguageTrack?>?, audioTracks: List<Track.LanguageTrack?>?, videoTracks: List<Track.VideoTrack?>?)
    fun onEnded(id: Long, licenceExpiryDate: Date?, localPath: String)
    fun onPaused(state: String)
    fun onLicenseAcquired(id: Long, expiryDate: Date?)
    fun onStarted(id: Long, progress: Int)
    fun onFailed(id: Long)
    fun onLicenseFailed(id: Long)
    fun onResumed()
}
