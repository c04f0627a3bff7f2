/*
 * Asks whether a purchase is allowed and posts the matching purchase view state. Allowed posts a
 * movie purchase state built from the item and the possibly null price. Denied posts the start
 * state. Error posts an error state carrying the check's message.
 */
package com.melvero.mca.go.di

import com.melvero.mca.go.h.catchup.PurchaseCheckResult
import com.melvero.mca.go.vod.detail.PurchaseViewState
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.bff.catalogItemType
import com.melvero.mca.gvpclient.model.interfaces.PriceItem

/**
 * Comprueba si se permite la compra y publica el estado correspondiente.
 */
internal suspend fun loadPriceSuspend(vm: VodDetailViewModel, item: BFFVoDItem, priceItem: PriceItem?) {
    // The check takes no arguments, so the item and price only shape the Allowed state.
    when (val result = vm.purchaseUseCase()) {
        is PurchaseCheckResult.Allowed -> {
            vm.purchaseEvents.postValue(
                PurchaseViewState.MoviePurchaseViewState(item.id, item.title, item.catalogItemType(), priceItem)
            )
        }
        is PurchaseCheckResult.Denied -> {
            vm.purchaseEvents.postValue(PurchaseViewState.PurchaseStartState)
        }
        is PurchaseCheckResult.Error -> {
            vm.purchaseEvents.postValue(PurchaseViewState.ErrorPurchaseState(result.message))
        }
    }
}
