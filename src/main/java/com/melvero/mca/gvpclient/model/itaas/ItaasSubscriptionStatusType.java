package com.melvero.mca.gvpclient.model.itaas;

/**
 * Status of a subscription in the catalogue ("ca_status" attribute).
 */
public enum ItaasSubscriptionStatusType {
    ACTIVE("Active");

    public final String value;

    ItaasSubscriptionStatusType(String value) {
        this.value = value;
    }
}
