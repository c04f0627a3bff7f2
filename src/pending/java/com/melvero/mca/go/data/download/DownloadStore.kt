package com.melvero.mca.go.data.download

import com.melvero.mca.go.data.download.DrmDownloader.Track

import java.util.Date

interface DownloadStore {
    fun updateState(id: Long, isFinished: Boolean, state: String)
    /**
     * Both the lists and their elements may be null.
     */
    fun updateTracks(id: Long, audioTracks: List<Track.LanguageTrack?>?, textTracks: List<Track.LanguageTrack?>?, videoTracks: List<Track.VideoTrack?>?)
    fun markCompleted(id: Long, downloadCompleteDate: Date?, localPath: String)
    fun saveLocalPath(aLocalPath: String)
    fun updateLicenceExpiry(id: Long, expiryDate: Date)
    fun updateProgress(id: Long, progress: Int)
    /**
     * removeItem is keyed by content item id, while remove is keyed by download id.
     */
    fun removeItem(aContentItemId: Long)
    fun remove(aDownloadId: Long)
    fun clearAll()
}
