/*
 * Converts a subscription, with its purchase state, channel list and price, into an analytics
 * subscription record; the JvmName lets Java call it as a static method on
 * GlobalSubscriptionMapper.
 */
@file:JvmName("GlobalSubscriptionMapper")

package com.melvero.mca.go.analytics3

import com.melvero.mca.go.h.e.offers.SubscriptionPurchaseLoader.PurchaseState
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription

fun ItaasSubscription.toAnalyticsGlobalSubscription(
    subscriptionState: PurchaseState = PurchaseState.UNKNOWN,
    channelList: List<ItaasLiveChannel>? = emptyList(),
    priceItem: PriceItem? = null
): AnalyticsGlobalSubscription {
    val analyticsGS = AnalyticsGlobalSubscription()
    analyticsGS.id = this.id.toInt()
    analyticsGS.name = this.title
    // A missing price item gives a price of 0.
    analyticsGS.price = priceItem?.price ?: 0.0F
    // Only NOT_PURCHASED shows the button, and only PURCHASED or CANCELLING count as subscribed,
    // so UNKNOWN leaves both false.
    analyticsGS.purchaseButton = subscriptionState == PurchaseState.NOT_PURCHASED
    analyticsGS.subscribed = when (subscriptionState) {
        PurchaseState.PURCHASED, PurchaseState.CANCELLING -> true
        else -> false
    }
    // A null channel list gives 0 channels.
    analyticsGS.numberOfChannels = channelList?.size ?: 0
    return analyticsGS
}
