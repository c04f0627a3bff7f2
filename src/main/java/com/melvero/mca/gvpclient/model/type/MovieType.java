package com.melvero.mca.gvpclient.model.type;

/**
 * Kind of on-demand content. The pid of a content starts with the prefix of its kind
 * ("MOV", "SER", "SEA", "EPI").
 */
public enum MovieType {
    UNKNOWN(0, null),
    MOVIE(1, "MOV"),
    SERIES(2, "SER"),
    SEASON(3, "SEA"),
    EPISODE(4, "EPI");

    private final int value;
    private final String pidPrefix;

    MovieType(int value, String pidPrefix) {
        this.value = value;
        this.pidPrefix = pidPrefix;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static MovieType fromInt(int value) {
        for (MovieType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * The kind named by the prefix of a pid, e.g. "SER12" is SERIES; a null or unprefixed pid is
     * UNKNOWN.
     */
    public static MovieType fromPid(String pid) {
        if (pid != null) {
            for (MovieType type : values()) {
                if (type.pidPrefix != null && pid.startsWith(type.pidPrefix)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Case-insensitive match on the constant name ("Movie" is MOVIE); anything else is UNKNOWN.
     */
    public static MovieType fromString(String value) {
        for (MovieType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static MovieType fromCatalogItemType(CatalogItemType type) {
        if (type == null) {
            return UNKNOWN;
        }
        switch (type) {
            case MOVIE:
                return MOVIE;
            case SERIE:
                return SERIES;
            case SEASON:
                return SEASON;
            case EPISODE:
                return EPISODE;
            default:
                return UNKNOWN;
        }
    }
}
