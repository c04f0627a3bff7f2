/*
 * Lists the fixed download states. Each is a singleton carrying the string that is written into
 * DownloadItemInfo.state and matched by the is* helpers.
 */
package com.melvero.mca.go.data.download2

sealed class DownloadState: DownloadStateLabeled {
      object UnknownState : DownloadState() {
            override val stateName = "UNKNOWN"
      }

      object QueuedState : DownloadState() {
            override val stateName = "QUEUED"
      }

      object WaitingState : DownloadState() {
            override val stateName = "WAITING"
      }

      object DownloadingState : DownloadState() {
            override val stateName = "DOWNLOADING"
      }

      object PausedByNetState : DownloadState() {
            override val stateName = "PAUSED_BY_NET"
      }

      object PausedByGeoState : DownloadState() {
            override val stateName = "PAUSED_BY_GEO"
      }

      object PausedByUserState : DownloadState() {
            override val stateName = "PAUSED_BY_USER"
      }

      object DownloadedState : DownloadState() {
            override val stateName = "DOWNLOADED"
      }

      object FailedState : DownloadState() {
            override val stateName = "FAILED"
      }

      /**
       * The stored value is CANCEL, not CANCELLED. Renaming any stateName stops existing saved
       * records from matching their state.
       */
      object CancelledState : DownloadState() {
            override val stateName = "CANCEL"
      }
}
