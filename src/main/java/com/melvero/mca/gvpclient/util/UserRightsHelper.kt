/*
 * Adapts UserRightsCache callbacks to lambdas for a single load.
 */
package com.melvero.mca.gvpclient.util

import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.UserRight

class RightsSubscriptionListener(private val onLoadedAction: (Pair<List<UserRight>, List<Subscription>>) -> Unit, private val onFailedAction: () -> Unit) : UserRightsCallback {
    /**
     * Unregisters after the action, so later rights updates no longer reach this listener.
     */
    override fun onRightsUpdated(rights: List<UserRight>, subscriptions: List<Subscription>) {
        onLoadedAction(Pair(rights, subscriptions))
        UserRightsCache.removeListener(this)
    }

    /**
     * Failure also unregisters, so the caller must register a new listener to retry.
     */
    override fun onRightsLoadFailed() {
        onFailedAction()
        UserRightsCache.removeListener(this)
    }

}
