/*
 * Logs in with a user name and password through a POST to
 * AuthenticationService.svc/LoginUserPassword, created from a GvpConfiguration, carrying device
 * type, instance id and the credentials, and read back as an AccessToken.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class LoginUserPasswordRequest extends TokenRequest<AccessToken> {

    public LoginUserPasswordRequest() {

    }

    public LoginUserPasswordRequest(GvpConfiguration gvpConfiguration,
                                    String userName,
                                    String password) {
        // No token is sent, since the configuration constructor of TokenRequest leaves it null.
        super(gvpConfiguration);
        this.path = "AuthenticationService.svc/";
        this.url = "LoginUserPassword";
        this.method = "POST";
        this.params.put("deviceType", String.valueOf(this.parentClient.deviceType));
        this.params.put("instanceId", String.valueOf(this.parentClient.instanceId));
        // userName and password are protected keys, so buildQuery keeps their case: a password AbC
        // is signed as AbC, while the deviceType and instanceId values are lowercased.
        this.params.put("userName", userName);
        this.params.put("password", password);
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<AccessToken>>() {
        }.getType();
    }

}
