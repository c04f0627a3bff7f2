/*
 * Runs a paged content search for a results grid and retries in other search modes when a mode
 * finds nothing. A search starts either from the fragment arguments (in onStart or loadData) or
 * from executeSearch, which saves its parameters into those arguments, shows the loading state and
 * asks GVPClient for a session. runSearch stores the search state and asks Analytics for the user.
 * With that user, or null, searchWithTotalCount may first fetch a result count, then
 * sendSearchRequest builds the page request through one of three abstract factories that
 * subclasses implement. Pages come back through onSuccess and onPageLoaded, and updateEmptyState
 * chooses the next fallback mode.
 */
package com.melvero.mca.go.search.results;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics.BreadcrumbItemList;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.GridFragment;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.search.SearchMode;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.utils.callback.Callback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.config.Global;
import com.melvero.mca.gvpclient.model.config.RecommStatus;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

/**
 * Fragmento base de búsqueda
 *
 * @param <T> tipo de los elementos mostrados
 */
public abstract class BaseSearchFragment<T extends Item> extends GridFragment<T> {
    static final String TAG = BaseSearchFragment.class.getSimpleName();

    /**
     * Current search mode, package-visible so subclasses here can set it. sendSearchRequest reads
     * it to choose the request kind and updateEmptyState reads it to choose the fallback; it stays
     * null until runSearch or clearAdapter assigns it.
     */
    SearchMode searchStatus;
    //Texto de búsqueda
    private String term;
    //Filtro de búsqueda
    private String searchField;

    /**
     * Sort option id; -1 means no sort is chosen, which clearAdapter restores and
     * buildTrackingConfig tests before calling withContentType.
     */
    protected long orderById = -1;

    /**
     * -1 means the total is not known yet. It is only requested while it is negative and the user
     * offer is selected. executeSearch resets it, so each new search requests the count again;
     * clearAdapter does not reset it.
     */
    int totalCount = -1;

    /**
     * Static, so one value is shared by all instances of every subclass; runSearch writes it and
     * isLastPage and hasAccess read it.
     */
    private static boolean userOfferSelected;

    private int pageOffset = 0;

    /** Set once the first page's result count has gone to the activity. */
    private boolean mFilterEventSent = false;

    /**
     * Consulta recibida en los argumentos del fragmento
     */
    private String query = "";


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must implement Callback or this cast throws ClassCastException;
        // onSuccess reports the first page's count through it.
        this.pagingHelper = (Callback) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays the search stored in the arguments each time the fragment starts.
        loadSearchFromArguments();
    }

    /**
     * Reads back what newInstance or executeSearch stored; a missing status becomes code 0 and a
     * missing field becomes "KeyWords". A null or empty query starts no search, and getArguments()
     * must not be null.
     */
    private void loadSearchFromArguments() {
        query = getArguments().getString("query");
        long orderById = getArguments().getLong("orderById");
        int status = getArguments().getInt("status", 0);
        String searchField = getArguments().getString("searchField", "KeyWords");
        // The key is spelled "userOfferselected" here, in executeSearch and in the subclasses'
        // newInstance; every reader and writer must use the same spelling.
        boolean userOfferSelected = getArguments().getBoolean("userOfferselected");

        if (query != null && !query.equals("")) {
            executeSearch(query, orderById, searchField, userOfferSelected, SearchMode.fromCode(status), getActivity());
        }
    }

    /**
     * Establece qué consulta se debe mostrar en el fragmento y realizarla
     */
    public final void executeSearch(String query, long orderById, String searchField, boolean userOfferSelected, SearchMode searchMode, Context context) {
        resetPaging();
        totalCount = -1;

        // Saves the parameters so a later onStart or loadData replays this exact search, including
        // a fallback mode that updateEmptyState passed in.
        getArguments().putString("query", query);
        getArguments().putLong("orderById", orderById);
        getArguments().putInt("status", searchMode.code);
        getArguments().putString("searchField", searchField);
        getArguments().putBoolean("userOfferselected", userOfferSelected);

        showLoadingState();

        requestSearch(context, query, orderById, searchField, userOfferSelected, searchMode);
    }

    /**
     * The session arrives asynchronously. runSearch is called only once it is ready, and a session
     * error goes to onRequestError without starting a search.
     */
    private void requestSearch(final Context context, final String query, final long orderById, final String searchField, final boolean userOfferSelected, final SearchMode searchMode) {
        GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
            @Override
            public void onSessionReady(final GvpSession gvpSession) {
                runSearch(gvpSession, query, orderById, searchField, userOfferSelected, searchMode);
            }

            @Override
            public void onSessionError(GvpException e) {
                onRequestError(e);
            }
        });
    }

    /**
     * Realiza la petición de búsqueda
     * @param gvpSession La sesión válida
     * @param query El String a consultar
     * @param orderById El identificador del orden de respuesta
     * @param searchField El campo de búsqueda
     * @param userOfferSelected Indica si el usuario ha seleccionado la oferta
     * @param searchMode El modo de búsqueda
     */
    protected void runSearch(final GvpSession gvpSession, final String query, final long orderById, final String searchField, final boolean userOfferSelected, final SearchMode searchMode) {
        cancelRequests();

        // Stores the parameters so onRequestSuccess can rerun the same search with a fresh session
        // and updateEmptyState can retry it in another mode.
        this.term = query;
        this.orderById = orderById;
        this.searchStatus = searchMode;
        this.searchField = searchField;
        this.userOfferSelected = userOfferSelected;
        // The request builders take the sort name; the numeric id stays in orderById.
        final String orderBy = GvpConfigManager.INSTANCE.getOrderByName(orderById);

        // Both outcomes continue the search. A failed user lookup only means a null user, which
        // later becomes userId -1 and an empty commercial offer.
        Analytics.getInstance().requestUser(new UserCallback() {
            @Override
            public void onGetUserSuccess(User user) {
                searchWithTotalCount(gvpSession, query, orderBy, searchField, userOfferSelected, searchMode, user);
            }

            @Override
            public void onGetUserFailure(GvpException exception) {
                searchWithTotalCount(gvpSession, query, orderBy, searchField, userOfferSelected, searchMode, null);
            }
        });
    }

    /**
     * Requests the total count first only when it is still negative and the user offer is
     * selected; otherwise it goes straight to the page request. The count request uses page size
     * 0. Whether it succeeds, fails or returns null, sendSearchRequest follows, so a missing count
     * never blocks the results.
     */
    private void searchWithTotalCount(final GvpSession gvpSession, final String term, final String orderBy, final String searchField, final boolean userOfferSelected, final SearchMode searchMode, final User user) {
        if (totalCount < 0 && userOfferSelected) {
            final String commercialOffer = user != null ? user.commercialOffer : "";
            final GvpRequest getTotalCount;

            if (GvpConfigManager.INSTANCE.isRecommendationEnabled()) {
                // Count request through recommendation search: offset 0, not fuzzy, with the
                // configured uxSearch and the user id, or -1 without a user.
                getTotalCount = createUserSearchRequest(gvpSession, term, 0, 0, orderBy, false, GvpConfigManager.INSTANCE.getUxSearch(), user != null ? user.id : -1, commercialOffer, null);
            }
            else {
                getTotalCount = createSearchRequest(gvpSession, term, offset, 0, orderBy, false, commercialOffer, null);
            }

            GVPClient.executeRequest(getTotalCount, new GvpRequestListener() {
                @Override
                public void onGvpRequestSuccess(Object result) {
                    GVPPaginatedList list = (GVPPaginatedList) result;
                    if (list != null) {
                        // A null list leaves totalCount at -1, so the next pass through this
                        // method asks for the count again.
                        totalCount = list.count;
                    }

                    sendSearchRequest(gvpSession, term, orderBy, userOfferSelected, searchMode, user);
                }

                @Override
                public void onGvpRequestFailure(GvpException exception) {
                    sendSearchRequest(gvpSession, term, orderBy, userOfferSelected, searchMode, user);
                }
            }, 3600000L);
        }
        else {
            sendSearchRequest(gvpSession, term, orderBy, userOfferSelected, searchMode, user);
        }
    }

    /**
     * Builds a request for 100 items at the inherited offset and hands it to executeRequest. When
     * recommendations are enabled, the stored mode chooses between the ghost request and the user
     * search request. Otherwise the plain search request is used in every mode.
     */
    private void sendSearchRequest(final GvpSession gvpSession, final String term, final String orderBy, final boolean userOfferSelected, final SearchMode searchMode, final User user) {
        if (GvpConfigManager.INSTANCE.isRecommendationEnabled()) {
            final long userId = user != null ? user.id : -1;
            final String commercialOffer = user != null ? user.commercialOffer : "";
            // The subscriptions filter is sent only when the user offer is selected and the user
            // may filter subscribed content. isSubscriptionFilterAllowed returns false for a null
            // user, so user.subscriptionsFilter is read only on a non-null user.
            final String subscriptionsFilter = (userOfferSelected && isSubscriptionFilterAllowed(user)) ? user.subscriptionsFilter : null;
            final GvpRequest request;

            switch (searchStatus) {
                case GHOST:
                    Global global = GvpConfigManager.INSTANCE.getGlobal();
                    // Uses "GHOST_SEARCH" when the global config, its recomm block or its ghost ux
                    // value is null.
                    String uxSearchGhost = (global != null && global.recomm != null && global.recomm.uxrSearchGhost != null)
                            ? global.recomm.uxrSearchGhost : "GHOST_SEARCH";

                    // The ghost request takes no page size and no sort.
                    request = createGhostSearchRequest(gvpSession, term, offset, uxSearchGhost, userId, commercialOffer, subscriptionsFilter);
                    break;

                case EXACT:
                case FUZZY:
                default:
                    // Only FUZZY sets the fuzzy flag, taken from the argument rather than the
                    // field; EXACT and any other mode search without it.
                    final boolean fuzzy = (searchMode == SearchMode.FUZZY);
                    request = createUserSearchRequest(gvpSession, term, offset, 100, orderBy, fuzzy, GvpConfigManager.INSTANCE.getUxSearch(), userId, commercialOffer, subscriptionsFilter);
            }

            executeRequest(request);
        }
        else {
            final String commercialOffer = user != null ? user.commercialOffer : "";
            final String subscriptionsFilter = (userOfferSelected && isSubscriptionFilterAllowed(user)) ? user.subscriptionsFilter : null;
            final boolean fuzzy = (searchMode == SearchMode.FUZZY);

            executeRequest(createSearchRequest(gvpSession, term, offset, 100, orderBy, fuzzy, commercialOffer, subscriptionsFilter));
        }
    }

    /**
     * False for a null user; otherwise it is the user's canFilterSubscribedContents flag.
     */
    private static boolean isSubscriptionFilterAllowed(final User user) {
        boolean result = false;
        if (user != null) {
            result = user.canFilterSubscribedContents;
        }
        return result;
    }

    @NonNull
    protected abstract GvpRequest createUserSearchRequest(GvpSession gvpSession, String term, int offset, int pageSize, String orderBy, boolean fuzzy, String uxSearch, long userId, String commercialOffer, String subscriptionsFilter);

    @NonNull
    protected abstract GvpRequest createSearchRequest(GvpSession gvpSession, String term, int offset, int pageSize, String orderBy, boolean fuzzy, String commercialOffer, String subscriptionsFilter);

    @NonNull
    protected abstract GvpRequest createGhostSearchRequest(GvpSession gvpSession, String term, int offset, String uxSearch, long userId, String commercialOffer, String subscriptionsFilter);

    @Override
    public final void clearAdapter() {
        this.term = null;
        this.orderById = -1;
        this.searchStatus = SearchMode.EXACT;
    }

    @Override
    public final void onRequestSuccess(final GvpSession gvpSession) {
        // Reruns the search with the values runSearch last stored, using the session it was given.
        runSearch(gvpSession, term, orderById, searchField, userOfferSelected, searchStatus);
    }

    @Override
    public final void onSuccess(List<?> gvpItems, int position, int count, int totalCount) {
        // After the parent has handled the page, the first page's item count goes to the activity
        // only once per fragment instance; nothing shown here clears mFilterEventSent.
        super.onSuccess(gvpItems, position, count, totalCount);
        if (firstPage && !mFilterEventSent) {
            pagingHelper.onResult(getSearchType(), count, null, null);
            mFilterEventSent = true;
        }
    }

    @Override
    public final void onPageLoaded(final int position, final List<?> gvpItems, final boolean canLoadMore) {
        // Rendering is left to the subclass's showResults.
        showResults(position, gvpItems, canLoadMore);
    }

    /**
     * Renders a loaded page; items arrive untyped and each subclass casts them to its own item
     * type.
     */
    protected abstract void showResults(int position, List<?> gvpItems, boolean canLoadMore);

    @Override
    public final void updateEmptyState() {
        switch (searchStatus) {
            case EXACT:
                if (GvpConfigManager.INSTANCE.isRecommendationEnabled()) {
                    final Global config = GvpConfigManager.INSTANCE.getGlobal();
                    final RecommStatus status = (config != null) ? config.recommStatus : null;

                    if ((status != null) && status.ucSearchGhost) {
                        searchStatus = SearchMode.GHOST;
                    }
                    else {
                        searchStatus = SearchMode.FUZZY;
                    }
                }
                else {
                    searchStatus = SearchMode.FUZZY;
                }
                executeSearch(term, orderById, searchField, userOfferSelected, searchStatus, getActivity());
                break;
            case GHOST:
                searchStatus = SearchMode.FUZZY;
                executeSearch(term, orderById, searchField, userOfferSelected, searchStatus, getActivity());
                break;
            case FUZZY:
                searchStatus = SearchMode.EXACT;
                notifyListener();
                super.updateEmptyState();
                break;
        }
    }

    @Override
    public final void loadData() {
        // Replays the search stored in the arguments, as onStart does.
        loadSearchFromArguments();
    }

    /**
     * Se llama cuando ningún modo de búsqueda ha devuelto resultados
     */
    protected void notifyListener() {
    }

    protected final String getSuggestionsHeader(final Context context) {
        // Gives the suggestions heading only while the mode is FUZZY, otherwise null; subclasses
        // pass the value to showItemsWithTitle.
        return (searchStatus == SearchMode.FUZZY) ? context.getString(R.string.search_suggestions_result) : null;
    }

    /**
     * The content type is used in the first-page result report, in scroll analytics and in the
     * breadcrumb.
     */
    public abstract ContentType getSearchType();

    @Override
    public final void onScrollIdle(int startIndex, int endIndex) {
        // Skips tracking while detached or before the adapter exists; otherwise it reports the
        // item ids visible from startIndex to endIndex.
        if ((getActivity() != null) && (adapter != null)) {
            AnalyticsTracker.trackScrollContentEvent(getActivity(), PlayerEventType.BROWSE_SEARCH_SCROLL, startIndex, adapter.getVisibleItemIds(startIndex, endIndex), getSearchType());
        }
    }

    @Override
    public final boolean isLastPage(final int position) {
        // True only while the known count is greater than position and the user offer is selected.
        // Example: with totalCount 250, position 200 gives true and 250 gives false; an unknown
        // count of -1 always gives false.
        return (totalCount > position) && userOfferSelected;
    }

    @Override
    public final boolean hasAccess() {
        return userOfferSelected;
    }

    /**
     * Obtiene el orderById
     */
    @Override
    public final int getOrderById() {
        // Narrows the long id to int; -1 stays -1.
        return (int) orderById;
    }

    /**
     * Builds the analytics breadcrumb from the title without a count, the sort id and the search
     * type, then attaches a search section holding the query and the mode. The query is read from
     * the arguments only when the field is null, and a null mode is reported as EXACT.
     */
    public final Breadcrumb buildTrackingConfig() {
        final Breadcrumb.Builder builder = new Breadcrumb.Builder()
                .withSectionName(buildTitle(false))
                .withOrderFilter((int) orderById)
                .withContentType(getSearchType(), (int) orderById != -1);
        String query = this.query;
        if (query == null) {
            query = getArguments() != null ? getArguments().getString("query") : "";
        }
        SearchMode status = searchStatus == null ? SearchMode.EXACT : searchStatus;
        BreadcrumbItemList.SectionType.Search searchItemList = new BreadcrumbItemList.SectionType.Search(query, status);
        // Reuses an item list that the builder already made; otherwise it creates one that holds
        // only this search section.
        BreadcrumbItemList itemList = builder.breadcrumb.itemList;
        if (itemList != null) {
            itemList.sectionType = searchItemList;

        } else {
            builder.breadcrumb.itemList = new BreadcrumbItemList(0, null, false, 0,null,searchItemList);
        }
        return builder.breadcrumb;
    }

    protected final String[] getSearchFields() {
        // Wraps the single search field in the array form that the request builders take.
        return new String[]{searchField};
    }
}
