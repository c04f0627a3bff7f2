/*
 * Logs in as a trusted device with a POST to AuthenticationService.svc/LoginTrustedDevice, built
 * from a GvpConfiguration so no session token is attached, and returns an AccessToken.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class LoginTrustedDeviceRequest extends TokenRequest<AccessToken> {

    public LoginTrustedDeviceRequest() {

    }

    public LoginTrustedDeviceRequest(GvpConfiguration gvpConfiguration) {
        super(gvpConfiguration);
        // deviceId is read straight from the passed configuration, while deviceType and instanceId
        // come through parentClient.
        String deviceId = gvpConfiguration.deviceId;
        this.path = "AuthenticationService.svc/";
        this.url = "LoginTrustedDevice";
        this.method = "POST";
        this.params.put("deviceType", String.valueOf(this.parentClient.deviceType));
        this.params.put("instanceId", String.valueOf(this.parentClient.instanceId));
        // Being a protected key, deviceId is signed with its original case.
        this.params.put("deviceId", deviceId);
        // DefaultRetryPolicy governs retries, as in the anonymous and user-password logins.
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<AccessToken>>() {
        }.getType();
    }

}
