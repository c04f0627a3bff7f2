/*
 * Turns an autocomplete response into suggestion strings for the current term. An empty or failed
 * response falls back to recent queries.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.gvpclient.model.Autocomplete
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

internal class SuggestedTermsRequestListener(
        private val activity: BaseActivity,
        private val currentSearchTerm: String
) : GvpRequestListener<Autocomplete>() {

    override fun onGvpRequestSuccess(result: Autocomplete?) {
        val autocomplete = result
        val suggestionList = ArrayList<String>()
        // A null result or a null hit list leaves the list empty.
        if (autocomplete?.hits != null) for (hit in autocomplete.hits) suggestionList.add(hit.hit)
        // For example, two hits give a two-entry list that is shown as suggestions. Zero hits take
        // the recent-queries path, the same path a failure takes.
        if (suggestionList.isNotEmpty()) {
            activity.showSuggestions(suggestionList, currentSearchTerm)
        } else {
            activity.searchFromRecentQueries(currentSearchTerm)
        }
    }

    override fun onGvpRequestFailure(error: GvpException) {
        activity.searchFromRecentQueries(currentSearchTerm)
    }
}
