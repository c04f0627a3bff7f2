/*
 * Shows search results for live programme schedules on top of SearchBaseFragment. performSearch
 * lets the base class search only when the local channel database returns at least one channel;
 * otherwise it shows the empty state and resets the search type to FUZZY. The request factories
 * set the LiveAdapter filter and build live search requests, and onItemsLoaded keeps only
 * ItaasSchedule items, passes them through ScreenUtils.filterSchedules and then shows them, asks
 * for the next page or shows the empty state. While resumed, the fragment is registered with
 * NetworkManager as a PVRChangeListener and holds a minute tick receiver; onPause removes both.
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

import com.melvero.mca.go.analytics.types.AnalyticsEventType;
import com.melvero.mca.go.analytics.types.TrackingSource;
import com.melvero.mca.go.common.ui.adapters.LiveAdapter;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.search.SearchType;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.managers.NetworkManager;
import com.melvero.mca.gvpclient.managers.PVRChangeListener;
import com.melvero.mca.gvpclient.database.ChannelDatabase;
import com.melvero.mca.gvpclient.requests.filtered.FilterType;
import com.melvero.mca.gvpclient.requests.filtered.search.LiveFilterValueSearch;
import com.melvero.mca.gvpclient.requests.filtered.search.LiveFilteredSearchRequest;
import com.melvero.mca.gvpclient.requests.ApiRequest;
import com.melvero.mca.gvpclient.requests.standard.search.LiveSearchRequest;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.ArrayList;
import java.util.List;

public class SearchLiveFragment extends SearchBaseFragment<ItaasSchedule> implements PVRChangeListener
{
    //=========================================================================================
    // Variables
    //=========================================================================================
    
    private static final String TAG6 = "SearchLiveFragment";

    /** Receptor para avisar cada minuto. */
    private BroadcastReceiver timeTickReceiver = null;

    /** Identificador del listener registrado. */
    private int listenerId;
    
    //=========================================================================================
    // Constructors
    //=========================================================================================
    
    /**
     * Creamos una nueva instancia de l SearchLiveFragment, y la preparamos.
     * @return La nueva instancia de l SearchLiveFragment.
     */
    public static SearchLiveFragment newInstance(String query, String searchField, long orderById)
    {
    	// The three values are kept in the arguments Bundle under query, orderById and
    	// searchField, so they survive the system recreating the fragment.
    	SearchLiveFragment fragment = new SearchLiveFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Unlike the VoD and L7D screens, the live adapter takes no subscription list, only the
        // analytics event type and the LIVE tracking source.
        return inflateView(inflater, container,
                new LiveAdapter(getActivity(), AnalyticsEventType.BROWSE_SEARCH_DETAIL, TrackingSource.LIVE),
                R.string.search_error_text, R.string.search_error_link);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // listenerId is the id addListener returned in onResume; removing by that id undoes the
        // registration.
        NetworkManager.getInstance(getActivity()).removeListener(listenerId);

        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so the field is nulled to mark that it is gone and to let onResume
        // register a fresh one.
        if (timeTickReceiver != null)
        {
            getActivity().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }
    
    @Override
    public void onResume ()
    {
        super.onResume();
        
        // A new id is stored on every resume, replacing the one removed in the last onPause.
        listenerId = NetworkManager.getInstance(getActivity()).addListener(this);
        LiveAdapter adapter = (LiveAdapter) this.adapter;
        
        // ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered
        // in code, so it is registered here for the resumed period.
        if (timeTickReceiver == null)
        {
            timeTickReceiver = new LiveTimeTickReceiver(this, adapter);
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        
        // The adapter is told which rows are on screen once the fragment is visible again.
        adapter.updateVisibleRange(getFirstVisiblePosition(), getLastVisiblePosition());
    }

    //=========================================================================================
    // Implementaión
    //=========================================================================================

    @Override
    public final TrackingSource getTrackingSource()
    {
    	// Search events from this screen are tracked under the LIVE source.
    	return TrackingSource.LIVE;
    }
    
    public final String getTitle(Context context)
    {
    	// The localized live heading is joined directly to the page label with no separator added
    	// here.
    	return context.getResources().getString(R.string.demand_title_live) + getPageLabel();
    }
    
    @Override
    protected final void performSearch(UserSession session, String queryString, long orderById, String filterValue, SearchType searchType)
    {
        // Verificamos si tenemos en la database los datos para realizar la búsqueda
        // En el caso de que no existan, mostramos el estado vacío y no ejecutamos el request.
        final ChannelDatabase dbManager = new ChannelDatabase(getActivity(), (byte) 0);
        // Live results depend on channels stored in the local database, so the stored list is read
        // before any request is made.
        List<LiveChannel> channelList = dbManager.getChannels(false, true);
        
        // The base search runs only when the list is non-null and holds at least one channel; a
        // null or empty list goes to the empty state.
        if(channelList != null && (channelList == null || !channelList.isEmpty()))
        {
            super.performSearch(session, queryString, orderById, filterValue, searchType);
        }
        else
        {
        	// false makes showEmptyState reset searchType to FUZZY, unlike the empty-result cases
        	// in onItemsLoaded, which keep the current type.
        	showEmptyState(false);
        }
    }
    
    @Override
	protected final ApiRequest createFilterRequest(UserSession session, String queryString, int page, String filterValue, long orderById)
    {
        applyQuery(filterValue);
        // The filter-value request takes only token, query, filter value, ordering id and page,
        // with no search fields or firstTime flag.
        return LiveFilterValueSearch.create(session.token, queryString, filterValue, orderById, page);
    }

    @Override
	protected final ApiRequest createFilteredSearchRequest(UserSession session, String queryString, int page, String searchField, boolean firstTime, String filterValue, long orderById)
    {
        applyQuery(filterValue);
        // Live requests are built with constructors, and searchField comes before
        // getSearchFields() here, the reverse of the catalog factories on the other screens.
        return new LiveFilteredSearchRequest(session.token, queryString, searchField, getSearchFields(), firstTime, FilterType.PX_FILTER_LIVE, filterValue, orderById, page);
    }
    
    @Override
	protected final ApiRequest createSearchRequest(UserSession session, String queryString, int page, String searchField, boolean firstTime)
    {
        // The adapter filter is set to null for a plain search, replacing any value a previous
        // filtered search left on it.
        applyQuery(null);
        return new LiveSearchRequest(session.token, queryString, searchField, getSearchFields(), firstTime, page);
    }

    @Override
    protected final void onItemsLoaded(List<?> items, boolean needUpdate)
    {
        Activity activity = getActivity();
        
        // Results that arrive after detaching, when getActivity() returns null, are dropped
        // because filtering and the title both need the activity.
        if(activity == null)
            return;
        
        new StringBuilder("[updateContentView]: hasNextPage[").append(needUpdate).append("]");

        // If the type check fails, programsList stays empty, and the page is handled like a page
        // with no results.
        List<ItaasSchedule> programsList = new ArrayList<ItaasSchedule>();
        
        // Chequeo de tipos en runtime para blindar el cast.
        if (ScreenUtils.isListOf(items, ItaasSchedule.class))
        {
            programsList.addAll((List<ItaasSchedule>)items);
        }
        
        // An empty first page means the search found nothing, so the empty state is shown and the
        // search type is kept (true).
        if(programsList.isEmpty() && firstPage)
        {
            showEmptyState(true);
        }
        else
        {
            // The filtered result is checked for null and for empty below, so a page with items
            // can still leave nothing to show.
            List<ItaasSchedule> filteredProgramsList = ScreenUtils.filterSchedules(activity, programsList);

            if(filteredProgramsList != null && !filteredProgramsList.isEmpty())
            {
                new StringBuilder("[updateContentView]: showContents: ").append(getSuggestionsTitle(activity));

                // needUpdate is passed where the other screens pass hasNextPage.
                showFilteredItems(filteredProgramsList, getSuggestionsTitle(activity), needUpdate);
            }
            else if(needUpdate)
            {
                loadMore();
            }
            else if(adapter.getItemCount() == 0)
            {
                new StringBuilder("[updateContentView]: showNoContents...").append(searchType);

                showEmptyState(true);
            }
            else
            {
                // Rows from earlier pages stay on screen and the adapter is only told that loading
                // has finished.
                adapter.onLoadFinished();
            }
        }
    }
    
    //=========================================================================================
    // Utils
    //=========================================================================================

    private void showEmptyState(boolean keepSearchType)
    {
        // true leaves searchType unchanged; false switches it to FUZZY before the no-content view
        // is shown.
        if (!keepSearchType)
        {
            searchType = SearchType.FUZZY;  
        }
        super.showNoContent();
    }
    
    private void applyQuery(String query)
    {
        // Shared by the three request factories; without an adapter, before onCreateView, the
        // filter is not stored.
        LiveAdapter adapter = (LiveAdapter) this.adapter;

        if (adapter != null)
        {
            adapter.setFilter(query);
        }
    }
    
    //=========================================================================================
    // Interface PVRChangeListener
    //=========================================================================================

    @Override
    public final void onRecordingStateChanged(PVRRecordingStateType recordingState)
    {
        LiveAdapter adapter = (LiveAdapter) this.adapter;
        
        if (adapter != null)
        {
            // Any recording state change redraws every row; before the view exists there is no
            // adapter and nothing is done.
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public final void onRecordingsChanged() {
		LiveAdapter adapter = (LiveAdapter) this.adapter;

		if (adapter != null) {
			// A change to the recordings list also redraws every row, skipped while there is no
			// adapter.
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public final void onRecordingsUnavailable()
	{
		// Do nothing
	}
}
