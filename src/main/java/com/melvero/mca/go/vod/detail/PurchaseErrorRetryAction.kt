package com.melvero.mca.go.vod.detail

import com.melvero.mca.go.di.VodDetailViewModel
import com.melvero.mca.gvpclient.model.PricingModel
import com.melvero.mca.gvpclient.model.type.MovieType

/**
 * Retries the pending purchase after a purchase error: movies are bought with
 * their price item (or a default pricing), anything else as a series item.
 */
internal class PurchaseErrorRetryAction(private val fragment: VoDDetailFragment) : () -> Unit {
    override fun invoke() {
        val viewModel = VoDDetailFragment.viewModelOf(fragment)
        val tag = "[${VodDetailViewModel.TAG}.onPurchaseErrorRetryPositive] ${viewModel.purchaseItem}"

        (viewModel.purchaseItem.fold({
            val message = "[${VodDetailViewModel.TAG}.onPurchaseErrorRetryPositive] There is no valid currentBFFPurchase"
        }, { pItem ->
            when (pItem.movieType) {
                MovieType.MOVIE -> {
                    // A movie without a price item is bought with a default PricingModel instead.
                    viewModel.onPurchaseMovie(pItem.priceItem ?: PricingModel())
                }
                else -> {
                    // Any other type, seasons included, passes priceItem on even when it is null.
                    viewModel.onPurchaseSeriesItemPositive(pItem.priceItem)
                }
            }
        }))
    }
}
