package com.melvero.mca.gvpclient.model.type;

/**
 * Content protection of a stream or media ("DRM" of the GVP responses).
 */
public enum DrmType {
    UNKNOWN(0),
    PLAYREADY(1),
    DASH_WIDEVINE(2);

    private final int value;

    DrmType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static DrmType fromInt(int value) {
        for (DrmType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
