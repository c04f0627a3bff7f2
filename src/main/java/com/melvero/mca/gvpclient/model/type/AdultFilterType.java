package com.melvero.mca.gvpclient.model.type;

/**
 * Adult content filter sent as the adultFilter parameter of the user requests.
 */
public enum AdultFilterType {
    NONADULTONLY(1);

    private final int value;

    AdultFilterType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
