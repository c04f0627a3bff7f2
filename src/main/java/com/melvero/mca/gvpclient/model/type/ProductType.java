/*
 * Pairs each product kind with the int code that requests carry, turns a received code back into a
 * kind, and maps content kinds from MovieType onto product kinds.
 */
package com.melvero.mca.gvpclient.model.type;

/**
 * Kind of product, sent as the productType parameter of tag, purchase and resume requests.
 */
public enum ProductType {
    UNKNOWN(0),
    MOVIE(1),
    SERIE(2),
    SEASON(3),
    EPISODE(4),
    LIVECHANNEL(5),
    LIVEPROGRAM(6),
    SUBSCRIPTION(7),
    PLAYLIST(8);

    private final int value;

    ProductType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static ProductType fromInt(int value) {
        // Scans all nine constants in turn; the codes are unique, so the first match is the only
        // one.
        for (ProductType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static ProductType fromMovieType(MovieType type) {
        if (type == null) {
            return UNKNOWN;
        }
        // Each content kind keeps its code, e.g. MovieType.SERIES (2) gives SERIE (2);
        // MovieType.UNKNOWN reaches the default.
        switch (type) {
            case MOVIE:
                return MOVIE;
            case SERIES:
                return SERIE;
            case SEASON:
                return SEASON;
            case EPISODE:
                return EPISODE;
            default:
                return UNKNOWN;
        }
    }
}
