package com.melvero.mca.go.vod.detail

/**
 * Starts the purchase of the episode with the given id.
 */
internal class PurchaseSubscriptionAction(
        private val fragment: VoDDetailFragment,
        private val id: Long) : () -> Unit {
    override fun invoke() {
        val viewModel = VoDDetailFragment.viewModelOf(fragment)
        // Each invoke starts a new purchase for the same stored id.
        viewModel.onPurchaseEpisodeById(id)
    }
}
