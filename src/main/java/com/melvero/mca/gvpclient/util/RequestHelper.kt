package com.melvero.mca.gvpclient.util

import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.request.GvpRequest
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

/**
 * Runs GVP requests with plain callbacks: one for the failure, one for the result.
 */
object RequestHelper {

    fun <T> execute(request: GvpRequest<T>, onError: (GvpException) -> Unit, onSuccess: (T?) -> Unit) =
        GVPClient.executeRequest(request, object : GvpRequestListener<T>() {
            override fun onGvpRequestFailure(e: GvpException) = onError(e)
            override fun onGvpRequestSuccess(result: T?) = onSuccess(result)
        }, -1)

    /** A paginated request's listener: the failure, or the list of all its pages. */
    class PaginatedListCallback<T>(
        private val onError: (GvpException) -> Unit,
        private val onSuccess: (GVPPaginatedList<T>?) -> Unit
    ) : GvpRequestListener<GVPPaginatedList<T>>() {
        override fun onGvpRequestFailure(e: GvpException) = onError(e)
        override fun onGvpRequestSuccess(result: GVPPaginatedList<T>?) = onSuccess(result)
    }
}
