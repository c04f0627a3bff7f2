package com.melvero.mca.go.data.download2

import androidx.room.ColumnInfo
import androidx.room.Ignore
import com.melvero.mca.go.data.download.DrmDownloader
import com.melvero.mca.go.data.download2.DownloadState.UnknownState
import java.io.Serializable
import java.util.Date

/**
 * Columns carry a D2p suffix. progressUpdating has no ColumnInfo, so Room stores it under its
 * field name. state holds a DownloadState stateName string.
 */
data class DownloadItemInfo(
        @ColumnInfo(name = "pathD2p") var path: String?,
        @ColumnInfo(name = "sizeD2p") var size: Double,
        @ColumnInfo(name = "subtitleD2p") var subtitleSelected: DrmDownloader.Track.LanguageTrack?,
        @ColumnInfo(name = "audioD2p") var audioSelected: DrmDownloader.Track.LanguageTrack?,
        @ColumnInfo(name = "videoD2p") var videoSelected: DrmDownloader.Track.VideoTrack?,
        @ColumnInfo(name = "progressD2p") var progress: Int,
        var progressUpdating: Int,
        @ColumnInfo(name = "created_dateD2p") var createdDate: Date?,
        @ColumnInfo(name = "licence_dateD2p") var licenceDate: Date?,
        @ColumnInfo(name = "error_messageD2p") var errorMessage: String?,
        @ColumnInfo(name = "stateD2p") var state: String?,
        @ColumnInfo(name = "statesD2p") var previousState: String?,
        @ColumnInfo(name = "uxReference") var uxReference: String?,
        @ColumnInfo(name = "trackId") var trackId: String?
): Serializable {

      /**
       * Room ignores this constructor. New entries start with zero size and progress, created now,
       * in UNKNOWN state.
       */
      @Ignore
      constructor(uxReference: String, trackId: String) : this(null, 0.0, null, null, null, 0, 0, Date(), null, null, UnknownState.stateName, null, uxReference, trackId)

      companion object
}
