/*
 * Hands each PurchaseViewState emission to the fragment's static purchase-state handler, along
 * with the fragment it was built with.
 */
package com.melvero.mca.go.vod.detail

import androidx.lifecycle.Observer

/**
 * Forwards [PurchaseViewState] changes to the fragment.
 */
internal class EntryStateObserver(
    private val fragment: VoDDetailFragment,
    private val id: Long
) : Observer<PurchaseViewState>
{
    override fun onChanged(t: PurchaseViewState) { VoDDetailFragment.processPurchaseState(fragment, t) }
}
