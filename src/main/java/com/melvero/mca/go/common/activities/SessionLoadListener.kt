/*
 * Has the same outcomes as SessionCallbackListener but receives the session as an argument: a
 * ready session triggers a live renewal check, and an error posts false to BaseActions' enabled
 * state.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

internal class SessionLoadListener(private val activity: BaseActivity) : GvpSessionListener {

    override fun onSessionReady(session: GvpSession) {
        activity.checkLiveRenewal(session)
    }

    override fun onSessionError(error: GvpException) {
        BaseActions.postEnabled(false)
    }
}
