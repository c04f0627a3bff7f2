/*
 * Hands each DataState emission to the fragment's data handler, and also passes the id this
 * observer was built with.
 */
package com.melvero.mca.go.vod.detail

import androidx.lifecycle.Observer

/**
 * Forwards [DataState] changes to the fragment.
 */
internal class ItemStateObserver(
    private val fragment: VoDDetailFragment,
    private val id: Long
) : Observer<DataState>
{
    override fun onChanged(t: DataState) { VoDDetailFragment.processDataState(fragment, t, id) }
}
