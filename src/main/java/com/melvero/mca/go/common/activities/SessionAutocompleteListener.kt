/*
 * Once a session is ready, requests autocomplete results for the current term and the user's id. A
 * session error falls back to suggestions from recent queries.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

internal class SessionAutocompleteListener(
        private val activity: BaseActivity,
        private val currentSearchTerm: String,
        private val user: User
) : GvpSessionListener {

    override fun onSessionReady(session: GvpSession) {
        val global = GvpConfigManager.getGlobal()
        // Uses the configured autocomplete reference. The literal AUTOCOMPLETE is used instead
        // when the global config, its recommendation block or the value itself is null.
        val uxrAutocomplete = global?.recomm?.uxrAutocomplete ?: "AUTOCOMPLETE"
        activity.autocomplete(session, currentSearchTerm, uxrAutocomplete, user.id)
    }

    override fun onSessionError(error: GvpException) {
        activity.searchFromRecentQueries(currentSearchTerm)
    }
}
