package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * Answer of BuildOidcLogout: the URL that closes the identity provider's session and its nonce.
 */
public class BuildOidcLogoutResponse {

    @Key("LogoutUrl")
    public String logoutUrl;

    @Key("Nonce")
    public String nonce;

    @Override
    public String toString() {
        return "BuildOidcLogoutResponse{logoutUrl=" + logoutUrl + ", nonce=" + nonce + '}';
    }
}
