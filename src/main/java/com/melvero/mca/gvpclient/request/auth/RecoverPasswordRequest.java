/*
 * Builds the RecoverPassword POST on AuthenticationService.svc/ for a user name, with the same
 * parameters as RecoverPasswordLinkRequest but a different endpoint, and expects a Boolean.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class RecoverPasswordRequest extends TokenRequest<Boolean> {

    public RecoverPasswordRequest(){

    }

    public RecoverPasswordRequest(GvpConfiguration gvpConfiguration,
                                  String userName) {
        super(gvpConfiguration);
        this.path = "AuthenticationService.svc/";
        this.url = "RecoverPassword";
        this.method = "POST";
        // Both device values go through String.valueOf before entering params, since buildQuery
        // lowercases each non-protected value as a string.
        this.params.put("deviceType", String.valueOf(this.parentClient.deviceType));
        this.params.put("instanceId", String.valueOf(this.parentClient.instanceId));
        this.params.put("userName", userName);
        // DefaultRetryPolicy is used rather than the delayed policy of the OIDC and token
        // requests.
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<Boolean>>() {
        }.getType();
    }

}
