package com.melvero.mca.gvpclient.util

import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.UserRight

/**
 * The client's callbacks as plain functions.
 */
object CallbackAdapters {

    /** The user's rights and subscriptions once loaded, or that they could not be loaded. */
    class RightsSubscriptionListener(
        private val onSuccess: (Pair<List<UserRight>?, List<Subscription>?>) -> Unit,
        private val onError: () -> Unit
    ) : UserRightsCallback {
        override fun onRightsUpdated(rights: List<UserRight>?, subscriptions: List<Subscription>?) = onSuccess(rights to subscriptions)
        override fun onRightsLoadFailed() = onError()
    }
}
