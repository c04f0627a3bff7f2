package com.melvero.mca.gvpclient.model.type;

/**
 * How a catalogue item is sold: the number of the GVP and BFF responses, and the name the ITAAS
 * catalogue gives it ("CommercializationType" of its items).
 */
public enum CommercializationType {
    UNKNOWN(0, "undefined"),
    SVOD(1, "SVOD"),
    TVOD(2, "TVOD"),
    FREEVOD(3, "FREEVOD"),
    CATCHUP(4, "CATCHUP"),
    TRANSPARENT_CATCHUP(5, "TransparentCatchup"),
    EXTERNAL_CATCHUP(6, "ExternalCatchup"),
    NETWORK_CATCHUP(7, "NetworkCatchup");

    private final int value;
    private final String name;

    CommercializationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static CommercializationType fromInt(int value) {
        for (CommercializationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Case-insensitive match on the catalogue name; unmatched or null names map to UNKNOWN.
     */
    public static CommercializationType fromString(String name) {
        for (CommercializationType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
