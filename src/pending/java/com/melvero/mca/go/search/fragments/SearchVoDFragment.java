/*
 * Shows search results for VoD catalog items, built the same way as the L7D screen but with VoD
 * requests, VoDAdapter and the VOD tracking source. The base class calls the three request
 * factories, each of which sets the adapter filter and then builds a catalog, filtered or
 * filter-value request; loaded items go straight to showFilteredItems. SubscriptionLoader is
 * registered in onCreate and unregistered in onDestroy, so subscription updates are received for
 * the fragment's whole life, including while it is paused. Each update is copied into the field
 * and pushed into the adapter once the adapter exists.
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
import com.melvero.mca.go.common.ui.adapters.VoDAdapter;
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
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;

import java.util.ArrayList;
import java.util.List;

public class SearchVoDFragment extends SearchBaseFragment<VoDItem> implements UserRightsListener
{
    //=========================================================================================
    // Variaables
    //=========================================================================================
    
    private static final String TAG7 = "SearchVoDFragment";

    /** Lista de las suscripciones actuales del usuario. */
    private ArrayList<Subscription>				subscriptions;

    //=========================================================================================
    // Creation
    //=========================================================================================
    
    /**
     * Creamos una nueva instancia de l SearchVoDFragment, y la preparamos.
     * @return La nueva instancia de l SearchVoDFragment.
     */
    public static SearchVoDFragment newInstance(String query, String searchField, long orderById)
    {
    	SearchVoDFragment fragment = new SearchVoDFragment();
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
        // Registering in onCreate means callbacks can arrive before onCreateView has built the
        // adapter, which is why each callback checks adapter for null.
        SubscriptionLoader.register(getActivity(), this);
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Because registration happens in onCreate, the subscriptions field may already hold a
        // loaded list when the adapter is built.
        return inflateView(inflater, container,
                new VoDAdapter(getActivity(), subscriptions, AnalyticsEventType.BROWSE_SEARCH_DETAIL),
                R.string.search_error_text, R.string.search_error_link);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in onCreate, ending callbacks when the fragment is
        // destroyed.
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
        // Calling setSubscriptions on a null adapter would throw, so only the field is cleared
        // until the adapter exists.
        if (adapter != null)
        {
            ((VoDAdapter)adapter).setSubscriptions(null);
        }
    }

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
            // The copy is shallow: the list is the fragment's own, but the Subscription objects
            // are shared with the caller.
            this.subscriptions = new ArrayList<Subscription>(subscriptions);
        }
        else
        {
            // A null list stays null, matching the state after onSubscriptionsCleared.
            this.subscriptions = null;
        }
        
        // The adapter is handed the fragment's copy, so field and adapter share one list instance.
        if (adapter != null)
        {
            ((VoDAdapter)adapter).setSubscriptions(this.subscriptions);
        }
    }
    
    //=========================================================================================
    // Implementaión
    //=========================================================================================

    @Override
    public final TrackingSource getTrackingSource()
    {
    	// Search events from this screen are tracked under the VOD source.
    	return TrackingSource.VOD;
    }
    
    public final String getTitle(Context context)
    {
    	// The localized VoD heading is joined directly to the page label with no separator added
    	// here.
    	return context.getResources().getString(R.string.demand_title_vod) + getPageLabel();
    }

    @Override
    protected final void onItemsLoaded(List<?> items, boolean hasNextPage)
    {
        Activity activity = getActivity();
        
        // Results arriving after detaching are dropped, because the suggestions title needs the
        // activity as a Context.
        if(activity == null)
            return;

        // hasNextPage is passed through unchanged so the base class can decide whether more pages
        // follow.
        this.showFilteredItems((List<VoDItem>)items, getSuggestionsTitle(activity), hasNextPage);
    }
    @Override
	protected final ApiRequest createSearchRequest(UserSession session, String queryString, int page, String searchField, boolean firstTime)
    {
        // The adapter filter is set to null for a plain search, replacing any value left by a
        // previous filtered search.
        applyQuery(null);
        return CatalogRequest.createVoDRequest(session.token, queryString, getSearchFields(), searchField, firstTime, page);
    }
    
    @Override
	protected final ApiRequest createFilteredSearchRequest(UserSession session, String queryString, int page, String searchField, boolean firstTime, String filterValue, long orderById)
    {
        applyQuery(filterValue);
        // Same arguments as the plain catalog search plus the VoD filter type, filter value and
        // ordering id, with the page last.
        return ContentFilterSearch.createVoDRequest(session.token, queryString, getSearchFields(), searchField, firstTime, FilterType.PX_FILTER_VOD, filterValue, orderById, page);
    }
    
    @Override
	protected final ApiRequest createFilterRequest(UserSession session, String queryString, int page, String filterValue, long orderById)
    {
        applyQuery(filterValue);
        // This request takes no search fields, selected field or firstTime flag, only query,
        // filter value, ordering and page.
        return FilterValueSearch.createVoDRequest(session.token, queryString, filterValue, orderById, page);
    }

    //=========================================================================================
    // Utils
    //=========================================================================================
    
    private void applyQuery (String query)
    {
        VoDAdapter adapter = (VoDAdapter) this.adapter;

        // Before onCreateView there is no adapter, and the filter is then not stored anywhere.
        if (adapter != null)
        {
            adapter.setFilter(query);
        }
    }
}
