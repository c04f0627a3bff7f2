/*
 * Holds the Send2TV data for a series or a movie as two data classes under a sealed base.
 */
package com.melvero.mca.go.vod.detail

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.purchase.BffDetailItem
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.gvpclient.model.bff.BFFSeason
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

sealed class Send2TVState {
    /**
     * Because seasons is private, only this class reads it, but it still counts in equals and
     * hashCode. Because send2tvInfo is a var, setting it changes the hash.
     */
    data class SeriesSend2TVState(
        val seriesItem: BFFVoDItem?,
        val relevantEpisodeItem: BFFVoDItem?,
        val relevantEpisodePlayableItem: ContentItem?,
        private val seasons: List<BFFSeason>?,
        val relevantSeasonPlayableItem: ContentItem?,
        val episodes: List<BffDetailItem>?,
        val relevantSeasonNumber: Int,
        val relevantEpisodeNumber: Int,
        var send2tvInfo: Send2TVInfo?): Send2TVState()
    data class MovieSend2TVState(
        val movieItem: BFFVoDItem?,
        val playableItem: ContentItem?,
        var send2tvInfo: Send2TVInfo?): Send2TVState()
}
