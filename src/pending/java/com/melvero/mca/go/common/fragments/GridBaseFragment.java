package com.melvero.mca.go.common.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracking.Analytics;
import com.melvero.mca.go.common.adapters.items.ItemAdapter;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.decorations.GridSpacingDecoration;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorUnderlineTextView;
import com.melvero.mca.go.search.activities.SearchActivity;
import com.melvero.mca.gvpclient.ErrorHandlingActivity;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.requests.ApiRequest;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.throwables.api.ApiError;

import java.util.ArrayList;
import java.util.List;

/**
 * Base functionality for a fragment with a paginated item grid.
 *
 * @param <T> List item class
 */
public abstract class GridBaseFragment<T extends Item> extends BaseFragment {

    static final String TAG = GridBaseFragment.class.getSimpleName ();

    /**
     * Start offset of the next page to request. It is 0 before the first page and grows by
     * GRID_ITEM_COUNT after each non-empty page.
     */
    public int offset = 0;

    protected ItemAdapter<T> adapter;

    protected ApiRequest currentRequest;

    /**
     * Listener for grid state.
     */
    public GridListener listener;

    /**
     * Whether the last loaded page was the first one.
     */
    protected boolean firstPage = true;

    /**
     * Page size assumed by onSuccess. The offset advances by this amount whatever the response
     * size or limit.
     */
    private final int GRID_ITEM_COUNT = 100;
    private View rootView;
    private LinearLayout errorLayout;
    private View loadingView;
    boolean requesting;
    private boolean hasNextPage;
    /**
     * -1 means the count is unknown, and getPageLabel then returns an empty label. 0 means the
     * last load had no content.
     */
    private int resultCount = -1;
    private int errorTextRes;
    private int errorLinkRes;
    private RecyclerView recyclerView;
    private GridSpacingDecoration itemDecoration;
    private List<ApiRequest> requests = new ArrayList<ApiRequest> ();

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged (newConfig);

        // computeColumns returns a column width in pixels, not a column count.
        int newColumns = computeColumns (getActivity ());
        applySpanCount (newColumns);
        adapter.updateColumnWidth (newColumns);
        // applySpanCount has just replaced the item decoration, so the header flag must be set
        // again on the new instance.
        if (adapter.isHeader (0)) {
            itemDecoration.hasHeader = true;
        }
    }

    /**
     * Gets the item width, computed as a fraction of the screen size.
     *
     * @return Item width in pixels.
     */
    public static int computeColumns (Context context) {
        // Phone columns take 90% of the screen width in portrait and 45% in landscape. Other
        // devices take 30% of the long side. For example, a long side of 1920 px gives 576 px.
        if (ScreenUtils.isPhone (context)) {
            if (ScreenUtils.isLandscape (context)) {
                return (int) (ScreenUtils.getScreenWidth (context) * 0.45);
            }
            else {
                return (int) (ScreenUtils.getScreenWidth (context) * 0.9);
            }
        }
        return (int) (ScreenUtils.getScreenLongSide (context) * 0.3);
    }

    /**
     * Recalculates the grid and item decoration sizes to adapt to the current orientation and to the new column width.
     *
     * @param columns Column width in pixels.
     */
    private void applySpanCount (int columns) {
        final int spanCount = computeSpanCount (columns, getActivity ());
        ((GridLayoutManager) recyclerView.getLayoutManager ()).setSpanCount (spanCount);

        updateItemDecoration (spanCount, columns);
    }

    /**
     * Calculates the number of items to be displayed.
     *
     * @param columns Column width in pixels.
     */
    public static int computeSpanCount (int columns, Context context) {
        // Guards the divisions below against a zero or negative width and always yields at least
        // one span.
        if (columns <= 0) {
            return 1;
        }
        if (!ScreenUtils.isPhone (context) && ScreenUtils.isLandscape (context)) {
            // For example, 1920 / 576 = 3 spans on a landscape tablet. A 1080 px portrait phone
            // gives 1080 / 972 = 1 span.
            return ScreenUtils.getScreenLongSide (context) / columns;
        }

        return ScreenUtils.getScreenWidth (context) / columns;
    }

    /**
     * Recalculates the space between items, assuming a horizontal split of the width.
     *
     * @param spanCount The number of items to be displayed.
     * @param columns   Column width in pixels.
     */
    private void updateItemDecoration (int spanCount, int columns) {
        // The width left after the columns is split into spanCount + 1 gaps, covering both edges
        // and the gaps between items. For example, (1920 - 3 * 576) / 4 = 48 px per gap.
        final int totalSpacePixels = ((!ScreenUtils.isPhone (getActivity ()) && ScreenUtils.isLandscape (getActivity ())) ? ScreenUtils.getScreenLongSide (getActivity ()) : ScreenUtils.getScreenWidth (getActivity ())) - columns * spanCount;
        final int spacePerItem = totalSpacePixels / (spanCount + 1);

        // The old decoration is removed first, otherwise repeated configuration changes would
        // stack spacing.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration (itemDecoration);
        }
        itemDecoration = new GridSpacingDecoration (spanCount, spacePerItem);
        recyclerView.addItemDecoration (itemDecoration);
    }

    @Override
    public void onDestroy () {
        // Pending requests are cancelled before the fragment is torn down, so no callback arrives
        // after destruction.
        cancelRequests ();
        super.onDestroy ();
    }

    protected final void cancelRequests () {
        if (requests.size () > 0) {
            for (ApiRequest rq : requests) {
                rq.cancel ();
            }
            requests.clear ();
        }
    }

    /**
     * Resets the pagination parameters and clear the previous data of the adapter.
     */
    protected final void resetState () {
        offset = 0;
        resultCount = -1;
        clearAdapter ();
    }

    /**
     * Clears the adapter data.
     */
    protected void clearAdapter () {
        if (adapter != null) {
            adapter.clear ();
        }
    }

    /**
     * Displays the specified items in the grid.
     *
     * @param items         The items to display.
     * @param lastItemsPage indicates that is the last items page
     */
    protected final void showItems (List<T> items, boolean lastItemsPage) {
        showFilteredItems (items, null, lastItemsPage);
    }

    /**
     * Displays the specified items in the grid. On the first page it also sets the specified search filter.
     *
     * @param items         The items to display.
     * @param filter        The search filter to apply.
     * @param lastItemsPage indicates that is the last items page
     */
    protected final void showFilteredItems (List<T> items, String filter, boolean lastItemsPage) {
        // The first page, or any page arriving into an empty adapter, replaces the content and
        // restarts the count. Later pages are appended and add to the count.
        if (firstPage || adapter.getItemCount () == 0) {
            adapter.clear ();
            resultCount = items.size ();
            applyFilter (filter);
        }
        else {
            resultCount += items.size ();
        }

        adapter.addItems (items, lastItemsPage);
        recyclerView.setVisibility (View.VISIBLE);
        // The grid only jumps to the top when the first page is shown, so scrolling stays in place
        // while more pages load.
        if (firstPage) {
            recyclerView.scrollToPosition (0);
        }
        loadingView.setVisibility (View.GONE);
        errorLayout.setVisibility (View.GONE);
    }

    private void applyFilter (String filter) {
        adapter.setFilter (filter);
        // The decoration reserves a header only when a filter is set. itemDecoration must already
        // exist here, which inflateView ensures.
        itemDecoration.hasHeader = filter != null;
    }

    /**
     * Populates the fragment's layout and stores the item adapter.
     *
     * @param inflater       The layout inflater.
     * @param container      The fragment's container.
     * @param baseItemsAdapt The Base Items Adapter used by the fragment with the contents of the layout.
     * @return The fragment's layout.
     */
    protected final View inflateView (LayoutInflater inflater, ViewGroup container, ItemAdapter<T> baseItemsAdapt, int messageId, int actionId) {
        errorTextRes = messageId;
        errorLinkRes = actionId;

        rootView = inflater.inflate (R.layout.fragment_grid, container, false);
        adapter = baseItemsAdapt;
        final int columnWidth = computeColumns (getActivity ());
        adapter.setColumnWidth (columnWidth);
        recyclerView = (RecyclerView) rootView.findViewById (R.id.recyclerview_grid);

        // The layout manager must be a GridLayoutManager and set before applySpanCount, because
        // that method casts it.
        GridLayoutManager mgr = new GridLayoutManager (getActivity (), computeSpanCount (columnWidth, getActivity ()));
        recyclerView.setLayoutManager (mgr);

        recyclerView.setAdapter (adapter);
        // This also creates the first item decoration, which applyFilter and
        // onConfigurationChanged rely on being non-null.
        applySpanCount (columnWidth);

        mgr.setSpanSizeLookup (new SpanLookup (this, mgr));

        // Clearing first keeps exactly one scroll listener if the view is inflated again.
        recyclerView.clearOnScrollListeners ();
        recyclerView.addOnScrollListener (new ScrollListener (this));

        final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator ();
        itemAnimator.setAddDuration (500);
        itemAnimator.setChangeDuration (500);
        itemAnimator.setMoveDuration (500);
        itemAnimator.setRemoveDuration (500);

        errorLayout = (LinearLayout) rootView.findViewById (R.id.linearlayout_error_page);
        loadingView = rootView.findViewById (R.id.loading_grid);

        // The loading view stays visible, and the count stays unknown, until the first page or an
        // error arrives.
        showLoading ();

        return rootView;
    }

    protected final void loadMore () {
        // Ignored while a request is in flight or after the last page, so concurrent or extra page
        // loads cannot happen.
        if (hasNextPage && !requesting) {
            GvpApi.checkSession (getActivity (), new LoadMoreCallback (this));
        }
    }

    /**
     * Displays the loading animation and hides the items grid and the error page.
     */
    protected final void showLoading () {
        resultCount = -1;
        if (getActivity () instanceof SearchActivity) {
            ((SearchActivity) getActivity ()).onGridStateChanged ();
        }

        loadingView.setVisibility (View.VISIBLE);
        errorLayout.setVisibility (View.GONE);
        recyclerView.setVisibility (View.GONE);
    }

    public final void handleError (ApiError error) {
        if (getActivity () != null) {
            ((ErrorHandlingActivity) getActivity ()).onApiError (error);
        }
    }

    public final void executeRequest (ApiRequest request) {
        new StringBuilder ("[executeRequest] ").append (request);

        // requesting stays true until onSuccess or showErrorPage clears it. This blocks loadMore
        // meanwhile.
        requesting = true;
        currentRequest = request;
        final RequestCallback cb = new RequestCallback (this, request);
        requests.add (request);
        // The last argument is 3,600,000 ms, one hour.
        GvpApi.execute (request, cb, 60 * 60 * 1000L);
    }

    /**
     * Displays the error page and hides the items grid and the loading view.
     */
    protected final void showErrorPage () {
        // Clearing the flag lets a retry or loadMore issue a new request.
        requesting = false;
        resultCount = -1;
        ((TextView) rootView.findViewById (R.id.text_error_page)).setText (errorTextRes);
        DecoratorUnderlineTextView linkTextView = (DecoratorUnderlineTextView) rootView.findViewById (R.id.link_error_page);
        linkTextView.setText (errorLinkRes);
        linkTextView.setVisibility (View.VISIBLE);
        linkTextView.setOnClickListener (new RetryListener (this));

        errorLayout.setVisibility (View.VISIBLE);
        loadingView.setVisibility (View.GONE);
        recyclerView.setVisibility (View.GONE);
        notifyLoaded ();
        Analytics.logEvent ("_load");
    }

    protected final void onSuccess (List data, int offset, int total, int limit) {
        requesting = false;
        // This must read this.offset before it is advanced below. A response to offset 0 counts as
        // the first page.
        firstPage = this.offset == 0;
        if (data != null && !data.isEmpty ()) {
            // For example, offset 0 with total 250 gives a next page and a new offset of 100.
            // Offset 200 gives 300 < 250, which is false, so this is the last page.
            hasNextPage = offset + GRID_ITEM_COUNT < total;
            this.offset = offset + GRID_ITEM_COUNT;
            new StringBuilder ("[onSuccess] offset[ ").append (offset).append ("] limit[").append (limit).append ("] total[")
                    .append (total).append ("] item count[ ").append (data.size ()).append ("] --> hasNextPage[").append (hasNextPage)
                    .append ("] new offset[").append (this.offset).append ("] ");

            onItemsLoaded (data, hasNextPage);
        }
        else if (firstPage) {
            showNoContent ();
        }
        notifyLoaded ();
        Analytics.logEvent ("_load");
    }

    private void notifyLoaded () {
        if (listener != null) {
            listener.onGridStateChanged ();
        }
    }

    protected void showNoContent () {
        Context context = getActivity ();
        // Does nothing once the fragment is detached from its activity.
        if (context == null) {
            return;
        }

        resultCount = 0;
        ((TextView) rootView.findViewById (R.id.text_error_page)).setText (context.getResources ().getString (R.string.no_content_text));
        ((DecoratorUnderlineTextView) rootView.findViewById (R.id.link_error_page)).setVisibility (View.GONE);

        errorLayout.setVisibility (View.VISIBLE);
        loadingView.setVisibility (View.GONE);
        recyclerView.setVisibility (View.GONE);
    }

    public final int getFirstVisiblePosition () {
        int pos;
        // Returns -1 while the grid is not created or not visible, for example during loading or
        // on the error page.
        if (recyclerView == null || recyclerView.getVisibility () != View.VISIBLE) {
            pos = -1;
        }
        else {
            pos = ((GridLayoutManager) recyclerView.getLayoutManager ()).findFirstVisibleItemPosition ();
        }
        return pos;
    }

    public final int getLastVisiblePosition () {
        int pos;
        if (recyclerView == null || recyclerView.getVisibility () != View.VISIBLE) {
            pos = -1;
        }
        else {
            pos = ((GridLayoutManager) recyclerView.getLayoutManager ()).findLastVisibleItemPosition ();
        }
        return pos;
    }

    /**
     * Builds a label with the number of loaded results, or an empty string if it is unknown.
     *
     * @return The results count label.
     */
    protected final String getPageLabel () {
        // For example, a count of 42 gives " (42)".
        return resultCount != -1 ? (" (" + resultCount + ")") : "";
    }

    protected abstract void onColumnsChanged (int spanCount, int columnWidth);

    protected abstract void onItemSelected (UserSession user);

    protected abstract void onItemsLoaded (List<?> data, boolean lastItemsPage);

    protected abstract void onReload ();
}
