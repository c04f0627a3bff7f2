package com.melvero.mca.gvpclient.model.type;

/**
 * Sort order of the user's rented products, sent as the sort parameter.
 */
public enum MovieSortType {
    EXPIRATION_DATE_RENTAL_ONLY(4);

    private final int value;

    MovieSortType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
