package com.melvero.mca.gvpclient.model.type;

/**
 * Direction of a catalogue sort, as the search requests write it after the sort key.
 */
public enum SortOrder {
    DESCENDING("desc");

    private final String value;

    SortOrder(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
