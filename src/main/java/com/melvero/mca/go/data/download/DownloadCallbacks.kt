/*
 * Combines item storage, playback, stop, readiness and permission callbacks with download
 * completion and progress events.
 */
package com.melvero.mca.go.data.download

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.utils.permissions.PermissionCallback

interface DownloadCallbacks: DataSource<ContentItem>, PlaybackCallbacks, Stoppable, Ready, PermissionCallback {

    fun onComplete()
    fun onProgress(aProgress: Long)

}
