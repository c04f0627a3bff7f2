package com.melvero.mca.gvpclient.model.type;

/**
 * Authentication method named by the AUTH key values of the remote configuration.
 */
public enum AuthType {
    OIDC("OIDC");

    private final String value;

    AuthType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
