/*
 * Retry handler for the detail error view: it hides that view, then asks the fragment's view model
 * to load the detail again.
 */
package com.melvero.mca.go.vod.detail

import android.view.View
import com.melvero.mca.go.R.id as ViewIds

/**
 * Hides the error view and reloads the detail.
 */
internal class ErrorRetryClickListener(private val fragment: VoDDetailFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            val errorView = fragment.findCachedViewById(ViewIds.errorView)

            // GONE also frees the view's layout space.
            errorView.visibility = View.GONE

            val viewModel = VoDDetailFragment.viewModelOf(fragment)
            viewModel.reloadDetail()

        }
}
