package com.melvero.mca.go.vod.detail

import androidx.lifecycle.Observer

/**
 * Forwards changes of the current [D2PState] item to the fragment.
 */
internal class FirstStateObserver(
    private val fragment: VoDDetailFragment,
    private val id: Long
) : Observer<D2PState>
{
    /**
     * Each emitted state is handed on unchanged, and nothing is filtered here.
     */
    override fun onChanged(t: D2PState) {VoDDetailFragment.processCurrentD2PItemState(fragment, t)}
}
