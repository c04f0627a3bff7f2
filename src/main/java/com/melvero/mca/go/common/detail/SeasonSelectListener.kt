/*
 * Receives a season choice, by id or by season object, plus the view to refresh.
 */
package com.melvero.mca.go.common.detail

import com.melvero.mca.gvpclient.model.itaas.ItaasSeason

interface SeasonSelectListener  {
    fun onSeasonSelected(detailView: EpisodeListView?, seasonId: Long)
    fun onSeasonSelected(detailView: EpisodeListView?, season: ItaasSeason?)
}
