package com.melvero.mca.gvpclient.model.type;

/**
 * Names of the user's services, as the service titles of the catalogue and the
 * "ServiceTypeName" of the user's services carry them.
 */
public enum ServiceTypeName {
    UNKNOWN(""),
    ADVANCED_TV("AdvancedTV"),
    BLOCK_TVOD("BlockTVOD"),
    LIVE_TV("LiveTV"),
    C_PVR("cPVR"),
    N_PVR("nPVR"),
    AMAZON_HARD_BUNDLE("AmazonHardBundle");

    private final String value;

    ServiceTypeName(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive match on the name; unmatched or null names map to UNKNOWN.
     */
    public static ServiceTypeName fromString(String value) {
        for (ServiceTypeName type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
