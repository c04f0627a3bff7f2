/*
 * Makes a download task for an item that reports to store.
 */
package com.melvero.mca.go.data.download

import com.melvero.mca.go.common.media.ContentItem

interface TaskFactory {
    fun createTask(item: ContentItem, store: DownloadStore): DownloadTask
}
