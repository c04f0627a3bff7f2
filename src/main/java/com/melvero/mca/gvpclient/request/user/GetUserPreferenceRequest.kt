/*
 * Builds a token-authenticated GetUserPreference call on the user service that asks for one named
 * preference and expects a Boolean inside a GvpResponse.
 */
package com.melvero.mca.gvpclient.request.user

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.UserPreferenceType
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy
import org.codehaus.jackson.type.TypeReference
import java.lang.reflect.Type

internal class GetUserPreferenceRequest(session: GvpSession, type: UserPreferenceType): TokenRequest<Boolean>(session) {

    init {
        path = "UserService.svc/"

        url = "GetUserPreference"

        // isGlobal is always sent as the string true; no constructor argument changes it.
        params.put("isGlobal", true.toString())

        params.put("name", type.getPreferenceName())

        retryPolicy = DefaultRetryPolicy()
    }

    internal class UserPreferenceResponseType: TypeReference<GvpResponse<Boolean>>() {}

    /**
     * Each call creates a fresh TypeReference subclass instance, which supplies the parameterized
     * type GvpResponse of Boolean.
     */
    override fun getResponseType(): Type = UserPreferenceResponseType().type
}
