package com.melvero.mca.gvpclient.model.itaas;

import com.melvero.mca.gvpclient.model.type.DrmType;

/**
 * DRM names of the ITAAS streams and media; the int value is the {@link DrmType} one.
 */
public enum ItaasDrmType {
    UNKNOWN("", DrmType.UNKNOWN),
    PLAY_READY("PlayReady", DrmType.PLAYREADY),
    DASH("Dash", DrmType.DASH_WIDEVINE);

    private final String value;
    private final DrmType drmType;

    ItaasDrmType(String value, DrmType drmType) {
        this.value = value;
        this.drmType = drmType;
    }

    public int getIntValue() {
        return drmType.value();
    }

    /**
     * Case-insensitive match on the name; unmatched or null text maps to UNKNOWN.
     */
    public static ItaasDrmType fromString(String value) {
        for (ItaasDrmType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
