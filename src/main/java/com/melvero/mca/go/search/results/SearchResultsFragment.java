/*
 * Shows one search results grid of the "all" content type: it builds one of three catalog search
 * requests, drops items that are not available on the device and sends a search analytics event
 * once per load. newInstance stores the query, ordering id, search field and offer flag as
 * arguments. Subscriptions come later through the rights cache callback and are handed to the
 * cover adapter. The recording listener and minute-tick receiver are registered in onResume and
 * removed in onPause, and each of them redraws the covers.
 */
package com.melvero.mca.go.search.results;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.adapter.cover.GenericCoverAdapter;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.recsearch.ContentSearchRequest;
import com.melvero.mca.gvpclient.request.recsearch.GenericCatalogRequest;
import com.melvero.mca.gvpclient.request.search.GenericCatalogSearchRequest;

import java.util.ArrayList;
import com.melvero.mca.gvpclient.GvpConfiguration;
import java.util.List;

import cl.movistarplay.R;

/**
 * Fragments para los resultados de busqueda.
 */
public class SearchResultsFragment extends BaseSearchFragment<ItaasGenericCatalogItem> implements
		UserRightsCallback, PvrRecordingManager.RecordingCallback {

	private static final String TAG = "a";

	/**
	 * Clave de los argumentos.
	 */
	private static final String PARAMETER_QUERY   = "query";
	/**
	 * Stored as a long; onCreateView narrows it to int with -1 when it is missing.
	 */
	private static final String PARAMETER_ORDERBY = "orderById";
	private static final String PARAMETER_FILTER  = "searchField";
	private static final String PARAMETER_OFFERS  = "userOfferselected";

	/**
	 * Subscripciones del usuario.
	 */
	private ArrayList<Subscription> subscriptions;

	/**
	 * Receptor de los TIME_TICK del sistema.
	 */
	private BroadcastReceiver timeTickReceiver;

	/**
	 * Pagina actual.
	 */
	private int currentPage;

	/**
	 * Flag indicador de que el evento de busqueda ya ha sido enviado.
	 */
	private boolean requested;

	/**
	 * Listener de eventos en las grabaciones.
	 */
	private int pvrListenerId;

	/**
	 * Values go into the argument bundle so that a recreated fragment gets them back.
	 */
	public static SearchResultsFragment newInstance(String query, String typeSearch, long orderBy, boolean userOfferSelected) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		Bundle args = new Bundle();
		args.putString(PARAMETER_QUERY, query);	
		args.putLong(PARAMETER_ORDERBY, orderBy);
		args.putString(PARAMETER_FILTER, typeSearch);
		args.putBoolean(PARAMETER_OFFERS, userOfferSelected);
		fragment.setArguments(args);
		
		return fragment;
	}

	/**
	 * Rights load with this fragment as the callback; onRightsUpdated later fills subscriptions
	 * and passes them to the adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Rights load with this fragment as the callback; onRightsUpdated later fills
		// subscriptions and passes them to the adapter.
		super.onCreate(savedInstanceState);
		
		// Carga de derechos.
		UserRightsCache.loadUserRights(getActivity(), this);
	}

	@Override
	public void onDestroy() {
		// Pairs with the rights registration made in onCreate.
		UserRightsCache.removeListener(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Breadcrumb breadcrumb = buildTrackingConfig();
		breadcrumb.eventType = PlayerEventType.BROWSE_SEARCH_DETAIL;
		
		// Tags the tracking data with the ordering this page was created with.
		if (getArguments() != null) breadcrumb.withOrderFilter((int)getArguments().getLong(PARAMETER_ORDERBY, -1));
		
		// subscriptions may still be null here if rights have not arrived; onRightsUpdated hands
		// them to the adapter later.
		return createGridView(inflater, container,
				new GenericCoverAdapter(getActivity(),
						subscriptions,
						breadcrumb),
				R.string.search_error_text,
				R.string.search_error_link);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		

		// Uses the id returned by the registration in onResume.
		PvrRecordingManager.getInstance(getActivity()).unregisterCallback(pvrListenerId);

		if (timeTickReceiver != null) {
			getActivity().unregisterReceiver(timeTickReceiver);
			// Cleared so that the next onResume registers a new receiver.
			timeTickReceiver = null;
		}
	}
	
	@Override
	public final String buildTitle(boolean showResultCount) {
		// Returns an empty title while detached, since resources come from the activity.
		if (getActivity() == null) return "";

		// With counts on, the "all" title is followed by getResultCountSuffix; otherwise the plain
		// title is used.
		return (showResultCount ? getActivity().getResources().getString(R.string.demand_title_all) + getResultCountSuffix()
				: getActivity().getResources().getString(R.string.demand_title_all));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The id is replaced on every resume and released in onPause.
		pvrListenerId = PvrRecordingManager.getInstance(getActivity()).registerCallback(this);

		// The receiver captures this adapter, so each minute tick refreshes only the covers in the
		// visible range.
		final GenericCoverAdapter adapter = ((GenericCoverAdapter)this.adapter);

		if (timeTickReceiver == null) {
			timeTickReceiver = new BroadcastReceiver() {
				public final void onReceive(Context ctxt, Intent intent) {
					adapter.refreshLiveCovers(getFirstVisiblePosition(), getLastVisiblePosition());
				}
			};

			getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}

		// Refreshes at once instead of waiting up to a minute for the first tick.
		adapter.refreshLiveCovers(getFirstVisiblePosition(), getLastVisiblePosition());
	}

	@Override
	protected final void showResults(int page, List<?> items, boolean canLoadMore) {
		// Results that arrive after detach are dropped.
		if (getActivity() == null) return;

		currentPage = page;

		final FragmentActivity activity = getActivity();

		// Copied so that filtering does not touch the caller's list.
		final List<?> itemsToAdd = new ArrayList<>(items);
		// An empty first page shows no-content; an empty later page goes to the filtering branch.
		if (itemsToAdd.isEmpty() && firstPage)	super.showNoContent();
		else  {
			// Items are filtered against the server time in seconds, not the device clock.
			final List<ItaasGenericCatalogItem> filter = DeviceUtils.filterAvailable(activity, (List<ItaasGenericCatalogItem>) itemsToAdd, GvpConfiguration.getServerTimeSeconds());

			if (filter != null && !filter.isEmpty()) {
				showItemsWithTitle(filter, getSuggestionsHeader(activity), canLoadMore);
				// The analytics event goes out only once something has been shown.
				requestSearch();
			} else { 
				// If a page filters down to nothing and more pages exist, the next page is fetched. Otherwise the empty
				// page shows no-content only if nothing was shown before; otherwise it just hides
				// the loading view.
				if (canLoadMore)                                  loadNextPage();
				else if (adapter.getItemCount() == 0)	{
					// No-content is shown only when no items are shown from earlier pages.
					super.showNoContent();
				} else {
					adapter.hideLoadingView();
				}
			}
		}
	}

	@Override
	protected final void notifyListener() {
		// Resets the page used in the event to 0; the event is sent only if it has not been sent
		// since the last loadSearchFromArguments.
		currentPage = 0;
		requestSearch();
	}
	
	// ********************************************************************************************************
	
	public final void loadSearchFromArguments() {
		// Clearing the flag lets requestSearch send one new event.
		requested   = false;
		requestSearch();
	}

	/**
	 * Envia el evento de busqueda a analytics una sola vez.
	 */
	private void requestSearch() {
		// Example: a first shown page sends the event with its page number; later pages send
		// nothing until requested is cleared.
		if (!requested) {
			// Falls back to an empty query when the fragment has no arguments.
			String query = (getArguments() != null) ? getArguments().getString(PARAMETER_QUERY) : "";

			Analytics.getInstance().trackEvent(new AnalyticsGlobalBuilder()
					.setEvent(AnalyticsGlobalEvent.SEARCH)
					.setActivity(getActivity())
					.setSearch(query, currentPage)
					.build());

			requested = true;
		}
	}

	@NonNull
	@Override
	protected final GvpRequest createSearchRequest(GvpSession session, String term, int offset, int pageSize, String orderBy, boolean fuzzy,
			String commercialOffer, String subscriptionsFilter) {
		// Generic catalog searches carry no tracking source; user and ghost searches tag covers
		// with the ux search source.
		setSectionTitle(null);

		// Generic catalog searches carry no tracking source, while user and ghost searches tag
		// covers with uxSearch.
		return GenericCatalogSearchRequest.create(session.gvpConfiguration,
				term,
				getSearchFields(),
				orderBy,
				fuzzy,
				commercialOffer,
				subscriptionsFilter,
				offset,
				pageSize);
	}

	@NonNull
	@Override
	protected final GvpRequest createUserSearchRequest(GvpSession session, String term, int offset, int pageSize, String orderBy, boolean fuzzy,
			String uxSearch, long userId, String commercialOffer, String subscriptionsFilter) {
		setSectionTitle(uxSearch);

		return ContentSearchRequest.createSearch(session.gvpConfiguration,
				term,
				getSearchFields(),
				orderBy,
				fuzzy,
				uxSearch,
				userId,
				commercialOffer,
				subscriptionsFilter,
				offset,
				pageSize);
	}

	@NonNull
	@Override
	protected final GvpRequest createGhostSearchRequest(GvpSession session, String term, int offset, String uxSearch, long userId, String commercialOffer, String subscriptionsFilter) {
		setSectionTitle(uxSearch);

		return GenericCatalogRequest.createGenericCatalog(session.gvpConfiguration,
				term,
				uxSearch,
				userId,
				commercialOffer,
				subscriptionsFilter,
				offset);
	}

	private void setSectionTitle(String trackingSource) {
		GenericCoverAdapter adapter = ((GenericCoverAdapter)this.adapter);
		// The adapter is null before onCreateView has run.
		if (adapter != null) adapter.setTrackingSource(trackingSource);
	}

	// ************************************************************************************************
	// Implementacion de PvrRecordingManager.RecordingCallback

	@Override
	public final void onRecentlyUpdated() {
		final GenericCoverAdapter se = (GenericCoverAdapter)adapter;

		// Redraws the covers so that they show the changed recording states.
		if (se != null) se.notifyDataSetChanged();
	}

	@Override
	public final void onStateChanged(PVRRecordingStateType state) {
		final GenericCoverAdapter adapter = (GenericCoverAdapter)this.adapter;

		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public final void onFetchFailed() {
	}

	// ************************************************************************************************
	// Implementacion de UserRightsCallback

	@Override
	public final void onRightsUpdated(List<UserRight> userRights, List<Subscription> subscriptions) {
		// Keeps its own copy of the list; null stays null.
		if (subscriptions != null) this.subscriptions = new ArrayList<>(subscriptions);
		else                       this.subscriptions = null;

		// If the adapter does not exist yet, onCreateView passes it the stored field.
		if (adapter != null) ((GenericCoverAdapter)adapter).setSubscriptions(this.subscriptions);
	}

	@Override
	public final void onRightsLoadFailed() {
		// Only the field is cleared; an adapter that already has subscriptions keeps them.
		subscriptions = null;
	}

	@Override
	public final ContentType getSearchType() {
		// Read by the activity when it tracks the content type of the current page.
		return ContentType.ALL;
	}
	
}
