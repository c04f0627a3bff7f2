/*
 * Holds one page of channel home sections parsed from JSON by the @Key names. Count, Offset and
 * Limit are plain ints that stay 0 when their keys are absent.
 */
package com.melvero.mca.gvpclient.model.list;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * One page of the sections of a channel home.
 */
public class GVPPaginatedSection<T> {

    /**
     * Null when the response has no Sections key.
     */
    @Key("Sections")
    public List<T> sections;

    @Key("Count")
    public int count;

    @Key("Offset")
    public int offset;

    @Key("Limit")
    public int limit;

    @Override
    public String toString() {
        return "GVPPaginatedSection{count=" + count + ", offset=" + offset + ", limit=" + limit
                + ", sections=" + sections + '}';
    }
}
