/*
 * Builds a token-authenticated call to the user service's GetDefaultOBPinNumber operation for one
 * pin type. The reply is parsed as a GvpResponse wrapping a DefaultOBPinNumber.
 */
package com.melvero.mca.gvpclient.request.user

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.DefaultOBPinNumber
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy
import org.codehaus.jackson.type.TypeReference
import java.lang.reflect.Type

internal class GetDefaultOBPinNumberRequest(session: GvpSession, type: PinType): TokenRequest<DefaultOBPinNumber>(session) {

    init {
        path = "UserService.svc/"

        url = "GetDefaultOBPinNumber"

        // The pin type is sent as the string form of its value().
        params.put("pinType", type.value().toString())

        retryPolicy = DefaultRetryPolicy()
    }

    /**
     * Subclassing TypeReference keeps the generic argument available at runtime despite type
     * erasure.
     */
    internal class DefaultOBPinNumberResponseType: TypeReference<GvpResponse<DefaultOBPinNumber>>() {}

    override fun getResponseType(): Type = DefaultOBPinNumberResponseType().type
}
