/*
 * On success, checks live renewal with the held session. On error, posts false to BaseActions'
 * enabled state.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.gvpclient.GvpSession

internal class SessionCallbackListener(
        private val activity: BaseActivity,
        private val session: GvpSession
) : GvpSession.SessionCallback {

    override fun onSuccess() {
        activity.checkLiveRenewal(session)
    }

    override fun onError() {
        BaseActions.postEnabled(false)
    }
}
