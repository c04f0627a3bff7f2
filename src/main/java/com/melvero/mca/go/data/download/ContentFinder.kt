/*
 * Returns the first item with a matching id, or null if none matches.
 */
package com.melvero.mca.go.data.download

import com.melvero.mca.go.common.media.ContentItem

object ContentFinder {

    @JvmStatic
    fun findById(items: List<ContentItem>, id: Long): ContentItem? {
        return items.firstOrNull { it.id == id }
    }

}
