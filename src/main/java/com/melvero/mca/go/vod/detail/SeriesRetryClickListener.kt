/*
 * Retry handler for the series error view: it hides that view, then asks the fragment's view model
 * to reload the detail.
 */
package com.melvero.mca.go.vod.detail

import android.view.View
import com.melvero.mca.go.R.id as ViewIds

/**
 * Hides the series error view and reloads the detail.
 */
internal class SeriesRetryClickListener(private val fragment: VoDDetailFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            val seriesErrorView = fragment.findCachedViewById(ViewIds.seriesErrorView)
            seriesErrorView.visibility = View.GONE
            val viewModel = VoDDetailFragment.viewModelOf(fragment)
            // This is the same reload call that the general error retry uses.
            viewModel.reloadDetail()
        }
}
