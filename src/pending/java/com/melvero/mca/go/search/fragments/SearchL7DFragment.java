/*
 * Shows search results for L7D catalog items on top of SearchBaseFragment, which runs the search
 * and calls back into the three request factories and onItemsLoaded here. Each factory first sets
 * the L7DAdapter filter to the value its request will carry (null for a plain search), then builds
 * the matching request from the session token, query and page. Loaded items go to
 * showFilteredItems as they are, once an activity is attached. Between onResume and onPause the
 * fragment also listens to SubscriptionLoader and mirrors the user's subscription list into its
 * own field and into the adapter.
 */
package com.melvero.mca.go.search.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.types.AnalyticsEventType;
import com.melvero.mca.go.analytics.types.TrackingSource;
import com.melvero.mca.go.common.ui.adapters.L7DAdapter;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.managers.SubscriptionLoader;
import com.melvero.mca.gvpclient.managers.listeners.UserRightsListener;
import com.melvero.mca.gvpclient.requests.filtered.FilterType;
import com.melvero.mca.gvpclient.requests.filtered.search.ContentFilterSearch;
import com.melvero.mca.gvpclient.requests.filtered.search.FilterValueSearch;
import com.melvero.mca.gvpclient.requests.ApiRequest;
import com.melvero.mca.gvpclient.requests.standard.search.CatalogRequest;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;

import java.util.ArrayList;
import java.util.List;

public class SearchL7DFragment extends SearchBaseFragment<L7DItem> implements UserRightsListener
{
    //=========================================================================================
    // Variaables
    //=========================================================================================
    
    private static final String TAG5 = "SearchL7DFragment";

    /** Lista de las suscripciones actuales del usuario. */
    private ArrayList<Subscription>				subscriptions;

    //=========================================================================================
    // Creation
    //=========================================================================================
    
    /**
     * Creamos una nueva instancia de l SearchL7DFragment, y la preparamos.
     * @return La nueva instancia de l SearchL7DFragment.
     */
    public static SearchL7DFragment newInstance(String query, String searchField, long orderById)
    {
    	// The three values are kept in the fragment's arguments Bundle under the keys query,
    	// orderById and searchField, so they survive the system recreating the fragment.
    	SearchL7DFragment fragment = new SearchL7DFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putLong("orderById", orderById);
        args.putString("searchField", searchField);
        fragment.setArguments(args);
        return fragment;
    }
    
    //=========================================================================================
    // Lifecycle management
    //=========================================================================================
    
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered while resumed and unregistered in onPause. A subscription callback can still
        // arrive while the adapter is null.
        SubscriptionLoader.register(getActivity(), this);
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The adapter starts with whatever the subscriptions field holds at this moment, which is
        // null until onSubscriptionsLoaded has run; later lists reach it through setSubscriptions.
        return inflateView(inflater, container,
                new L7DAdapter(getActivity(), subscriptions, AnalyticsEventType.BROWSE_SEARCH_DETAIL),
                R.string.search_error_text, R.string.search_error_link);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the register call in onResume, so no subscription callbacks reach this
        // fragment while it is paused.
        SubscriptionLoader.unregister(this);
    }
    
    //=========================================================================================
    // Interface UserRightsListener
    //=========================================================================================
    
    @Override
    public final void onSubscriptionsCleared()
    {
    	// The field and the adapter's list are both cleared.
    	subscriptions = null;
    	// Calling setSubscriptions on a null adapter would throw a NullPointerException, so the
    	// adapter is only updated once it exists.
    	if (adapter != null)
    	{
    	    ((L7DAdapter)adapter).setSubscriptions(null);
    	}
    }

    /**
     * This screen uses only subscriptions; user rights are received and ignored.
     */
    @Override
    public final void onUserRightsLoaded(List<UserRight> rights)
    {
        // Nothing to do
    }
    
    @Override
    public final void onSubscriptionsLoaded(List<Subscription> subscriptions)
    {
        // Copy the passed list
        if (subscriptions != null)
        {
        	// The copy is shallow: the list object is the fragment's own, but the Subscription
        	// objects are shared with the caller.
        	this.subscriptions = new ArrayList<Subscription>(subscriptions);
        }
        else
        {
        	// A null list stays null instead of becoming empty, so the adapter sees the same value
        	// as after onSubscriptionsCleared.
        	this.subscriptions = null;
        }
        
        // The adapter is handed the fragment's copy, so field and adapter share one list instance.
        if (adapter != null)
        {
            ((L7DAdapter)adapter).setSubscriptions(this.subscriptions);
        }
    }
    
    //=========================================================================================
    // Implementaión
    //=========================================================================================

    @Override
    public final TrackingSource getTrackingSource()
    {
    	// Search events from this screen are tracked under the L7D source.
    	return TrackingSource.L7D;
    }
    
    public final String getTitle(Context context)
    {
    	// The localized L7D heading is joined directly to getPageLabel() with no separator added
    	// here, so any spacing has to come from the label.
    	return context.getResources().getString(R.string.demand_title_l7d) + getPageLabel();
    }

    @Override
    protected final void onItemsLoaded(List<?> items, boolean hasNextPage)
    {
        // Results can arrive after the fragment is detached, when getActivity() returns null; they
        // are dropped then, because the suggestions title needs the activity as a Context.
        Activity activity = getActivity();
        
        if(activity == null)
            return;

        // hasNextPage is passed through unchanged so the base class can decide whether more pages
        // follow.
        this.showFilteredItems((List<L7DItem>)items, getSuggestionsTitle(activity), hasNextPage);
    }
    @Override
	protected final ApiRequest createSearchRequest(UserSession session, String queryString, int page, String searchField, boolean firstTime)
    {
        // The adapter filter is set to null for a plain search, replacing any value a previous
        // filtered search left on it.
        applyQuery(null);
        // The request carries the token, the query, the base class's search fields, the selected
        // field, the firstTime flag and the page number.
        return CatalogRequest.createL7DRequest(session.token, queryString, getSearchFields(), searchField, firstTime, page);
    }
    
    @Override
	protected final ApiRequest createFilteredSearchRequest(UserSession session, String queryString, int page, String searchField, boolean firstTime, String filterValue, long orderById)
    {
        // The adapter gets the same filterValue that goes into the request, keeping displayed
        // results and request in step.
        applyQuery(filterValue);
        // Same arguments as the plain search plus the L7D filter type, the filter value and the
        // ordering id, with the page last.
        return ContentFilterSearch.createL7DRequest(session.token, queryString, getSearchFields(), searchField, firstTime, FilterType.PX_FILTER_L7D, filterValue, orderById, page);
    }
    
    @Override
	protected final ApiRequest createFilterRequest(UserSession session, String queryString, int page, String filterValue, long orderById)
    {
        applyQuery(filterValue);
        // Unlike the filtered search, this request takes no search fields, selected field or
        // firstTime flag.
        return FilterValueSearch.createL7DRequest(session.token, queryString, filterValue, orderById, page);
    }

    //=========================================================================================
    // Utils
    //=========================================================================================
    
    private void applyQuery (String query)
    {
        // Shared by the three request factories so each one updates the adapter filter the same
        // way before building its request.
        L7DAdapter adapter = (L7DAdapter) this.adapter;

        // Before onCreateView there is no adapter, and the filter is then not stored anywhere.
        if (adapter != null)
        {
            adapter.setFilter(query);
        }
    }
}
