/*
 * Closed set of purchase view states, covering idle, start, cancel, purchase details, season or
 * episode and price selection, and success or error. States without data are singleton objects.
 * Data classes carry ids, season and episode numbers, catalog types and nullable prices.
 */
package com.melvero.mca.go.vod.detail

import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.type.CatalogItemType

sealed class PurchaseViewState {
    object PurchaseIdleState : PurchaseViewState()
    object PurchaseStartState : PurchaseViewState()
    object PurchaseCancelState : PurchaseViewState()
    data class MoviePurchaseViewState(val id : Long, val title : String?, val catalogItemType: CatalogItemType?, val priceItem : PriceItem?) : PurchaseViewState()
    data class EpisodePurchaseViewState(val id : Long, val seriesName : String?, val seasonNumber : Int, val orderEpisode : Int,
                                   val catalogItemType: CatalogItemType?, val priceItem : PriceItem?) : PurchaseViewState()
    data class SeasonPurchaseViewState(val id : Long, val seriesName : String?, val seasonNumber : Int, val catalogItemType: CatalogItemType?,
                                  val priceItem : PriceItem?) : PurchaseViewState()
    /**
     * This state identifies an episode by id plus season and order numbers and carries no price.
     * The two select-price states instead hold a nullable list of PriceItem.
     */
    data class SelectSeasonOrEpisodeViewState(val episodeId : Long, val seriesName : String?, val seasonNumber : Int, val orderEpisode : Int) : PurchaseViewState()
    data class SelectPriceForSeasonViewState(val seriesName : String?, val seasonNumber : Int, val pricings : List<PriceItem>?) : PurchaseViewState()
    data class SelectPriceForEpisodeViewState(val seriesName : String?, val seasonNumber : Int, val orderEpisode : Int, val pricings : List<PriceItem>?) : PurchaseViewState()
    data class SuccessPurchaseState(val message: String?) : PurchaseViewState()
    data class ErrorPurchaseState(val message: String?) : PurchaseViewState()
    /**
     * This state differs from ErrorPurchaseState only in its type, so observers can tell the two
     * apart. Both hold a nullable message.
     */
    data class ErrorRetryPurchaseState(val message: String?) : PurchaseViewState()
}
