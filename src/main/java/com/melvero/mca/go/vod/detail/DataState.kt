package com.melvero.mca.go.vod.detail

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.purchase.BffDetailItem
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.gvpclient.model.bff.BFFSeason
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

/**
 * Class with the data state of the detail view model.
 */
sealed class DataState {

    /**
     * Data for movies.
     * @param fromLite true if coming from a Lite page
     * @param movieItem the movie
     * @param playableItem the playable content
     * @param send2tvInfo the send2tv compatibility info
     */
    data class SuccessMovieDataState(val fromLite: Boolean, val movieItem: BFFVoDItem?,
                                     val playableItem: ContentItem?,
                                     var send2tvInfo: Send2TVInfo?): DataState()

    /**
     * Data for series. The only data that is only required for series are season
     * and episode related data.
     */
    data class SuccessSeriesDataState(val fromLite: Boolean,
                                      val seriesItem: BFFVoDItem?,
                                      val relevantEpisodeItem: BFFVoDItem? = null,
                                      val relevantEpisodePlayableItem: ContentItem? = null,
                                      val seasons: MutableList<BFFSeason>?,
                                      val relevantSeasonPlayableItem: ContentItem? = null,
                                      val episodes: List<BffDetailItem>? = emptyList(),
                                      val relevantSeasonNumber: Int = -1,
                                      val relevantEpisodeNumber: Int = -1,
                                      var send2tvInfo: Send2TVInfo? = Send2TVInfo()): DataState()

    /**
     * Error on the data retrieval
     * @param error the error
     */
    data class ErrorDataState(val error: Throwable?): DataState()

    /**
     * The empty companion gives a receiver for extension functions that can then be called as
     * DataState.name(...).
     */
    companion object

}
