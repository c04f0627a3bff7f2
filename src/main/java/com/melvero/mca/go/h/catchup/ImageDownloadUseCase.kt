/*
 * Contract for starting image downloads for a content item.
 */
package com.melvero.mca.go.h.catchup

import com.melvero.mca.go.common.media.ContentItem

interface ImageDownloadUseCase {

    fun downloadImage(contentItem: ContentItem): Any

}
