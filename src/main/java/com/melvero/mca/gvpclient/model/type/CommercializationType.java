package com.melvero.mca.gvpclient.model.type;

/**
 * How a catalogue item is sold ("CommercializationType" of the GVP and BFF responses).
 */
public enum CommercializationType {
    UNKNOWN(0),
    SVOD(1),
    TVOD(2),
    FREEVOD(3),
    CATCHUP(4),
    TRANSPARENT_CATCHUP(5),
    EXTERNAL_CATCHUP(6),
    NETWORK_CATCHUP(7);

    private final int value;

    CommercializationType(int value) {
        this.value = value;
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
}
