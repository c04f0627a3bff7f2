package com.melvero.mca.gvpclient.model.itaas;

import com.melvero.mca.gvpclient.model.type.QualityType;

/**
 * Quality names of the ITAAS streams and media; the int value is the {@link QualityType} one.
 */
public enum ItaasQualityType {
    UNKNOWN("", QualityType.UNKNOWN),
    FULLHD("FHD", QualityType.FULLHD),
    HD("HD", QualityType.HD),
    LD("LD", QualityType.LD);

    private final String value;
    private final QualityType quality;

    ItaasQualityType(String value, QualityType quality) {
        this.value = value;
        this.quality = quality;
    }

    public String value() {
        return value;
    }

    public int getIntValue() {
        return quality.value();
    }

    /**
     * Case-insensitive match on the name; unmatched or null text maps to UNKNOWN.
     */
    public static ItaasQualityType fromString(String value) {
        for (ItaasQualityType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
