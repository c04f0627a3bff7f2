package com.melvero.mca.go.data.download

import com.melvero.mca.go.common.media.ContentItem

/**
 * The download engine: the downloads kept in the database and one task per download in progress.
 * The screens reach it as DownloadCallbacks; the track choice, cancel, storage permission and
 * refresh after a change of offline mode come from BaseActivity.
 */
interface DownloadManager : DownloadCallbacks {
    /** Goes on with a download whose tracks were chosen in its downloadInfo. */
    fun startDownload(item: ContentItem)
    fun cancelDownload(id: Long)
    fun setStoragePermissionGranted(granted: Boolean)
    /** Reads the downloads again from the database and posts the list. */
    fun refreshDownloads()
}
