package com.melvero.mca.go.purchase

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

/**
 * Holds a BFF detail model along with its playable ContentItem.
 */
data class BffDetailItem(
    val bffItem: BFFVoDItem?,
    val playableItem: ContentItem?
)
