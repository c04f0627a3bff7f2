/*
 * Builds a GetUser call on the user service, with an optional postal code parameter, and parses
 * the reply as a GvpResponse of User.
 */
package com.melvero.mca.gvpclient.request.user

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy
import org.codehaus.jackson.type.TypeReference
import java.lang.reflect.Type

// GetUser - User service
class GetUserRequest : TokenRequest<User> {

    /**
     * The no-argument constructor only calls the base constructor and assigns no path, url, params
     * or retry policy.
     */
    constructor(): super()

    constructor(session: GvpSession): super(session) {
        toCacheKey(null)
    }

    constructor(session: GvpSession, postalCode: String?): super(session) {
        toCacheKey(postalCode)
    }

    private fun toCacheKey(postalCode: String?) {
        path = "UserService.svc/"

        url = "GetUser"

        // A null postal code leaves the parameter out entirely rather than sending an empty value.
        postalCode?.let { params.put("postalCode", it) }

        retryPolicy = DefaultRetryPolicy()
    }

    internal class UserResponseType: TypeReference<GvpResponse<User>>() {}

    override fun getResponseType(): Type = UserResponseType().type
}
