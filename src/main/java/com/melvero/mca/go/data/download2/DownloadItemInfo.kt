/*
 * Defines the download record for one item, mapping each field to a Room column so the same object
 * can be stored and read back. Track selections, dates, progress and the state string live here.
 * The state string is matched against DownloadState names by the helpers in DownloadStateUtils.
 */
package com.melvero.mca.go.data.download2

import androidx.room.ColumnInfo
import androidx.room.Ignore
import com.melvero.mca.go.data.download.DrmDownloader
import com.melvero.mca.go.data.download2.DownloadState.UnknownState
import java.io.Serializable
import java.util.Date

data class DownloadItemInfo(
        @ColumnInfo(name = "pathD2p") @JvmField var path: String?,
        @ColumnInfo(name = "sizeD2p") @JvmField var size: Double,
        @ColumnInfo(name = "subtitleD2p") @JvmField var subtitleSelected: DrmDownloader.Track.LanguageTrack?,
        @ColumnInfo(name = "audioD2p") @JvmField var audioSelected: DrmDownloader.Track.LanguageTrack?,
        @ColumnInfo(name = "videoD2p") @JvmField var videoSelected: DrmDownloader.Track.VideoTrack?,
        @ColumnInfo(name = "progressD2p") @JvmField var progress: Int,
        @JvmField var progressUpdating: Int,
        @ColumnInfo(name = "created_dateD2p") @JvmField var createdDate: Date?,
        @ColumnInfo(name = "licence_dateD2p") @JvmField var licenceDate: Date?,
        @ColumnInfo(name = "error_messageD2p") @JvmField var errorMessage: String?,
        @ColumnInfo(name = "stateD2p") @JvmField var state: String?,
        @ColumnInfo(name = "statesD2p") @JvmField var previousState: String?,
        @ColumnInfo(name = "uxReference") @JvmField var uxReference: String?,
        @ColumnInfo(name = "trackId") @JvmField var trackId: String?
): Serializable {

      /**
       * Room skips this constructor. It starts a new record with zero size and progress, the
       * creation date set to now and state UNKNOWN, so only the item's references need supplying.
       */
      @Ignore
      constructor(uxReference: String?, trackId: String?) : this(null, 0.0, null, null, null, 0, 0, Date(), null, null, UnknownState.stateName, null, uxReference, trackId)

      companion object
}
