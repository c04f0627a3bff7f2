/*
 * Immutable set of visibility flags for the blocking, expiration, error and subscribe-only bars,
 * where every flag defaults to false.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFBars(
        val isBlockTvodVisible: Boolean = false,
        val isCatalogExpirationVisible: Boolean = false,
        val isPurchaseExpirationVisible: Boolean = false,
        val isPurchaseErrorVisible: Boolean = false,
        val isPlaybackErrorVisible: Boolean = false,
        val isSubscribeOnlyVisible: Boolean = false,
        val isSubscribeErrorVisible: Boolean = false)
