/*
 * Closed set of D2P states, so a when over them can be exhaustive. States without data are
 * singleton objects, and states with data are data classes compared by value.
 */
package com.melvero.mca.go.vod.detail

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.player.drm.DrmLevel

sealed class D2PState {
    data class RootErrorState(val drmCheck: DrmLevel?) : D2PState()
    object EmptyD2PState : D2PState()
    object GeneralErrorState : D2PState()
    object LoadingD2PState : D2PState()
    object ReadyD2PState : D2PState()
    data class GoToD2PActionDialogState(val playableItem: ContentItem?) : D2PState()
    /**
     * Episode states keep the season number as a non-null Int, so it is present even when the
     * playable item is null.
     */
    data class UpdateD2PRelevantEpisodeState(val playableItem: ContentItem?, val seasonNumber: Int) : D2PState()
    data class UpdateD2PEpisodeState(val playableItem: ContentItem?, val seasonNumber: Int) : D2PState()
    data class UpdateD2PMovieState(val playableItem: ContentItem?) : D2PState()
    data class UpdateD2PEpisodeListState(val playableItemList: List<ContentItem>?, val relevantEpisodePlayableItem: ContentItem?) : D2PState()
}
