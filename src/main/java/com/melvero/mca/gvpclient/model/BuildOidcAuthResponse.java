package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * Answer of BuildOidcAuth: the URL of the identity provider's login page and the nonce of the
 * login.
 */
public class BuildOidcAuthResponse {

    @Key("AuthUrl")
    public String authUrl;

    @Key("Nonce")
    public String nonce;

    @Override
    public String toString() {
        return "BuildOidcAuthResponse{authUrl=" + authUrl + ", nonce=" + nonce + '}';
    }
}
