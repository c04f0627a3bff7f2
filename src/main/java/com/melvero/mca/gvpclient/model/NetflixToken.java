package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * Token that opens the partner's sign-up page for the user, and how the user pays for it.
 */
public class NetflixToken {

    @Key("Token")
    public String token;

    @Key("MethodOfPayment")
    public String methodOfPayment;

    @Override
    public String toString() {
        return "NetflixToken{token=" + token + ", methodOfPayment=" + methodOfPayment + '}';
    }
}
