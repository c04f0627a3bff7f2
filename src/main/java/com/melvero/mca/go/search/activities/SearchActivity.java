/*
 * Shows search results in a pager of result pages, built from a query and search field taken from
 * saved state or from an ACTION_SEARCH intent, with a filter form for picking a result ordering.
 * onCreate picks the starting ordering id, builds a SearchPagerAdapter with it and sets up the
 * pager and tab strip. A pick in the filter list is only stored in pendingOrderId;
 * scheduleSplashRedirect copies it into orderId and reloads the pages, and dismissPlayerFragment
 * moves the list selection back to the applied orderId. A new search intent replaces the query and
 * field, reloads the pages and clears all results.
 */
package com.melvero.mca.go.search.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.melvero.mca.go.analytics2.TraceManager;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.activities.ViewPagerActivity;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.GridFragment;
import com.melvero.mca.go.common.util.ThematicListHelper;
import com.melvero.mca.go.search.SearchMode;
import com.melvero.mca.go.search.adapter.SearchPagerAdapter;
import com.melvero.mca.go.search.provider.SearchRecentHistory;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.thematic.adapters.ThematicFilterAdapter;
import com.melvero.mca.go.thematic.models.ThematicItem;
import com.melvero.mca.gvpclient.model.config.OrderDefinition;
import com.melvero.mca.go.utils.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import cl.movistarplay.R;

public class SearchActivity extends ViewPagerActivity implements GridFragment.RefreshListener, Callback {

	private static final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Empty when the intent is not ACTION_SEARCH; null when the bundle or the intent extra lacks
	 * it, which quoteQuery turns into an empty title.
	 */
	protected String query;

	/**
	 * Never null after onCreate or onNewIntent, because both the bundle read and
	 * searchFieldFromIntent fall back to "KeyWords".
	 */
	protected String searchField;

	private SearchRecentHistory recentQueries;

	// ***********************************************
	// Modo Filtros

	private ThematicFilterAdapter orderAdapter;

	/**
	 * Ordering applied to the pages and reported to analytics; -1 means no ordering was found at
	 * start.
	 */
	long orderId = -1;

	/**
	 * Ordering picked in the filter list but not yet applied; it stays -1 until the first pick.
	 */
	long pendingOrderId = -1;
	
	// ***********************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceManager.startTrace(this, "_load");
		super.onCreate(savedInstanceState);

		// Must exist before updateToolbarTitle runs below, otherwise its null check would skip
		// saving the query.
		recentQueries = new SearchRecentHistory(getApplicationContext());

		// Restored state wins over the intent. searchField falls back to "KeyWords" when the bundle
		// does not hold it.
		if (savedInstanceState != null) {
			query = savedInstanceState.getString("query");
			searchField = savedInstanceState.getString("searchField", "KeyWords");
		} else {
			query = queryFromIntent(getIntent());
			searchField = searchFieldFromIntent(getIntent());
		}

		// Only keyword searches are stored in the recent-query history.
		if (searchField.equals("KeyWords")) updateToolbarTitle(query);

		int currentPage = 0;

		final GvpConfigManager gvpConfig = GvpConfigManager.INSTANCE;
		final List<OrderDefinition> orderDefs = gvpConfig.getOrderDefinitions();

		// Example: with the config manager enabled and supporting code 10 the ordering is 10;
		// otherwise definitions with ids 3 then 5 give 3; with no definitions orderId stays -1.
		if (gvpConfig.isEnabled() && gvpConfig.isSupportedCode(10)) orderId = 10;
		else if (orderDefs != null && orderDefs.size() > 0)    orderId = orderDefs.get(0).getId();

		final String actionBarTitle = quoteQuery(query);
		final SearchPagerAdapter adapter = new SearchPagerAdapter(
				fragmentManager,
				this,
				query,
				searchField,
				orderId,
				this,
				AppConfiguration.DefaultImpls.isShowOnlySubscribedByDefault(gvpConfig));

		// A single page is passed to the pager setup as its own case; the tab strip below is shown
		// only for two or more pages.
		final boolean singlePage = adapter.getCount() == 1;

		setupPagerWithFilter(actionBarTitle, adapter, singlePage, R.layout.widget_search_filter_form);

		setTabStripVisible(adapter.getCount() > 1);

		final Intent intent = getIntent();
		// The starting page is read only from search intents and defaults to 0, even when state
		// was restored from the bundle.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) currentPage = intent.getIntExtra("page", 0);

		setCurrentPage(currentPage);

		performLogout();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that a recreated activity restores these values instead of reading them from
		// the intent.
		outState.putString("query", query);
		outState.putString("searchField", searchField);

		super.onSaveInstanceState(outState);
	}
	
	@Override
	public final void onContentCleared() {
		super.onContentCleared();
		openAgeRatingPreferences();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Replaced first so that later getIntent calls see the new search.
		setIntent(intent);

		query = queryFromIntent(intent);
		searchField = searchFieldFromIntent(intent);
		if (searchField.equals("KeyWords")) updateToolbarTitle(query);
		
		((SearchPagerAdapter)pagerAdapter).updateViews(query, orderId, searchField, requestSession(), SearchMode.EXACT);

		// A detail screen on top would hide the refreshed results, so it is popped at once.
		if (isVodDetailOnTop()) fragmentManager.popBackStackImmediate();
		
		openDevicesPreferences();
		// Clears every page's results after the views have been updated.
		openAgeRatingPreferences();
	}

	private static String queryFromIntent(Intent intent) {
		// Returns null when a search intent has no "query" extra.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) return intent.getStringExtra("query");

		return "";
	}

	private static String searchFieldFromIntent(Intent intent) {
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String searchFieldIntent = intent.getStringExtra("searchField");
			return (searchFieldIntent == null ? "KeyWords" : searchFieldIntent);
		} else
			return "KeyWords";
	}
	
	private void updateToolbarTitle(String title) {
		// Stores the title in the recent-query history only; no toolbar view is touched here.
		if (recentQueries != null) recentQueries.saveRecentQuery(title, null);
	}

	/**
	 * Si la query de búsqueda no tiene comillas, se las pongo automáticamente.
	 */
	private static String quoteQuery(String query) {
		// Example: hello becomes "hello" with quotes added, while a query already holding a quote,
		// such as a "b", is returned as it is.
		if (query == null)           return "";
		if (query.contains("\""))    return query; 

		return "\"" + query + "\"";
	}

	// ************************************************************************************************

	@Override
	public final boolean usesDrawerNavigation() {
		return false;
	}
	
	// ************************************************************************************************
	// Implementaciones de GridFragment.RefreshListener y Callback

	@Override
	public final void onRefresh() {
		// Every load, error and loading state of a page ends here: the tab titles show its count.
		isSearchScreen();
	}
	
	@Override
	public final String openAudioSubtitlesPreferences() {
		// Returns the same quoted query shown as the pager title.
		return quoteQuery(query);
	}

	@Override
	public final void openQualityPreferences() {
		// The content type of the fragment on the current page is tracked together with the query
		// and the applied ordering.
		ContentType type = ((SearchPagerAdapter)pagerAdapter).getSearchFragment(getCurrentPage()).getSearchType();
		AnalyticsTracker.trackSearchContentType(getApplicationContext(), query, type, orderId);
	}

	// ************************************************************************************************
	// Formulario de filtros

	@Override
	public final void fetchGvpSession() {
		// filterForm comes from the widget_search_filter_form layout passed to the pager setup in
		// onCreate.
		final RecyclerView recyclerView = (RecyclerView)filterForm.findViewById(R.id.filter_sorttype);

		recyclerView.setNestedScrollingEnabled(false);

		final List<ThematicItem> thematicList = new ArrayList<>();

		final List<OrderDefinition> orderDefs = GvpConfigManager.INSTANCE.getOrderDefinitions();

		if (orderDefs != null) {
			final String[] orderText = getDefaultOrderings();
			for (final OrderDefinition ord : orderDefs) {
				final int index = ord.getId();
				// Each definition id indexes the default ordering labels; example: with three
				// labels, id 2 gets the third label and id 5 gets an empty label.
				final String text = ((index >= 0) && (index < orderText.length)) ? orderText[index] : "";
				thematicList.add(new ThematicItem(text, index));
			}
		}

		// The list starts with the applied orderId selected and reports picks to onOrderSelected.
		orderAdapter = new ThematicFilterAdapter(thematicList, orderId, this::onOrderSelected);

		ThematicListHelper.setupFilterList(recyclerView, orderAdapter, this);
	}

	/**
	 * Sólo se guarda la selección; se aplica más tarde.
	 */
	private void onOrderSelected(final long orderId, final boolean refresh) {
		// The refresh flag is ignored; the pick waits for scheduleSplashRedirect.
		pendingOrderId = orderId;
		
		filterPending = true;
	}

	@Override						
	public final void sendHintToUnderlayingFragment(boolean userOfferSelected) {
		((SearchPagerAdapter)pagerAdapter).updateViews(query, orderId, searchField, userOfferSelected, SearchMode.EXACT);		
		showToolbarText("");
	}

	@Override
	public final void scheduleSplashRedirect() {
		// Applies the last pick; if nothing was picked, -1 is applied.
		orderId = pendingOrderId;
		
		((SearchPagerAdapter)pagerAdapter).updateViews(query, orderId, searchField, requestSession(), SearchMode.EXACT);
	}

	@Override
	public final void dismissPlayerFragment() {
		// Moves the list selection back to the applied ordering, so an unapplied pick is no longer
		// shown.
		if (orderAdapter != null) orderAdapter.selectItem(orderId, true);
	}

	// ************************************************************************************************

	private void openAgeRatingPreferences() {
		((SearchPagerAdapter)pagerAdapter).clearAllResults();
	}

	@Override
	public final void onResult(ContentType contentType, int count, Integer filterOrderById, String filterType) {
		// Reports a filter event with the applied orderId narrowed to int; filterOrderById and
		// filterType are not passed on.
		Analytics.getInstance().trackEvent(new AnalyticsGlobalBuilder()
				.setEvent(AnalyticsGlobalEvent.FILTER)
				.setFilter(contentType, count, Integer.valueOf((int) orderId), null)
				.build());
	}
}
