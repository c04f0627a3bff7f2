package com.melvero.mca.gvpclient.model.itaas;

/**
 * Relations of a related content to its source, as the related contents request asks for them.
 */
public enum ItaasRelatedContentType {
    UNKNOWN(""),
    MEDIA("media"),
    ACTOR("Actor"),
    DIRECTOR("Director"),
    SUBTITLE("subtitle");

    private final String value;

    ItaasRelatedContentType(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive match on the relation; unmatched or null text maps to UNKNOWN.
     */
    public static ItaasRelatedContentType fromString(String value) {
        for (ItaasRelatedContentType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
