package com.melvero.mca.go.h.listeners

import com.melvero.mca.gvpclient.model.interfaces.PriceItem

/**
 * Clicks on the buttons of a detail screen (DetailButtonsAdapter), handled by the detail fragment.
 */
interface DetailButtonsCallbacks {
    fun onShareClick()
    fun onPlayVodClick()
    fun onPlayTrailerClick()
    fun onExternalCatchupClick()
    fun onAddToMyListClick()
    fun onRemoveFromMyListClick()
    fun onFollowClick()
    fun onUnfollowClick()
    fun onSubscriptionClick()
    fun onAmazonClick()
    fun onRentEpisodeClick()
    fun onRentMovieClick(priceItem: PriceItem)
    /** The secondary button of the play row while the content has a download: its actions. */
    fun onSecondaryRentClick()
    /** The secondary button of the play row without a download: download it. */
    fun onSecondaryClick()
    fun onSpinnerTouched()
}
