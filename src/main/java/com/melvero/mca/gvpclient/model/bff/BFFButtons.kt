/*
 * Holds one visibility flag per action button, from play and trailer to season or episode
 * purchase; each flag is false unless set at construction.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFButtons(
    val isPlayVisible: Boolean = false,
    val isPlayFromBeginningVisible: Boolean = false,
    val isPurchaseVisible: Boolean = false,
    val isSubscribeVisible: Boolean = false,
    val isExternalCatchupVisible: Boolean = false,
    val isTrailerVisible: Boolean = false,
    val isAmazonVisible: Boolean = false,
    val isPurchaseSeasonVisible: Boolean = false,
    val isPurchaseEpisodeVisible: Boolean = false
)
