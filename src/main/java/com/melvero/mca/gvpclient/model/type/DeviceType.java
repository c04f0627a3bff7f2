package com.melvero.mca.gvpclient.model.type;

/**
 * The kind of a device that the user has trusted, by the GVP device type number: phones are 5xx,
 * tablets 6xx, smart TVs 3xx and 7xx (the number is in the name), computers 2xx.
 */
public enum DeviceType {
    UNKNOWN(0),
    PC(201),
    SMARTTV_SAMSUNG_301(301),
    SMARTTV_LG_302(302),
    MOBILE_PHONE_ANDROID(501),
    MOBILE_PHONE_IOS(502),
    MOBILE_TABLET_ANDROID(601),
    MOBILE_TABLET_IOS(602),
    SMARTTV_SAMSUNG_701(701),
    SMARTTV_LG_702(702),
    SMARTTV_LG_703(703);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static DeviceType fromInt(int value) {
        for (DeviceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
