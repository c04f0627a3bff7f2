/*
 * Adds offset and limit paging to a token-signed request whose reply is a GVPPaginatedList. The
 * two ints are mirrored into params as strings, and copy, clone and copyTokenRequest all run
 * through copyPaginated, so subclasses keep their paging when duplicated.
 */
package com.melvero.mca.gvpclient.request.base;

import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestOptions;

/**
 * Request that is paginated.
 * @param <T> Type of model to build a paginated list of {@link com.melvero.mca.gvpclient.model.list.GVPPaginatedList<T>}
 */
public abstract class PaginatedRequest<T> extends TokenRequest<GVPPaginatedList<T>> implements GvpRequestOptions {

    protected int offset, limit;

    public PaginatedRequest() {
    }

    public PaginatedRequest(GvpSession creator, int offset, int limit) {
        super(creator);
        this.offset = offset;
        this.limit = limit;
        // A negative value leaves the key out: new PaginatedRequest(session, -1, 20) sends
        // limit=20 and no offset, though the field still holds -1.
        if (this.offset >= 0) this.params.put("offset", String.valueOf(offset));
        if (this.limit >= 0) this.params.put("limit", String.valueOf(limit));
    }

    @Override
    public final GvpRequest copy() {
        return copyPaginated();
    }

    @Override
    public Object clone() {
        return copyPaginated();
    }

    @Override
    public final TokenRequest copyTokenRequest() {
        return copyPaginated();
    }

    private PaginatedRequest<T> copyPaginated() {
        // super.copyTokenRequest copies path, session and token; calling this.copyTokenRequest
        // instead would recurse back here.
        PaginatedRequest copy = (PaginatedRequest) super.copyTokenRequest(); // CALLS AT TOKENREQUEST
        copy.limit = this.limit;
        copy.offset = this.offset;
        return copy;
    }

    @Override
    public final int getLimit() {
        return this.limit;
    }

    @Override
    public final void setLimit(int limit) {
        this.limit = limit;
        // Unlike the constructor, the setters put the key even for negative values, so
        // setLimit(-1) sends limit=-1.
        this.params.put("limit", String.valueOf(limit));
    }

    @Override
    public final void setOffset(int offset) {
        this.offset = offset;
        this.params.put("offset", String.valueOf(offset));
    }
}
