package com.melvero.mca.gvpclient.model.type;

/**
 * Video quality of a stream or media ("Quality" of the GVP responses). The real qualities have
 * consecutive values from the best down (FULLHD 1, HD 2, LD 3), so value() + 1 is the next lower
 * quality, and UNKNOWN (0) is below them all.
 */
public enum QualityType {
    UNKNOWN(0),
    FULLHD(1),
    HD(2),
    LD(3);

    private final int value;

    QualityType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values, such as the one past LD, map to UNKNOWN.
     */
    public static QualityType fromInt(int value) {
        for (QualityType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
