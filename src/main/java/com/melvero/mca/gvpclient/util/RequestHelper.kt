package com.melvero.mca.gvpclient.util

import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.request.GvpRequest
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

/**
 * Wraps the two lambdas in a GvpRequestListener. Every call passes the same fixed value: 3 * 60 *
 * 60 * 1000 = 10,800,000 ms.
 */
fun <T: Any, R: GvpRequest<T>> execute(request: R, onFailure: (GvpException) -> Unit, onSuccess: (T) -> Unit) {
    val requestListener = object: GvpRequestListener<T>() {
        override fun onGvpRequestFailure(e: GvpException) {
            onFailure(e)
        }

        override fun onGvpRequestSuccess(response: T) {
            onSuccess(response)
        }
    }
    // three hours in milliseconds
    GVPClient.executeRequest(request, requestListener, 3 * 60 * 60 * 1000L)
}

/**
 * The listener is typed on Any, so the response is cast here. A response of any other type throws
 * ClassCastException and never reaches onFailure.
 */
class PaginatedListCallback(private val onFailure: (GvpException) -> Unit, private val onSuccess: (GVPPaginatedList<*>) -> Unit): GvpRequestListener<Any>() {
    override fun onGvpRequestSuccess(response: Any) {
        onSuccess(response as GVPPaginatedList<*>)
    }

    override fun onGvpRequestFailure(e: GvpException) {
        onFailure(e)
    }
}
