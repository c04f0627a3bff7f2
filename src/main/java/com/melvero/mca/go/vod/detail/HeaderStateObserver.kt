/*
 * Hands each ActionState emission to the fragment's static action-state handler, along with the
 * fragment it was built with.
 */
package com.melvero.mca.go.vod.detail

import androidx.lifecycle.Observer

/**
 * Forwards [ActionState] changes to the fragment.
 */
internal class HeaderStateObserver(
    private val fragment: VoDDetailFragment,
    private val id: Long
) : Observer<ActionState>
{
    override fun onChanged(t: ActionState) { VoDDetailFragment.processActionState(fragment, t) }
}
