package com.melvero.mca.gvpclient.model.list;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * One page of a paginated GVP or ITAAS list: its items, where the page starts, the page size and
 * the total count of the whole list.
 */
public class GVPPaginatedList<T> {

    @Key("List")
    public List<T> list;

    @Key("Count")
    public int count;

    @Key("Offset")
    public int offset;

    @Key("Limit")
    public int limit;

    /**
     * Items gathered so far over all the pages; filled by the client, not by the server.
     */
    public int paginatedCount;

    @Override
    public String toString() {
        return "GVPPaginatedList{count=" + count + ", offset=" + offset + ", limit=" + limit
                + ", paginatedCount=" + paginatedCount + ", list=" + list + '}';
    }
}
