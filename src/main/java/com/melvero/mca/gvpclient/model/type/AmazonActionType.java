package com.melvero.mca.gvpclient.model.type;

/**
 * Action that comes with an Amazon token ("Action" of the token response).
 */
public enum AmazonActionType {
    NONE(""),
    ACTIVATE_ACCOUNT("ActivateAccount"),
    REDIRECT("Redirect"),
    AMAZON_COMMERCIAL_ACTION("AmazonCommercialAction");

    private final String value;

    AmazonActionType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive match on the value; unmatched text maps to NONE.
     */
    public static AmazonActionType fromString(String value) {
        for (AmazonActionType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NONE;
    }
}
