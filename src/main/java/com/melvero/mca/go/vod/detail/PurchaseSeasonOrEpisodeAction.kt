/*
 * Starts a season purchase. When there is a current series and a relevant season, it records that
 * season as the pending purchase item. It then posts a price-selection state carrying the series
 * title, the season number and its pricings.
 */
package com.melvero.mca.go.vod.detail

import arrow.core.toOption
import com.melvero.mca.go.purchase.PurchaseItem
import com.melvero.mca.go.di.VodDetailViewModel
import com.melvero.mca.gvpclient.model.bff.paymentType
import com.melvero.mca.gvpclient.model.type.MovieType

/**
 * Prepares the purchase of the relevant season of the current series and asks
 * for its price.
 */
internal class PurchaseSeasonOrEpisodeAction(private val fragment: VoDDetailFragment) : () -> Unit {
    override fun invoke() {
        val viewModel = VoDDetailFragment.viewModelOf(fragment)
        val tag = "[${VodDetailViewModel.TAG}.onPurchaseSeasonOrEpisodeSeason]"
        val series = viewModel.currentSeriesItem()
        if (series != null) {
            val season = viewModel.getRelevantSeason()
            if (season != null) {
                // This is set before posting, so the retry path, which reads purchaseItem, sees
                // this season.
                viewModel.purchaseItem = PurchaseItem(season.id, MovieType.SEASON, season.paymentType()).toOption()
                viewModel.purchaseEvents.postValue(PurchaseViewState.SelectPriceForSeasonViewState(series.title, season.seasonNumber, season.pricings))
                return
            }
        }
        // Reached when the series or the season is null; no state is posted in that case.
        val noSeriesMessage = "[${VodDetailViewModel.TAG}.onPurchaseSeasonOrEpisodeSeason] There is no series!"
    }
}
