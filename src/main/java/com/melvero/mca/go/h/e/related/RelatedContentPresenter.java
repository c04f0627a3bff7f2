/*
 * Loads content related to a live schedule entry for a view held only weakly. The first genre of
 * the schedule is the search key. The user is fetched, and then either a recommendation search or
 * a generic catalog search runs, depending on configuration. Every async callback captures the
 * viewRef that was current when it started and returns early if viewRef has since changed. So a
 * newer loadRelated call, or a finished load that cleared viewRef, silences older responses.
 * Success filters out the current programme and trims the list to the configured count. Both
 * success and error clear viewRef.
 */
package com.melvero.mca.go.h.e.related;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.h.e.related.view.RelatedContentView;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.GenreCache;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.CatalogSortType;
import com.melvero.mca.gvpclient.model.type.SortOrder;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.search.GenericCatalogSearchRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.recsearch.ContentSearchRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RelatedContentPresenter {

    private static final String TAG = "a";
    private static final String[] genres = new String[]{"Genre"};
    /**
     * A new reference is made on each accepted load, so identity comparison against this field
     * tells whether a callback belongs to the latest load. It is null when no load is pending.
     */
    private WeakReference<RelatedContentView> viewRef;

    public final void loadRelated(final LiveSchedule schedule, RelatedContentView view) {
        List<Genre> genreList = GenreCache.getGenresFromPidString(schedule.epgProgramGenre);
        // Only the first genre is used. An empty or null genre list gives an empty name.
        String name = genreList != null && !genreList.isEmpty() ? genreList.get(0).name : "";

        // With no genre name, viewRef is left as it was and the view is never told anything.
        if (name != null && !name.isEmpty()) {
            viewRef = new WeakReference<>(view);
            final String genre = name;
            // This id is sent to the recommendation request and also used after success to drop
            // the schedule's own item from the results.
            final String pid = "LSC" + schedule.id;
            fetchRelated(genre, pid);
        }
    }

    private void fetchRelated(final String genre, final String pid) {
        final WeakReference<RelatedContentView> ref = viewRef;
        Analytics.getInstance().fetchUser(new UserCallback() {
            @Override public void onGetUserSuccess(final User user) {
                if (viewRef != ref) {
                    return;
                }
                requestRelatedContents(genre, pid, user);
            }

            @Override public void onGetUserFailure(GvpException exception) {
                if (viewRef != ref) {
                    return;
                }
                // A failed user fetch still searches, just without user id or commercial offer.
                requestRelatedContents(genre, pid, null);
            }
        });
    }

    public final void requestRelatedContents(final String genre, final String pid, User user) {
        final GvpConfiguration config = GvpConfigManager.INSTANCE.getClient();

        if (config == null) {
            // This error path is not guarded by the captured reference, so it reports to whatever
            // view viewRef holds at that moment.
            notifyError();
            return;
        }

        final String[] genreFacets = genres;
        final String sort = ChannelIdParser.buildSortKey(
                ItaasSortType.fromCatalogSortType(CatalogSortType.PUBLICATION_DATE), SortOrder.DESCENDING);
        final int recomNumber = GvpConfigManager.INSTANCE.getDetailRecomNumber();
        final boolean userId = GvpConfigManager.INSTANCE.isRecommendationEnabled();

        // The configuration flag chooses between the recommendation search using the
        // similar-content algorithm and the generic catalog search. Both are sorted by publication
        // date, newest first.
        if (userId) {
            String commercialOffer = user != null ? user.commercialOffer : null;
            // Without a user, -1 is sent as the id.
            long id = user != null ? user.id : -1L;
            String algorithm = GvpConfigManager.INSTANCE.getUxrSimilar();

            executeRequest(ContentSearchRequest.createWithType(
                    config, RecommType.RECOMM, genre, genreFacets, sort, algorithm, pid, id, commercialOffer, recomNumber), pid);
        } else { // Searching related contents
            String commercialOffer = user != null ? user.commercialOffer : null;
            executeRequest(
                    GenericCatalogSearchRequest.createDefault(
                            config, genre, genreFacets, sort, commercialOffer, recomNumber), pid);
        }
    }

    private void executeRequest(GvpRequest request, final String pid) {
        final WeakReference<RelatedContentView> ref = viewRef;
        GVPClient.executeRequest(request, new GvpRequestListener() {
            @Override public void onGvpRequestSuccess(Object data) {
                // A stale response is dropped before it is read, so it cannot touch a newer load's
                // view or clear its viewRef.
                if (viewRef != ref) {
                    return;
                }
                GVPPaginatedList<ItaasGenericCatalogItem> list = (GVPPaginatedList<ItaasGenericCatalogItem>) data;
                String message = "[onGvpRequestSuccess] related contents size:" + list.list.size();
                RelatedContentView view = viewRef != null ? viewRef.get() : null;

                if (view != null) {
                    List<ItaasGenericCatalogItem> finalList = new ArrayList<>();

                    for (ItaasGenericCatalogItem item : list.list) {
                        // The item whose pid equals this schedule's pid is removed, so the view
                        // never lists the programme it is showing.
                        if (!item.pid.equals(pid)) {
                            finalList.add(item);
                        }
                    }

                    // The list is capped again at the configured count. For example, with a limit
                    // of 10, 12 items minus one matching pid leaves 11, and the first 10 are
                    // copied into a new list.
                    final List<ItaasGenericCatalogItem> finalFinalList = finalList.size() > GvpConfigManager.INSTANCE.getDetailRecomNumber() ? new ArrayList<>(finalList.subList(0, GvpConfigManager.INSTANCE.getDetailRecomNumber())) : finalList;
                    view.onRelatedLoaded(finalFinalList);
                }

                // viewRef is cleared even when the view was collected, which ends this load and
                // makes any later guarded callback return early.
                viewRef = null;
            }

            @Override public void onGvpRequestFailure(GvpException exception) {
                if (viewRef == ref) {
                    // Only the load that is still current may report the failure.
                    notifyError();
                }
            }
        }, 10800000L); // in-memory cache time: 3 hours
    }

    private void notifyError() {
        RelatedContentView view = viewRef != null ? viewRef.get() : null;

        if (view != null) {
            view.onRelatedError();
        }

        // Clearing viewRef after reporting makes the presenter idle until the next accepted
        // loadRelated.
        viewRef = null;
    }
}
