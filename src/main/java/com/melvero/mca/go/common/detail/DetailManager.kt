package com.melvero.mca.go.common.detail

import com.melvero.mca.gvpclient.model.itaas.ItaasSeason

/**
 * Loads a content's detail, its seasons and episodes into an EpisodeListView.
 */
interface DetailManager {
    fun loadDetail(view: EpisodeListView, contentId: Long)
    fun onSeasonSelected(view: EpisodeListView, simpleSeason: ItaasSeason)
}
