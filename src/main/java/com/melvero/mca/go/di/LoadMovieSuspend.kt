/*
 * Buys a movie item with the given PIN and turns the outcome into view-model state and result
 * events. A success sets the purchase-created state from the item's product type and the returned
 * expiration date, then reports success with the transaction id. Each failure kind posts its own
 * purchase view state and reports a failure with the result's code and message.
 */
package com.melvero.mca.go.di

import com.melvero.mca.go.h.catchup.PurchaseFailure
import com.melvero.mca.go.h.catchup.PurchaseRetryableFailure
import com.melvero.mca.go.h.catchup.PurchaseSuccess
import com.melvero.mca.go.h.catchup.SiaPurchaseFailure
import com.melvero.mca.go.purchase.PurchaseItem
import com.melvero.mca.go.vod.detail.PurchaseViewState
import com.melvero.mca.gvpclient.model.type.ProductType

/**
 * Realiza la compra con el PIN indicado, publica el estado resultante y envía el evento de resultado.
 */
suspend fun loadMovieSuspend(vm: VodDetailViewModel, item: PurchaseItem, pin: String) {
    // The PIN is stored on the item first because the purchase use case receives only the item.
    item.pin = pin
    when (val result = vm.purchaseCreateUseCase(item)) {
        is PurchaseSuccess -> {
            val type = ProductType.fromMovieType(item.movieType)
            vm.setStatePurchaseCreateSuccess(type, result.expirationDate)
            vm.sendPurchaseTvodResultSuccessEvent(item.priceItem, result.transactionId)
        }
        is PurchaseRetryableFailure -> {
            vm.purchaseEvents.postValue(PurchaseViewState.ErrorRetryPurchaseState(result.message))
            vm.sendPurchaseTvodResultFailureEvent(item.priceItem, result.code, result.message)
        }
        is PurchaseFailure -> {
            vm.purchaseEvents.postValue(PurchaseViewState.ErrorPurchaseState(result.message))
            vm.sendPurchaseTvodResultFailureEvent(item.priceItem, result.code, result.message)
        }
        is SiaPurchaseFailure -> {
            vm.purchaseEvents.postValue(PurchaseViewState.PurchaseCancelState)
            vm.sendPurchaseTvodResultFailureEvent(item.priceItem, result.code, result.message)
        }
    }
}
