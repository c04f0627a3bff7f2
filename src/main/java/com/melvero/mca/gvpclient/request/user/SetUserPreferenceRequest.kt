/*
 * Builds a token-authenticated SetUserPreference call on the user service for one named global
 * preference, expecting a Boolean in a GvpResponse.
 */
package com.melvero.mca.gvpclient.request.user

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.UserPreferenceType
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy
import org.codehaus.jackson.type.TypeReference
import java.lang.reflect.Type

internal class SetUserPreferenceRequest(session: GvpSession, type: UserPreferenceType): TokenRequest<Boolean>(session) {

    init {
        path = "UserService.svc/"

        url = "SetUserPreference"

        params.put("isGlobal", true.toString())
        params.put("name", type.getPreferenceName())
        // The value is always the string true, so this request can only store true, never false.
        params.put("value", true.toString())

        retryPolicy = DefaultRetryPolicy()
    }

    internal class SetUserPreferenceResponseType: TypeReference<GvpResponse<Boolean>>() {}

    override fun getResponseType(): Type = SetUserPreferenceResponseType().type
}
