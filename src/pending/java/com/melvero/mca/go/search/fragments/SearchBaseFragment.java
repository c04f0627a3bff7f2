/*
 * Base for search result grids that runs a search in up to three modes and falls back from one
 * mode to the next when a search finds nothing. The query, order id, search field and status are
 * kept in the fragment arguments, so onStart and onReload repeat the latest search. executeSearch
 * rewrites those arguments, shows loading and asks GvpApi for a user session. runSearch stores the
 * parameters in fields and cancels earlier requests, then either queues a SearchTaskCallback on
 * TaskQueue for logged-in users or executes a plain search directly. Subclasses build the actual
 * requests and show the results, and runRecommendedSearch chooses between their ghost and typed
 * builders.
 */
package com.melvero.mca.go.search.fragments;

import android.content.Context;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.events.AnalyticsEventType;
import com.melvero.mca.go.analytics.events.TrackingSource;
import com.melvero.mca.go.analytics.tracking.AnalyticsTracker;
import com.melvero.mca.go.common.app.AppHelper;
import com.melvero.mca.go.common.fragments.GridBaseFragment;
import com.melvero.mca.go.search.SearchType;
import com.melvero.mca.go.tasks.TaskQueue;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.requests.ApiRequest;

import java.util.List;

public abstract class SearchBaseFragment<T extends Item> extends GridBaseFragment<T> {

	private static final String TAG3 = SearchBaseFragment.class.getSimpleName();
		
	/* Parámetros de la acción... */
	private String query;
	/**
	 * Parameters of the running search, set by runSearch and reused by onItemSelected and by the
	 * fallback in showNoContent.
	 */
	private String searchField;
	private long orderById;
	/**
	 * Current search mode, package-private so that runRecommendedSearch and subclasses in this
	 * package can read it.
	 */
	SearchType searchStatus;
	
	protected abstract ApiRequest createSearchRequest(UserSession userSession, String query, int pageNumber, String value, boolean fuzzy);
	protected abstract ApiRequest createGhostRequest(UserSession userSession, String searchTerms, int pageNumber, String value, long orderById);
	protected abstract ApiRequest createTypedRequest(UserSession userSession, String searchTerms, int pageNumber, String searchField, boolean fuzzy, String catalogType, long orderBy);
	protected abstract void updateContentView(List<?> genericItems, boolean hasNextPage);	
	public abstract TrackingSource notifyLoaded();
	
	@Override
	public void onStart() {
		super.onStart();
		
		performSearchFromArguments();
	}

	/**
	 * Needs the arguments to be set, as newInstance does. A missing status falls back to 0 and a
	 * missing field to KeyWords, and a null or empty query starts no search.
	 */
	private void performSearchFromArguments() {
		String newTerm = getArguments().getString("query");
		long newOrderBy = getArguments().getLong("orderById");
		int newStatus = getArguments().getInt("status", 0);
		String newField = getArguments().getString("searchField", "KeyWords");
		
		if(newTerm != null && !newTerm.equals(""))
			executeSearch(newTerm, newOrderBy, newField, SearchType.fromValue(newStatus), getActivity());
	}

	public final void executeSearch(final String newTerm, final long newOrderBy, final String newField, final SearchType newStatus, final Context context) {
		
		new StringBuilder("[executeSearchRequest]: query[").append(newTerm).append("] orderById[").append(newOrderBy)
				.append("] searchStatus[").append(newStatus.name()).append("]");
		
		// State is reset before the new arguments are written and loading is shown.
		this.resetState();
		
		// Actualizamos los argumentos...!
		getArguments().putString("query", newTerm);
		getArguments().putLong("orderById", newOrderBy);
		// Storing the status as well means a reload resumes at the current fallback mode rather
		// than starting again from the beginning.
		getArguments().putInt("status", newStatus.value);
		getArguments().putString("searchField", newField);
		
		// Update the UI to indicate search in progress
		this.showLoading();
		
		// Dispatch the request with a valid user session.
		sendSearchRequest(context, newTerm, newOrderBy, newField, newStatus);
	}	
	
	private void sendSearchRequest(Context context, final String newTerm, final long newOrderBy, final String newField, final SearchType newStatus) {
		GvpApi.withUserSession(context, new SearchRequestCallback(this, newTerm, newOrderBy, newField, newStatus));
	}
	
	/**
	 * Ejecuta la acción de búsqueda correspondiente...
	 */
	protected void runSearch(UserSession session, String query, long orderById, String searchField, SearchType searchStatus){
		
		// Cancelling first keeps responses to a previous search from reaching this one.
		this.cancelRequests();
		this.query = query;
		this.orderById = orderById;
		this.searchStatus = searchStatus;
		this.searchField = searchField;
		String orderBy = AppHelper.getInstance().getOrderBy(orderById);
		
		new StringBuilder("[executeSearchRequest]: term[").append(this.query).append("] orderById[").append(orderById)
				.append("] orderBy[").append(orderBy).append("] searchStatus[").append(searchStatus.name()).append("]");
		
		// Logged-in users go through TaskQueue. Anonymous users get a plain search, with offset as
		// the page number, the resolved orderBy as the value, and fuzzy set only in FUZZY mode.
		if( AppHelper.getInstance().isLoggedIn()) {

			// Encolamos la tarea que lanza la busqueda con el usuario
			TaskQueue.getInstance(getActivity())
				.submit(new SearchTaskCallback(this, session, query, orderBy, searchField, searchStatus));
			
		} else {
			executeRequest(createSearchRequest(session, query, offset, orderBy, (searchStatus == SearchType.FUZZY)));					
		}
		
	}

	@Override
	public final void clearAdapter() {
		// searchField is left as it is, so a later search reuses it.
		this.query = null;
		this.orderById = -1;
		this.searchStatus = SearchType.EXACT;
	}

	@Override
	public final void onItemSelected(UserSession session) {
		// Reruns the stored search with the given session; after clearAdapter the stored query is
		// null.
		runSearch(session, query, orderById, searchField, searchStatus);
	}	


	/*******************************************/
	/******* Métodos GridBaseFragment ******/
	/******************************************/

	
	@Override
	public final void onItemsLoaded(List<?> genericItems, boolean hasNextPage) {
		this.updateContentView(genericItems, hasNextPage);
	}

	@Override
	public final void showNoContent(){
		
		new StringBuilder("[showNoContents] mStatus[").append(searchStatus).append("]");

		// Fallback chain on an empty result. EXACT moves to GHOST when the user is logged in and
		// loaded and ucSearchGhost is on, and to FUZZY otherwise. GHOST moves to FUZZY, and FUZZY
		// resets to EXACT and shows the real empty view. A logged-in user with ghost search on
		// therefore gets at most three searches, and anyone else at most two.
		switch (searchStatus) {
		case EXACT:
			
			boolean ghostSearchEnabled = false;
			
			if(AppHelper.getInstance().isLoggedIn()) {
				
				if (AppHelper.getInstance().user != null) {
					
					KeyValues keyValues = AppConfig.getKeyValues();
					if(keyValues != null && keyValues.global != null && keyValues.global.recommStatus != null)
						ghostSearchEnabled = keyValues.global.recommStatus.ucSearchGhost;
				
				}
				
				if(ghostSearchEnabled)
					searchStatus = SearchType.GHOST;
				else
					searchStatus = SearchType.FUZZY;
			}else
				searchStatus = SearchType.FUZZY;

			executeSearch(query, orderById, searchField, searchStatus, getActivity());
			break;
		case GHOST:
			searchStatus = SearchType.FUZZY;
			executeSearch(query, orderById, searchField, searchStatus, getActivity());
			break;
		case FUZZY:
			searchStatus = SearchType.EXACT;
			super.showNoContent();
			break;
		// Any other status leaves the view unchanged.
		default:
			break;
		}		
	}

	/*******************************************/
	/******* Métodos del ciclo de vida ******/
	/*****************************************/
	
	@Override
	public final void onReload() {
		
		performSearchFromArguments();
	}

	/*******************************************/
	/******* Métodos auxiliares ******/
	/*******************************************/
	
	protected final String getSuggestionsTitle(Context context){
		return (searchStatus == SearchType.FUZZY) ? context.getString(R.string.search_suggestions_result) : null;
	}
	
	protected final String[] getSearchFields(){
		// A one-element array holding the current field, which is null until runSearch has run.
		return new String[]{searchField};
	}

	@Override
	public final void onColumnsChanged(int first, int last){
	    // Scrolls are tracked only while attached and with an adapter; the subclass's notifyLoaded
	    // supplies the source.
	    if (getActivity() == null || adapter == null)
	        return;
		
		AnalyticsTracker.track(getActivity(), AnalyticsEventType.BROWSE_SEARCH_SCROLL, first, adapter.getRangeLabel(first, last), notifyLoaded());
	}

	/**
	 * Lanza la busqueda ghost o la busqueda tipada con el id del usuario y la clave de configuracion correspondiente.
	 */
	static void runRecommendedSearch(SearchBaseFragment<?> fragment, UserSession session, String query, String value,
			SearchType searchStatus, User user) {
		// A null user sends -1 as the id, which goes in the last argument of either request.
		long userId = user != null ? user.id : -1L;
		ApiRequest request;
		// The branch follows the fragment's own status, while the fuzzy flag below uses the
		// searchStatus parameter.
		if (fragment.searchStatus == SearchType.GHOST) {
			int offset = fragment.offset;
			AppHelper appHelper = AppHelper.getInstance();
			String uxKey = "GHOST_SEARCH";
			// The ghost key starts as GHOST_SEARCH and is replaced by the configured
			// uxrSearchGhost only when a user is loaded and every level of the configuration is
			// present.
			if (appHelper.user != null) {
				KeyValues keyValues = AppConfig.getKeyValues();
				if (keyValues != null && keyValues.global != null && keyValues.global.recomm != null
						&& keyValues.global.recomm.uxrSearchGhost != null) {
					uxKey = keyValues.global.recomm.uxrSearchGhost;
				}
			}
			request = fragment.createGhostRequest(session, query, offset, uxKey, userId);
		} else {
			int offset = fragment.offset;
			boolean fuzzy = searchStatus == SearchType.FUZZY;
			AppHelper appHelper = AppHelper.getInstance();
			String uxKey = "SEARCH";
			// The typed key defaults to SEARCH under the same conditions, and value is passed on
			// as the search field.
			if (appHelper.user != null) {
				KeyValues keyValues = AppConfig.getKeyValues();
				if (keyValues != null && keyValues.global != null && keyValues.global.recomm != null
						&& keyValues.global.recomm.uxSearch != null) {
					uxKey = keyValues.global.recomm.uxSearch;
				}
			}
			request = fragment.createTypedRequest(session, query, offset, value, fuzzy, uxKey, userId);
		}
		fragment.executeRequest(request);
	}

}
