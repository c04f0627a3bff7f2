/*
 * Uses the fetched user for suggestion search. A found user leads to a search by user with the
 * current term, and a failure falls back to recent queries.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

internal class UserSuggestionCallback(
        private val activity: BaseActivity,
        private val currentSearchTerm: String
) : UserCallback {

    override fun onGetUserSuccess(user: User?) {
        // A successful call with a null user does nothing: it neither searches nor falls back.
        if (user != null) {
            activity.searchByUser(currentSearchTerm, user)
        }
    }

    override fun onGetUserFailure(error: GvpException) {
        activity.searchFromRecentQueries(currentSearchTerm)
    }
}
