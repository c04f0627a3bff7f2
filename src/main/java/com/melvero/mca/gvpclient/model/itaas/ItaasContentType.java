package com.melvero.mca.gvpclient.model.itaas;

/**
 * Content types of the ITAAS catalogue; the value is the pid prefix sent in contentTypes.
 */
public enum ItaasContentType {
    MOVIE("MOV"),
    SERIE("SER"),
    EPISODE("EPI"),
    LIVESCHEDULE("LSC");

    private final String value;

    ItaasContentType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
