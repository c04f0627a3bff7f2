package com.melvero.mca.go.vod.detail

/**
 * Puts the purchase flow back into its idle state.
 */
internal class PostDefaultStateActionAe(private val fragment: VoDDetailFragment) : () -> Unit {
    override fun invoke() {
        val viewModel = VoDDetailFragment.viewModelOf(fragment)
        // postValue hands the idle state to the main thread, so observers see it later.
        viewModel.purchaseEvents.postValue(PurchaseViewState.PurchaseIdleState)
    }
}
