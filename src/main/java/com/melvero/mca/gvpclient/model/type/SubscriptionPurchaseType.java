package com.melvero.mca.gvpclient.model.type;

/**
 * Where a subscription can be bought ("ca_purchaseType" of the catalogue attributes).
 */
public enum SubscriptionPurchaseType {
    APIONLY("APIOnly"),
    PROVISIONINGONLY("ProvisioningOnly"),
    BOTH("Both");

    private final String value;

    SubscriptionPurchaseType(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive match; unmatched or null text gives null.
     */
    public static SubscriptionPurchaseType fromString(String value) {
        for (SubscriptionPurchaseType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
