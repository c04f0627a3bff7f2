/*
 * Splits a long pids list into batches of at most RequestConstants.DEFAULT_LIMIT, runs a copy of
 * the request for each batch through a thread pool, and folds the batch responses into one. An
 * RxJava chain drives this: batch start indices are mapped to futures, concatenated in order and
 * folded with scan. Each folded value is copied into the response that is returned. The call
 * blocks until the chain completes or fails.
 */
package com.melvero.mca.gvpclient.request;

import com.melvero.mca.gvpclient.model.UserAvailableStreams;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The class that knows how to batch a pids request into multiple pids request for a {@link PidsRequest}
 */

public class PidRequestExecutor {

    private static final String TAG = PidRequestExecutor.class.getSimpleName();

    /**
     * Runs execute on a copy whose pids fit one batch, so a PidsRequest copy takes the
     * single-request path rather than batching again.
     */
    static final class PidRequestTask implements Callable {
        private final GvpRequest request;
        public PidRequestTask(GvpRequest request) {
            this.request = request;
        }

        @Override
        public Object call() throws IOException {
            return request.execute();
        }
    }

    /**
     * The method that will split a great request into multiple requests of same type only splitting the pids amount that can be queried by,
     *
     * @param pidsList The pids list to split into query requests
     * @param request  The request to execute with the enumeration of pids
     */
    public static GvpResponse executePidsRequest(final List<String> pidsList, final GvpRequest request) {

        final GvpResponse joinedResponse = new GvpResponse();
        final int numPids = pidsList.size();
        // Integer division, so callers must pass at least DEFAULT_LIMIT pids. A pool size of 0
        // makes the ThreadPoolExecutor constructor throw IllegalArgumentException outside the try.
        // For example, with twice the limit plus one pids, the pool has 2 threads for 3 batches.
        final int threadsNum = numPids / RequestConstants.DEFAULT_LIMIT;
        final ExecutorService executor = new ThreadPoolExecutor(threadsNum, threadsNum, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

        try {
            Observable batchStarts = Observable.range(0, numPids)
                    .filter(new Predicate() {
                        @Override
                        public final boolean test(Object value) {
                            // Keeps the indices that start a batch. If DEFAULT_LIMIT were 50 and
                            // there were 120 pids, starts 0, 50 and 100 would give batches 0–49,
                            // 50–99 and 100–119.
                            return (((Integer) value).intValue() % RequestConstants.DEFAULT_LIMIT) == 0;
                        }
                    });

            Function mapper = new Function() {
                @Override
                public final Object apply(Object value) {
                    Integer subListIniIndex = (Integer) value;

                    int toIndex = Math.min(numPids, subListIniIndex.intValue() + RequestConstants.DEFAULT_LIMIT);
                    // subList is a view of pidsList. PidsRequest.setPids joins it into the copy's
                    // own params map, which copy created, so the shared request is left untouched.
                    List<String> subList = pidsList.subList(subListIniIndex, toIndex);

                    GvpRequest newRequest = request.copy();
                    // A request that does not implement PidsSettable throws here, and RxJava
                    // routes that to onError.
                    PidsSettable pidsRequest = (PidsSettable) newRequest;
                    pidsRequest.setPids(subList);

                    Future future = executor.submit(new PidRequestTask(newRequest));
                    // fromFuture blocks the subscribing thread on get. An IOException from execute
                    // or a null result is delivered as an error.
                    return Observable.fromFuture(future);
                }
            };
            // one inner request per batch, run one after another
            Observable batchResponses = batchStarts.concatMap(mapper, 2);

            // Folds in batch order and keeps the first failure: an earlier non-zero status is
            // returned as is, and a later non-zero status replaces a successful accumulation. For
            // example, statuses 0, 5, 0 fold to the second response with status 5. When both
            // succeed, the later content is appended into the earlier content in place.
            BiFunction accumulator = new BiFunction() {
                @Override
                public final Object apply(Object first, Object second) {
                    GvpResponse earlier = (GvpResponse) first;
                    GvpResponse later = (GvpResponse) second;

                    if (earlier != null) {
                        if ((later == null) || (earlier.statusCode != 0)) {
                            // first request error so propagate error up
                            return earlier;
                        } else if (later.statusCode == 0) {
                            // no error on first request so join data contents
                            Object earlierContent = earlier.mContent;
                            Object laterContent = later.mContent;
                            if (earlierContent instanceof List) {
                                ((List) earlierContent).addAll((List) laterContent);
                            } else if (earlierContent instanceof GVPPaginatedList) {
                                GVPPaginatedList earlierList = (GVPPaginatedList) earlierContent;
                                GVPPaginatedList laterList = (GVPPaginatedList) laterContent;
                                earlierList.list.addAll(laterList.list);
                                // Limit takes the larger value and count the sum, so two pages
                                // counted 50 and 20 join to 70.
                                earlierList.limit = Math.max(earlierList.limit, laterList.limit);
                                earlierList.count += laterList.count;

                            } else if (earlierContent instanceof UserAvailableStreams) {
                                UserAvailableStreams earlierStreams = (UserAvailableStreams) earlierContent;
                                UserAvailableStreams laterStreams = (UserAvailableStreams) laterContent;
                                earlierStreams.collection.addAll(laterStreams.collection);
                            } else {
                                // Other content types keep the earlier content and drop the later
                                // one.
                                String joinLog = "[join] joining contents not joinable "
                                        + earlierContent.getClass().getSimpleName();
                            }
                            earlier.mContent = earlierContent;
                            return earlier;
                        }
                    }
                    return later;
                }
            };
            batchResponses.scan(accumulator).subscribe(new DisposableObserver() {
                @Override
                public final void onNext(Object result) {
                    // Each step of scan overwrites joinedResponse, so it ends holding the last
                    // fold.
                    joinedResponse.copyFrom((GvpResponse) result);
                }

                @Override
                public final void onError(Throwable exception) {
                    // An error keeps whatever content was folded before it but marks the whole
                    // result as failed.
                    joinedResponse.statusCode = -1;
                }

                @Override
                public final void onComplete() {
                }
            });

        } catch (Exception e) {
            String errorLog = "[executePidsRequest] Error with request " + request + " for pids " + pidsList + ". Error=" + e;

        } finally {
            // Runs even when the chain throws; shutdown lets submitted tasks finish but accepts no
            // new ones.
            executor.shutdown();
        }
        return joinedResponse;
    }
}
