package com.melvero.mca.go.common.detail

/**
 * Loads a content's detail, its seasons and episodes into an EpisodeListView. The detail and
 * player screens ask for it as SeasonSelectListener: selecting by id loads the whole detail.
 */
interface DetailManager : SeasonSelectListener {
    fun loadDetail(view: EpisodeListView?, contentId: Long)

    override fun onSeasonSelected(detailView: EpisodeListView?, seasonId: Long) = loadDetail(detailView, seasonId)
}
