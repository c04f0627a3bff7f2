/*
 * After a confirmed purchase, launches the view model's clear step as a coroutine and returns the
 * purchase flow to idle.
 */
package com.melvero.mca.go.vod.detail

import com.melvero.mca.go.di.VodDetailViewModel
import kotlinx.coroutines.launch

/**
 * Handles the positive answer after a successful purchase.
 */
internal class PurchaseSuccessAction(private val fragment: VoDDetailFragment) : () -> Unit {
    override fun invoke() {
        val viewModel = VoDDetailFragment.viewModelOf(fragment)
        val tag = "[${VodDetailViewModel.TAG}.onPurchaseSuccessPositive]"
        viewModel.launch(block = VodDetailViewModel.ClearAction(viewModel))
        // Posted as soon as launch returns, without waiting for the coroutine.
        viewModel.purchaseEvents.postValue(PurchaseViewState.PurchaseIdleState)
    }
}
