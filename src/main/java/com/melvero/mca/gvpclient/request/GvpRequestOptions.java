/*
 * Options for paged requests: a result limit, a start offset and a public clone.
 */
package com.melvero.mca.gvpclient.request;

public interface GvpRequestOptions extends Cloneable {
    int getLimit();

    void setLimit(int limit);

    void setOffset(int offset);

    Object clone();
}
