/*
 * Numbers the kinds of catalogue items and maps the four VOD MovieType kinds to their item kinds.
 */
package com.melvero.mca.gvpclient.model.type;

/**
 * Kind of catalogue item ("CatalogItemType" of the user rights and banners).
 */
public enum CatalogItemType {
    UNKNOWN(0),
    MOVIE(1),
    SERIE(2),
    SEASON(3),
    EPISODE(4),
    LIVECHANNEL(5),
    LIVEPROGRAM(6),
    SUBSCRIPTION(7),
    VOD_SUBSCRIPTION(8),
    LIVESUBSCRIPTION(9),
    VOD_CHANNEL(10),
    BANNER(11);

    private final int value;

    CatalogItemType(int value) {
        this.value = value;
    }

    /**
     * Returns the number set on each constant, not the ordinal, even though here the two coincide.
     */
    public int value() {
        return value;
    }

    /**
     * Null, and any MovieType other than MOVIE, SERIES, SEASON or EPISODE, gives UNKNOWN; e.g.
     * SERIES maps to SERIE, value 2.
     */
    public static CatalogItemType fromMovieType(MovieType type) {
        if (type == null) {
            return UNKNOWN;
        }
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
