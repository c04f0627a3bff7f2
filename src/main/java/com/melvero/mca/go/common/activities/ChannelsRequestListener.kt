/*
 * Passes the channel id list from a successful request, which may be null, to the activity's
 * channel-loaded handler. No failure handling is overridden here.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.gvpclient.request.GvpRequestListener

internal class ChannelsRequestListener(private val activity: BaseActivity) : GvpRequestListener<List<Long>>() {

    override fun onGvpRequestSuccess(result: List<Long>?) {
        @Suppress("UNCHECKED_CAST")
        activity.onChannelsLoaded(result)
    }
}
