/*
 * Builds a GetUserTimestamps call on the user service that sends no parameters and reads the reply
 * as a GvpResponse of UserTimestamps.
 */
package com.melvero.mca.gvpclient.request.user

import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.model.UserTimestamps
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.base.TokenRequest
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy
import org.codehaus.jackson.type.TypeReference
import java.lang.reflect.Type

// GetUserTimestamps - User service
class GetUserTimestampsRequest : TokenRequest<UserTimestamps> {

    /**
     * As in GetUserRequest, the no-argument constructor configures nothing beyond the base
     * constructor.
     */
    constructor(): super()

    constructor(session: GvpSession): super(session) {
        path = "UserService.svc/"

        url = "GetUserTimestamps"

        // The cache key copies the inherited description as it reads at this point, after path and
        // url have been assigned.
        cacheKey = description

        retryPolicy = DefaultRetryPolicy()
    }

    internal class UserTimestampsResponseType: TypeReference<GvpResponse<UserTimestamps>>() {}

    override fun getResponseType(): Type = UserTimestampsResponseType().type
}
