/*
 * Search results fragment that lists catalog items of every type in an AllItemsAdapter and
 * supplies the three request builders that SearchBaseFragment calls for plain, typed and ghost
 * searches. Results arrive through updateContentView, which filters them and then shows them, asks
 * for the next page, or hands an empty result to showNoContent so the base class can try the next
 * search mode. Subscriptions are kept in a private copy and pushed to the adapter whenever they
 * change. onResume registers with SubscriptionLoader, NetworkManager and the minute-tick
 * broadcast, and onPause undoes all three, so the two must stay paired.
 */
package com.melvero.mca.go.search.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.events.AnalyticsEventType;
import com.melvero.mca.go.analytics.events.TrackingSource;
import com.melvero.mca.go.common.adapters.catalog.AllItemsAdapter;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.managers.NetworkManager;
import com.melvero.mca.gvpclient.managers.PVRChangeListener;
import com.melvero.mca.gvpclient.managers.SubscriptionLoader;
import com.melvero.mca.gvpclient.managers.rights.UserRightsListener;
import com.melvero.mca.gvpclient.requests.ApiRequest;
import com.melvero.mca.gvpclient.requests.catalog.search.SearchRequestFactory;
import com.melvero.mca.gvpclient.requests.recommendations.search.GhostSearchFactory;
import com.melvero.mca.gvpclient.requests.recommendations.search.SubscriptionSearchFactory;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.ArrayList;
import java.util.List;

public class SearchAllFragment extends SearchBaseFragment<ItaasGenericCatalogItem> implements PVRChangeListener, UserRightsListener
{
	private static final String TAG4 = SearchAllFragment.class.getSimpleName(); 
	
	/** El id del listener registrado en el NetworkManager */
	private int requestId;
	
	/** Listener para actualizar el tiempo restante en los listados... */
	private BroadcastReceiver timeTickReceiver;
	
	/* Las suscripciones */
	private ArrayList<Subscription> subscriptions;	

	
	/**
	 * These keys match the ones SearchBaseFragment reads on start. Status is not set, so the first
	 * search reads the default status of 0.
	 */
	public static SearchAllFragment newInstance(String query, String searchField, long orderById) {
		// Crea un nuevo fragmento con los parametros de busqueda como argumentos
		SearchAllFragment fragment = new SearchAllFragment();
		
		Bundle args = new Bundle();
		args.putString("query", query);
		args.putLong("orderById", orderById);
		args.putString("searchField", searchField);		
		fragment.setArguments(args);
		
		return fragment;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Creamos el adaptador 
		AllItemsAdapter adapter = new AllItemsAdapter(getActivity(), subscriptions, AnalyticsEventType.BROWSE_SEARCH_DETAIL);
		// Inflamos cuerpo del fragmento
		return inflateView(inflater, container, adapter, R.string.search_error_text, R.string.search_error_link);
	}		

	@Override
	public void onPause() {
		// requestId is the id that addListener returned in the latest onResume.
		super.onPause();
		
		// Quitamos el listener de suscripciones del loader
		SubscriptionLoader.unregister(this);
		
		// Nos quitamos de la lista de listeners
		NetworkManager.getInstance(getActivity()).removeListener(requestId);
		// Para el reloj...
		if (timeTickReceiver != null) {				
			getActivity().unregisterReceiver(timeTickReceiver);
			// Clearing the field lets the next onResume create and register a fresh receiver.
			timeTickReceiver = null;
		}
	}	
	
    public static String getTitle(Context context) {
		return context.getResources().getString(R.string.demand_title_all);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Suscribimos el listener de las suscripciones al loader
		SubscriptionLoader.register(getActivity(), this);
		
		// Nos suscribimos a la lista de listeners
		requestId = NetworkManager.getInstance(getActivity()).addListener(this);

        // The cast requires the base-class adapter to be an AllItemsAdapter, and a null adapter
        // would fail at updateVisibleRange.
        AllItemsAdapter adapter = (AllItemsAdapter)this.adapter;
		
		// LLamada para actualizar el tiempo restante...
		if (timeTickReceiver == null) {				
			timeTickReceiver = new TimeTickReceiver(this, adapter);
			// ACTION_TIME_TICK is sent once a minute and is only delivered to receivers registered
			// in code, as this one is.
			getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}		
		
		// Actualizamos el rango visible del adaptador
		adapter.updateVisibleRange(getFirstVisiblePosition(), getLastVisiblePosition());

	}	
	
	/***********************************/
	/******* Métodos de acciones *******/
	/***********************************/
	
	@Override
	protected final void updateContentView(List<?> genericItems, boolean hasNextPage) {
		
		// Results that arrive after the fragment has been detached are dropped.
		final Activity activity = getActivity();
		if (activity == null)
			return;
		
		new StringBuilder("[updateContentView]: hasNextPage[").append(hasNextPage).append("]");
		
		// Works on a copy, so the caller's list is not touched.
		final List<?> items = new ArrayList<Object>(genericItems);
		
		// An empty first page starts the fallback in showNoContent, which may run a further search
		// in another mode rather than show the empty view.
		if (items.isEmpty() && firstPage){
			
			super.showNoContent();
			
		} else {
			
			new StringBuilder("[updateContentView]: filter list with size: [").append(items.size()).append("]...!");
			// When every item on a page is filtered out, the next page is requested if there is
			// one; otherwise the empty view appears only if nothing was loaded before. For
			// example, page 2 with 10 items all filtered out, no next page and 40 items already in
			// the adapter ends in showCurrentItems.
			List<ItaasGenericCatalogItem> filteredItems = ScreenUtils.filterItems(activity, items);			
			if( filteredItems != null && ! filteredItems.isEmpty() ){					
				
				new StringBuilder("[updateContentView]: showContents: ").append(getSuggestionsTitle(activity));				
				// Only fuzzy results carry the suggestions title; other modes pass null.
				showFilteredItems(filteredItems, getSuggestionsTitle(activity), hasNextPage);
				
			}  else if (hasNextPage) {
				
				loadMore();
				
			} else if (adapter.getItemCount() == 0){
				new StringBuilder("[updateContentView]: showNoContents...").append(searchStatus);
				super.showNoContent();
			} else {
				adapter.showCurrentItems();
			}
		}
		
	}
	
	/**
	 * Crea el request al API para la búsqueda
	 * 
	 * @param userSession
	 *            - La sesión utilizada para obtener el token
	 * @return <i>ApiRequest</i> - El request
	 */
	@Override
	protected final ApiRequest createSearchRequest(UserSession userSession, String query, int pageNumber, String value, boolean fuzzy) {
		// Plain searches clear the adapter title and request pages of 100 results for the single
		// current search field.
		setAdapterTitle(null);
		return SearchRequestFactory.createSearch(userSession.token, query, getSearchFields(), value, fuzzy, pageNumber, 100);
	}
	
	@Override
	protected final ApiRequest createTypedRequest(UserSession userSession, String searchTerms, int pageNumber, String searchField, boolean fuzzy, String catalogType, long orderById) {
		// The title becomes catalogType, which runRecommendedSearch fills with the configured
		// search key.
		setAdapterTitle(catalogType);
		return SubscriptionSearchFactory.createSubscriptionSearch(userSession.token, searchTerms, getSearchFields(), searchField, fuzzy, catalogType, orderById, pageNumber);
	}
	
	@Override
	protected final ApiRequest createGhostRequest(UserSession userSession, String searchTerms, int pageNumber, String value, long orderById) {
		// The title becomes value, which runRecommendedSearch fills with the ghost search key.
		setAdapterTitle(value);
		return GhostSearchFactory.createGhostSearch(userSession.token, searchTerms, value, orderById, pageNumber);
	}

	/**
	 * A null adapter is skipped, so the title only reaches an adapter that already exists.
	 */
	private void setAdapterTitle(String title){
		AllItemsAdapter mAdapter = (AllItemsAdapter)adapter;
		if(mAdapter != null)
			mAdapter.setSearchTitle(title);
	}
	
	/****************************************/
	/******* Métodos PVRChangeListener ******/
	/****************************************/	
	
	@Override
	public final void refreshContent() {
        // Both PVR callbacks only redraw the rows; the item list itself is not reloaded.
        AllItemsAdapter adapter = (AllItemsAdapter)this.adapter;
		if (adapter != null)
			adapter.notifyDataSetChanged();		
	}	

	@Override
	public final void onRecordingStateChanged(PVRRecordingStateType recordingType) {
        AllItemsAdapter adapter = (AllItemsAdapter)this.adapter;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}	
	 
	
	/*********************************************/
	/******* Métodos UserRightsListener *******/
	/*******************************************/	
	
	@Override
	public final void onUserRightsLoaded(List<UserRight> userRights) {
	}

	/**
	 * Neither user-rights callback does anything in this fragment.
	 */
	@Override
	public final void onUserRightsRefreshed() {		
	}	

	@Override
	public final void setSubscriptions(List<Subscription> subscriptions) {

		// Copies the list so later changes by the caller do not reach the adapter; null clears it.
		if(subscriptions != null)
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		else
			this.subscriptions = null;
		
        AllItemsAdapter adapter = (AllItemsAdapter)this.adapter;
		if (adapter != null)
			adapter.setSubscriptions(this.subscriptions);		
	}
	
	@Override
	public final void clearSubscriptions() {
		// The field and the adapter's list are both cleared.
		subscriptions = null;		
        AllItemsAdapter adapter = (AllItemsAdapter)this.adapter;
		if (adapter != null)
			adapter.setSubscriptions(null);
	}	
	
	/*******************************************/
	/******* Métodos SearchBaseFragment *******/
	/******************************************/

	@Override
	public final TrackingSource notifyLoaded(){
		// Marks this fragment's scroll analytics in onColumnsChanged as coming from the all-items
		// search.
		return TrackingSource.ALL;
	}	


}
