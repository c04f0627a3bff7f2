/*
 * Hands each Send2TVState emission to the fragment's static Send2TV handler, along with the
 * fragment it was built with.
 */
package com.melvero.mca.go.vod.detail

import androidx.lifecycle.Observer

/**
 * Forwards [Send2TVState] changes to the fragment.
 */
internal class FooterStateObserver(
    private val fragment: VoDDetailFragment,
    private val id: Long
) : Observer<Send2TVState>
{
    override fun onChanged(t: Send2TVState) { VoDDetailFragment.processSend2TVState(fragment, t) }
}
