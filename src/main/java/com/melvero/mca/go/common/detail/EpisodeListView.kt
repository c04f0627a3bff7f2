/*
 * Display contract for an episode list screen: a caller pushes the catalog item, the seasons with
 * the current selection and that season's episodes, then hides progress or shows an error.
 */
package com.melvero.mca.go.common.detail

import com.melvero.mca.go.data.download2.EpisodeItem
import com.melvero.mca.gvpclient.model.CurrentEpisode
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem

interface EpisodeListView  {
    fun showCatalogItem(item: ItaasVodCatalogItem?)
    fun showSeasons(seasons: ArrayList<ItaasSeason?>?, selectedSeason: ItaasSeason?)
    fun showEpisodes(episodes: List<EpisodeItem?>?, currentEpisode: CurrentEpisode?, selectedSeason: ItaasSeason?)
    fun hideProgress()
    fun showError()
}
