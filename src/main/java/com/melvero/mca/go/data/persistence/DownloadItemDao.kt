/*
 * Binds the generic storage contract to ContentItem for download persistence.
 */
package com.melvero.mca.go.data.persistence

import com.melvero.mca.go.common.media.ContentItem

interface DownloadItemDao : BaseDao<ContentItem> {
}
