/*
 * Logs in without credentials through a POST to AuthenticationService.svc/LoginAnonymous; it is
 * built from a GvpConfiguration rather than a session, so no token is sent, and it returns an
 * AccessToken under DefaultRetryPolicy.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class LoginAnonymousRequest extends TokenRequest<AccessToken> {

    public LoginAnonymousRequest() {

    }

    public LoginAnonymousRequest(GvpConfiguration gvpConfiguration) {
        super(gvpConfiguration);
        this.path = "AuthenticationService.svc/";
        this.url = "LoginAnonymous";
        this.method = "POST";
        // String.valueOf turns deviceType and instanceId into text for the string-only params map;
        // neither key is protected, so both values are lowercased when signed.
        this.params.put("deviceType", String.valueOf(this.parentClient.deviceType));
        this.params.put("instanceId", String.valueOf(this.parentClient.instanceId));
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<AccessToken>>() {
        }.getType();
    }

}
