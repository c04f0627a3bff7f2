/*
 * Has the same shape as the OIDC auth request but targets BuildOIDCLogoutRequest: a session-token
 * POST whose only parameter is deviceId, deserialized into BuildOidcLogoutResponse.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.BuildOidcLogoutResponse;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class BuildOidcLogoutRequest extends TokenRequest<BuildOidcLogoutResponse> {

    public BuildOidcLogoutRequest(GvpSession session) {
        super(session);
        this.path = "AuthenticationService.svc/";
        this.url = "BuildOIDCLogoutRequest";
        this.method = "POST";
        // deviceId is in ParamKeys.protectedKeys, so buildQuery signs its value with the case
        // kept; only the key itself is lowercased to deviceid.
        this.params.put("deviceId", this.parentClient.deviceId);
        this.setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<BuildOidcLogoutResponse>>() {
        }.getType();
    }

}
