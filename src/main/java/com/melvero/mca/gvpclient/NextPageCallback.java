/*
 * Handles the reply to one follow-up page sent by GVPClient.executePaginated. Each reply is
 * stamped in the paginated-requests table and reported as a page, its size is added to
 * firstPage.paginatedCount, and with mergeResults its items are spliced into firstPage.list. The
 * shared first page links all page callbacks of one list, and the reply that brings paginatedCount
 * to count delivers the whole list.
 */
package com.melvero.mca.gvpclient;

import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Request callback that appends the results of a next page into the first page.
 */
final class NextPageCallback extends GvpRequestListener {
    final EpgDatabase database;
    final GvpRequestListener listener;
    final GVPPaginatedList firstPage;
    final GvpRequest request;
    final boolean mergeResults;
    final long serverTime;
    final String requestKey;
    final String cacheKey;

    NextPageCallback(GvpRequest request, EpgDatabase database, String cacheKey,
                     GvpRequestListener listener, long serverTime, GVPPaginatedList firstPage,
                     boolean mergeResults, String requestKey) {
        super();
        this.request = request;
        this.database = database;
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.serverTime = serverTime;
        this.firstPage = firstPage;
        this.mergeResults = mergeResults;
        this.requestKey = requestKey;
    }

    public void onGvpRequestSuccess(Object response) {
        GVPPaginatedList nextPage = (GVPPaginatedList) response;
        PdiLog.d(GVPClient.TAG, "[getNextPage.onGvpRequestSuccess] " + request.toString());
        GVPClient.insertPaginatedRequest(database, cacheKey, serverTime);
        listener.onGvpPageSuccess(response);

        if ((nextPage != null) && (nextPage.list != null) && (firstPage != null)) {
            firstPage.paginatedCount = firstPage.paginatedCount + nextPage.list.size();
             if (mergeResults) {
                synchronized (firstPage.list) {
                    // Replies can arrive out of order. Example: with a 10-item first page, the
                    // offset-30 page lands at index 10, then the offset-10 page at min(10, 20) =
                    // 10 and the offset-20 page at 20, which restores offset order.
                    int expectedStart = Math.min(nextPage.offset, firstPage.list.size());
                    firstPage.list.addAll(expectedStart, nextPage.list);
                }
            }
        }

        // Without mergeResults this check still fires, but firstPage then holds only the first
        // page's items.
        if (firstPage.paginatedCount == firstPage.count) {
            GVPClient.insertPaginatedRequest(database, requestKey, serverTime);
            listener.onGvpRequestSuccess(firstPage);
        }
    }

    @Override
    public void onGvpRequestFailure(GvpException result) {
        PdiLog.d(GVPClient.TAG,
                "[getNextPage.onGvpRequestSuccess] " + result.getMessage()
                        + " " + request.toString());
        // Only a page failure is reported; paginatedCount stays short of count, so the whole list
        // is not delivered.
        GVPClient.insertPaginatedRequest(database, cacheKey, 0);
        listener.onGvpPageFailure();
    }
}
