package com.melvero.mca.go.send2tv.usecases.canControlRemoteContent

import com.melvero.mca.go.common.media.ContentItem

/**
 * Checks whether the VoD item the TV plays can be played here.
 */
interface CanControlRemoteVoDContentUseCase : CanControlRemoteContentUseCase {
    fun setVoDPlayableItem(vodPlayableItem: ContentItem): CanControlRemoteVoDContentUseCase
}
