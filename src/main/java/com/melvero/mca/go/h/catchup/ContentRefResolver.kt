/*
 * Suspending contract that turns a VoD item, an optional tag type and an autoplay flag into a
 * ContentRef.
 */
package com.melvero.mca.go.h.catchup

import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.type.TagType

interface ContentRefResolver {
    suspend fun resolve(
        item: BFFVoDItem,
        tagType: TagType?,
        autoplay: Boolean
    ): ContentRef
}
