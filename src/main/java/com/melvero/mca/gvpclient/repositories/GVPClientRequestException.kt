/*
 * Exception pairing a request name with the GvpException it carried; both fields are nullable and
 * no message is set.
 */
package com.melvero.mca.gvpclient.repositories

import com.melvero.mca.gvpclient.throwables.gvp.GvpException

data class GVPClientRequestException(
        val requestName: String?,
        val gvpClientException: GvpException?
) : Exception()
