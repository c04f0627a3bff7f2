/*
 * Works like ChannelsRequestListener: a successful request hands its nullable channel id list to
 * the activity's channel-loaded handler.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.gvpclient.request.GvpRequestListener

internal class ChannelsRequestListenerAlt(private val activity: BaseActivity) : GvpRequestListener<List<Long>>() {

    override fun onGvpRequestSuccess(result: List<Long>?) {
        @Suppress("UNCHECKED_CAST")
        activity.onChannelsLoaded(result)
    }
}
