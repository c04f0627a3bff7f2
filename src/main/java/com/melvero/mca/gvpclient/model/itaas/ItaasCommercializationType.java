package com.melvero.mca.gvpclient.model.itaas;

/**
 * How a catalogue item is sold, under the names the ITAAS catalogue and analytics use.
 */
public enum ItaasCommercializationType {
    UNKNOWN("undefined"),
    SVOD("SVOD"),
    TVOD("TVOD"),
    FREEVOD("FREEVOD"),
    CATCHUP("CATCHUP"),
    TRANSPARENT_CATCHUP("TransparentCatchup"),
    EXTERNAL_CATCHUP("ExternalCatchup"),
    NETWORK_CATCHUP("NetworkCatchup");

    public final String value;

    ItaasCommercializationType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive; unmatched or null names map to UNKNOWN.
     */
    public static ItaasCommercializationType fromString(String value) {
        for (ItaasCommercializationType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
