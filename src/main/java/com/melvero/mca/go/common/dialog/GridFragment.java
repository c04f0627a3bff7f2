package com.melvero.mca.go.common.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics2.TraceManager;
import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.common.widgets.recyclerViews.GridRecyclerView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorUnderlineTextView;
import com.melvero.mca.go.search.activities.SearchActivity;
import com.melvero.mca.go.utils.ViewUtils;
import com.melvero.mca.go.utils.callback.Callback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

/** Represents a generic grid of items */
public abstract class GridFragment<T extends Item> extends BaseFragment {

	/**************************************** CONSTANTS*********************************************/

	/** Log tag constant */
	private static final String TAG = "d";

	/** The amount of items that is requested for each paged request. */
	private static final int PAGE_COUNT = 100;

	/** Cache validity duration of the grid requests */
	protected static long cacheDurationMs = 60 * 60 * 1000;

	/***************************************** INTERFACE *******************************************/

	/**
	 * Listener notified when the grid has finished a load, successfully or not
	 */
	public interface RefreshListener {
		/**
		 * Called at the end of every successful page load, including empty ones, and whenever the
		 * error page is shown.
		 */
		void onRefresh();
	}

	/**************************************** ATTRIBUTES *******************************************/

    /** Dirty flag, will be used in case the data of this grid fragments requires refresh */
    private boolean dirty = false;
	
	/** Cover adapter*/
	protected BaseCoverAdapter<T> adapter;

	/** A listener to inform who is interested about the data refresh */
	public RefreshListener listener;

	/** View corresponding to fragment's inflated layout */
	private View rootView;

	/** Grid recyclerview that will hold the covers that we'll show to the user */
	private GridRecyclerView gridView;

    /** Grid recyclerview that will hold related content */
    private GridRecyclerView relatedGridView;

	/** View of loading state, when request for new pages is active we will show the page */
	private View loadingView;

	/** View of error state, shown when a request fails */
	private View errorView;

	/** View of no content state, when there will not be content available in the catalog */
	private View noContentView;
	
	/** A flag to mark that the fragment is busy*/
	protected boolean busy = false;

	/** Marks that a page request is in progress */
	private boolean requesting;

	/** Last request triggered, used to perform retries on this same request or know its type */
	private GvpRequest lastRequest;

	/** Pagination parameter, indicates the offset to apply to request to go to next page */
	public int offset = 0;

	/** Result count of this query */
	private int resultCount = -1;

	/** List of pending requests */
	private List<GvpRequest> pendingRequests = new ArrayList<>();

	/** The id of the text resource to put in the error text string */
	private int errorTextResId;

	/** The id of the text resource to put in the retry error text string */
	private int retryTextResId;

	/** Pagination parameter that indicates if there are more pages to be loaded or not ( easier to use than strictly counting how
	 * many items we have).*/
	private boolean hasMorePages;

	/** First page flag to differentiate between first request and following requests*/
	protected boolean firstPage = true;

	/** The paging helper. */
	protected Callback pagingHelper;

	/********************************************* METHODS *****************************************/

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (gridView != null) {
			gridView.refreshSpanLayout();
		}
		if (relatedGridView != null) {
			relatedGridView.refreshSpanLayout();
		}
	}
	
	@Override
	public void onDestroy() {
		cancelRequests();
		super.onDestroy();
	}

	/**
	 * Cancel all pending requests.
	 */
	protected final void cancelRequests() {
		if (pendingRequests.size() > 0) {

			for (GvpRequest request : pendingRequests) {
				request.cancel();
			}

			// Requests are added on every submit and removed only here, so the list keeps growing
			// until cancelRequests runs.
			pendingRequests.clear();
		}
	}

	/**
	 * Reset paging.
	 */
	protected final void resetPaging() {
		// hasMorePages and firstPage are not reset here; firstPage is recomputed from offset on
		// the next success, so offset 0 makes it true again.
		offset = 0;
		resultCount = -1;

		clearAdapter();
	}

	/**
	 * Clear adapter.
	 */
	protected void clearAdapter() {
		if (adapter != null){
			adapter.clearItems();
		}
	}

	/**
	 * Shows items in the grid view and hides the other states
	 */
	protected final void showItems(List<T> list, boolean hasMore) {
		showItemsWithTitle(list, null, hasMore);
	}

	/**
	 * Shows items in the grid view and hides the other states
	 */
	protected final void showItemsWithTitle(List<T> list, String title, boolean hasMore) {
		
		boolean firstPage = this.firstPage;
		
		// The first page, or any page arriving when the adapter is empty, clears the adapter and
		// restarts the count; later pages add to it. Pages of 100 and 40 give a resultCount of
		// 140.
		if (firstPage || adapter.getItemCount() == 0) {
			adapter.clearItems();
			resultCount = list.size();

			setSectionTitle(title);
		} else {
			resultCount += list.size();
		}

		adapter.setItems(list, hasMore);
		gridView.setVisibility(View.VISIBLE);

		if (firstPage) {
			// Only the first page jumps to the top, so appended pages keep the user's position.
			gridView.scrollToPosition(0);
		}

		if (!hasMore) {
			// The adapter's loading row is removed only once no more pages remain.
			adapter.hideLoadingView();
		}

		ViewUtils.hide(loadingView);
		ViewUtils.hide(errorView);
		ViewUtils.hide(noContentView);
		ViewUtils.hide(relatedGridView);
	}

	private void setSectionTitle(String title) {
		adapter.setHeaderTitle(title);
	}

	/**
	 * Create grid view.
	 */
	protected final View createGridView(LayoutInflater inflater, ViewGroup container, BaseCoverAdapter<T> adapter, int errorTextResId, int retryTextResId) {

		this.errorTextResId = errorTextResId;
		this.retryTextResId = retryTextResId;

		rootView = inflater.inflate(R.layout.fragment_grid, container, false);
		this.adapter = adapter;

		gridView = (GridRecyclerView) rootView.findViewById(R.id.recyclerview_grid);
		gridView.setAdapter(this.adapter);

		// Removes every scroll listener already on the view, so the paging listener below is the
		// only one.
		gridView.clearOnScrollListeners();
		gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			private int previousItemCount = -1;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
				int visibleItemCount = layoutManager.getChildCount();
				int itemCount = layoutManager.getItemCount();
				int firstPosition = layoutManager.findFirstVisibleItemPosition();

				// A pending page counts as delivered once the item count exceeds the count
				// recorded when it was triggered. The initial -1 means any count qualifies.
				if (requesting && itemCount > previousItemCount) {
					requesting = false;
				}

				// If currently not requesting and the end of the list has been reached
				if (visibleItemCount + firstPosition >= itemCount && !requesting) {
					// Fires when the last visible row reaches the end: first position 20 with 12
					// visible and 32 items gives 20 + 12 >= 32. requesting is set even if
					// loadNextPage skips the load, and is cleared only when the item count grows.
					loadNextPage();
					previousItemCount = itemCount;
					requesting = true;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
					int firstPosition = layoutManager.findFirstVisibleItemPosition();
					int visibleItemCount = layoutManager.getChildCount();

					onScrollIdle(firstPosition, visibleItemCount);

				} else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
					// A fling is stopped as soon as it starts settling, so the grid only moves
					// while touched.
					gridView.stopScroll();
				}

			}
		});

		relatedGridView = (GridRecyclerView) rootView.findViewById(R.id.related_contents_recyclerview_grid);
		relatedGridView.setVisibility(View.GONE);

		errorView = rootView.findViewById(R.id.linearlayout_error_page);
		noContentView = rootView.findViewById(R.id.layout_no_content_for_subscription);
		loadingView = rootView.findViewById(R.id.loading_grid);
		// Must stay after the view lookups above, since it toggles those views.
		showLoadingState();

		return rootView;
	}

	/**
	 * The Interface that will perform the data request once the device is trusted.
	 */
	private GvpSessionListener onTrustedDeviceListener = new GvpSessionListener() {

		@Override
		public void onSessionError(GvpException exception) {
			onRequestError(exception);
		}

		@Override
		public void onSessionReady(GvpSession response) {
			onRequestSuccess(response);
		}
	};

	/**
	 * Load next page.
	 */
	protected final void loadNextPage() {
		if (hasMorePages && !requesting) {
			// Each page load first signs in the trusted device; the data request itself is made by
			// the subclass in onRequestSuccess.
			GVPClient.signInTrustedDevice(getActivity(), onTrustedDeviceListener);
		}
	}

	/**
	 * On request success.
	 */
	protected abstract void onRequestSuccess(GvpSession response);

	/**
	 * On request error.
	 */
	public final void onRequestError(GvpException exception) {
		// The host activity must implement GvpSessionListener or this cast throws. A detached
		// fragment drops the error.
		if (getActivity() != null) {
			((GvpSessionListener) getActivity()).onSessionError(exception);
		}
	}
	
	/**
	 * Loads the data of the grid, it will be implemented in the child classes.
	 * It is also used to retry after an error.*/
	protected abstract void loadData();
	
	/**
	 * Shows the loading state, no content and error will be hidden.
	 */
	protected final void showLoadingState() {
		// A count of -1 makes getResultCountSuffix return an empty string while loading.
		resultCount = -1;
		if (getActivity() instanceof SearchActivity) {
			((SearchActivity) getActivity()).onRefresh();
		}
		ViewUtils.show(loadingView);
		ViewUtils.hide(errorView);
		ViewUtils.hide(noContentView);
		ViewUtils.hide(gridView);
		ViewUtils.hide(relatedGridView);
	}

	/**
	 * Execute last request.
	 */
	protected final void retryLastRequest() {
		if (lastRequest != null) {
			executeRequest(lastRequest);
		}
	}
	
	/****
	 * Execute the desired request
	 */
	protected final void executeRequest(final GvpRequest request) {
		// Set before submitting so scrolling cannot start a second page meanwhile; lastRequest is
		// what retryLastRequest repeats.
		requesting = true;

		lastRequest = request;

		submitRequest(request, new GvpRequestListener() {
			@Override
			public void onGvpRequestSuccess(Object response) {
				GVPPaginatedList paginatedList = (GVPPaginatedList) response;

				if (paginatedList != null) {
					onSuccess(paginatedList.list, paginatedList.offset, paginatedList.count, paginatedList.limit);
				}
			}

			@Override
			public void onGvpRequestFailure(GvpException exception) {
				showErrorPage(exception);
			}
		});
	}

	/****
	 * Show an error page when the request fails.
	 */
	protected final void showErrorPage(GvpException exception) {
		// An exception with code -100003 leaves everything as it is: no error page, no listener
		// call, and requesting stays set.
		if (exception.getCode() != -100003) {

			requesting = false;
			resultCount = -1;
			((TextView) rootView.findViewById(R.id.text_error_page)).setText(errorTextResId);

			DecoratorUnderlineTextView tv = (DecoratorUnderlineTextView) rootView.findViewById(R.id.retryTextView);
			tv.setText(retryTextResId);
			tv.setVisibility(View.VISIBLE);
			// The retry link calls loadData rather than retryLastRequest.
			tv.setOnClickListener(new RetryClickListener(this));

			errorView.setVisibility(View.VISIBLE);
			noContentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			relatedGridView.setVisibility(View.GONE);

			notifyListener();

			TraceManager.stopTraceByType("_load");
		}
	}

	/**
	 * On page success. We validate the response and update both the response attributes and the UI.
	 */
	protected void onSuccess(List<?> items, int offset, int total, int limit) {

		requesting = false;

		// Compares the fragment's offset before it is advanced below, so only the response to
		// offset 0 counts as the first page.
		firstPage = this.offset == 0;

		if (items != null && !items.isEmpty()) {

			// The offset advances by PAGE_COUNT, regardless of how many items arrived or the
			// server's limit. With total 250: offset 0 gives 100 and more pages, offset 200 gives
			// 300, which is not below 250, so no more pages.
			int newOffset = offset + PAGE_COUNT;
			hasMorePages = (newOffset < total);
			this.offset = newOffset;

			onPageLoaded(total, items, hasMorePages);

			// Check if the last page has been reached
			if (isLastPage(total) && !hasMorePages) {
				// isLastPage returns false here, so the spacer and this view switch happen only in
				// subclasses that override it.
				adapter.appendSpacer();
				
				ViewUtils.show(gridView);
				ViewUtils.hide(loadingView);
				ViewUtils.hide(errorView);
				ViewUtils.hide(noContentView);
				ViewUtils.hide(relatedGridView);
			}
		} else if (firstPage) {
			// An empty later page changes nothing on screen, but the listener is still notified.
			updateEmptyState();
		}

		notifyListener();

		TraceManager.stopTraceByType("_load");
	}

	protected abstract void onPageLoaded(int total, List<?> items, boolean hasMorePages);

	/**
	 * Checks if this is last page.
	 */
	protected boolean isLastPage(int total) {
		return false;
	}

	/**
	 * Submit request.
	 */
	private void submitRequest(GvpRequest request, GvpRequestListener listener) {
		pendingRequests.add(request);
		
		// Responses may be served from cache for up to one hour (60 * 60 * 1000 ms).
		GVPClient.executeRequest(request, listener, cacheDurationMs);
	}

	/**
	 * Notify listener.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * Update empty state.
	 */
	protected void updateEmptyState() {
		// With the default hasAccess of false, an empty first page always shows the no-content
		// message. With access, a locked grid shows the paywall and an unlocked one shows the
		// no-subscription view.
		if (hasAccess()) {
			if (isLocked()) {
				showPaywall();
			} else {
				showNoSubscription();
			}
		} else {
			showNoContent();
		}
	}

	/**
	 * Show no content.
	 */
	protected final void showNoContent() {
		Context context = getActivity();
		// When detached, nothing is shown and resultCount keeps its previous value.
		if (context == null) {
			return;
		}

		// A count of 0 makes the title suffix " (0)".
		resultCount = 0;
		((TextView) rootView.findViewById(R.id.text_error_page)).setText(context.getResources().getString(R.string.no_content_text));
		((DecoratorUnderlineTextView) rootView.findViewById(R.id.retryTextView)).setVisibility(View.GONE);

		errorView.setVisibility(View.VISIBLE);
		noContentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		relatedGridView.setVisibility(View.GONE);
	}
	
	/**
	 * Show no subscription view.
	 */
	public final void showNoSubscription() {
		noContentView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		relatedGridView.setVisibility(View.GONE);
	}

	/**
	 * Show paywall
	 */
	protected void showPaywall() {
		//To be overriden
	}
	
	/**
	 * Checks if there is access to the content.
	 */
	protected boolean hasAccess() {
		return false; // To be overriden
	}

	/**
	 * Checks if the content is locked.
	 */
	protected boolean isLocked() {
		return false; // To be overriden
	}

	/**
	 * Show related items.
	 */
	public final void showRelatedItems(BaseCoverAdapter<T> adapter) {
		adapter.insertHeader();
		// Needs an attached activity for the header string. The header is inserted into the given
		// adapter before it is attached to the related grid.
		adapter.setHeader(getActivity().getString(R.string.filter_commercial_offer_related_contents), R.drawable.ic_subscriptions, 1);

		this.relatedGridView.setAdapter(adapter);
		this.relatedGridView.setVisibility(View.VISIBLE);
		this.relatedGridView.scrollToPosition(0);
		this.gridView.setVisibility(View.GONE);
		this.loadingView.setVisibility(View.GONE);
		this.errorView.setVisibility(View.GONE);
		this.noContentView.setVisibility(View.GONE);
	}

	/**
	 * Gets the first visible position.
	 */
	public final int getFirstVisiblePosition() {
		// Returns -1 when the grid is missing or hidden, for example during the loading, error or
		// related-content states.
		if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
			GridLayoutManager layoutManager = (GridLayoutManager) gridView.getLayoutManager();
			return layoutManager.findFirstVisibleItemPosition();
		} else {
			return -1;
		}
	}

	/**
	 * Gets the last visible position.
	 */
	public final int getLastVisiblePosition() {
		if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
			GridLayoutManager layoutManager = (GridLayoutManager) gridView.getLayoutManager();
			return layoutManager.findLastVisibleItemPosition();
		} else {
			return -1;
		}
	}

	/**
	 * Gets the result count suffix to append to a title.
	 */
	protected final String getResultCountSuffix() {
		// A resultCount of 140 gives " (140)"; -1 gives an empty string.
		return resultCount != -1 ? " (" + resultCount + ")" : "";
	}

	/** Once the scroll is idle, this method will be called
	 * @param firstPosition first recyclerview position visible on the screen*/
	protected abstract void onScrollIdle(int firstPosition, int numberOfElementsVisible);

	/**
	 * Builds the title.
	 */
	protected abstract String buildTitle(boolean useResultCount);

	protected int getOrderById() {
		Bundle args = getArguments();
		// Stored as a long under "orderById" and narrowed to int; missing arguments or a missing
		// key give -1.
		return (int) ((args != null) ? args.getLong("orderById", -1L) : -1L);
	}
}
