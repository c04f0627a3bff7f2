/*
 * Specializes the base search for live schedule items. It searches only when the local EPG
 * database holds channels and builds live schedule requests. Each page is filtered through
 * DeviceUtils.filterSchedules against server time before the results are shown in a
 * LiveCoverAdapter. While resumed, it follows PvrRecordingManager to redraw the adapter when
 * recordings change and the system minute tick to refresh visible times; both are released in
 * onPause.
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

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.adapter.cover.LiveCoverAdapter;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.search.SearchMode;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.recsearch.LiveScheduleSearchRequest;
import com.melvero.mca.gvpclient.request.recsearch.ScheduleSearchRequest;

import java.util.ArrayList;
import com.melvero.mca.gvpclient.GvpConfiguration;
import java.util.List;

/**
 * Fragmento mostrado cuando se realiza una búsqueda en los contenidos Live
 */

public class SearchLiveFragment extends BaseSearchFragment<ItaasSchedule>
implements PvrRecordingManager.RecordingCallback {
	
	private static final String TAG = SearchLiveFragment.class.getSimpleName();

	//Receiver de la hora del sistema
	private BroadcastReceiver timeTickReceiver;
	
	/**
	 * Id returned by registerCallback in onResume and handed back to unregisterCallback in
	 * onPause.
	 */
	private int listenerId;

    /**
     * Stores the search under the keys the base class reads. No "status" is stored, so the first
     * search runs with mode code 0.
     */
    public static SearchLiveFragment newInstance(final String query, final String filterSearch, final long orderById, final boolean userOfferSelected) {

        final SearchLiveFragment fragment = new SearchLiveFragment();

        final Bundle args = new Bundle();
        args.putString("query", query);
        args.putLong("orderById", orderById);
        args.putString("searchField", filterSearch);
        args.putBoolean("userOfferselected", userOfferSelected);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Breadcrumb trackingConfig = buildTrackingConfig();
		trackingConfig.contentType = ContentType.LIVE;
		trackingConfig.eventType = PlayerEventType.BROWSE_SEARCH_DETAIL;

		return createGridView(inflater, container, new LiveCoverAdapter(getActivity(), trackingConfig), R.string.search_error_text, R.string.search_error_link);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregisters with the id from the last onResume. The receiver is set to null so the next
		// onResume creates and registers a fresh one. getActivity() must not be null here.
		PvrRecordingManager.getInstance(getActivity()).unregisterCallback(listenerId);
		if (timeTickReceiver != null) {
			getActivity().unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		listenerId = PvrRecordingManager.getInstance(getActivity()).registerCallback(this);
	    // Cast without a null check, so onResume expects onCreateView to have created the adapter
	    // already.
	    final LiveCoverAdapter adapter = (LiveCoverAdapter) this.adapter;
		// Configurar receiver que gestiona el ticker de minutos
		if ( timeTickReceiver == null ) {
			timeTickReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					// ACTION_TIME_TICK arrives once a minute, so the time shown for visible rows
					// is refreshed each minute.
					adapter.updateVisibleTimeTicks(getFirstVisiblePosition(), getLastVisiblePosition());
				}
			};
			
			getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
		
		// Refreshes at once so times are current after a pause instead of waiting for the next
		// tick.
		adapter.updateVisibleTimeTicks(getFirstVisiblePosition(), getLastVisiblePosition());
	}

	@Override
	protected final void runSearch(final GvpSession gvpSession, final String query, final long orderById, final String searchField, final boolean userOfferSelected, final SearchMode searchMode) {
		// Does nothing while detached or finishing. Otherwise it reads the channel list from the
		// EPG database on this thread, passing the channel-map filter setting, and searches only
		// when at least one channel is found.
		if (getActivity() != null && !getActivity().isFinishing()) {
			EpgDatabase epgDatabase = new EpgDatabase(getActivity());
			final List<LiveChannel> liveChannels = epgDatabase.queryChannelStruct(false, GvpConfigManager.INSTANCE.isChannelMapsFilterEnabled());
			if (liveChannels != null && !liveChannels.isEmpty()) {
				super.runSearch(gvpSession, query, orderById, searchField, userOfferSelected, searchMode);
			}
			else {
				// With no channels, no request is sent: the mode becomes FUZZY and the no-content
				// view is shown.
				showEmptyState(false);
			}
		}
	}

	@NonNull
	@Override
	protected final GvpRequest createGhostSearchRequest(final GvpSession gvpSession, final String term, final int offset, final String uxSearch, final long userId, final String commercialOffer, final String subscriptionsFilter) {
		setSectionTitle(uxSearch);
		return LiveScheduleSearchRequest.createLiveSchedule(gvpSession.gvpConfiguration, term, uxSearch, userId, commercialOffer, subscriptionsFilter, offset);
	}


	@NonNull
	@Override
	protected final GvpRequest createUserSearchRequest(final GvpSession gvpSession, final String term, final int offset, final int pageSize, final String orderBy, final boolean fuzzy, final String uxSearch, final long userId, final String commercialOffer, final String subscriptionsFilter) {
		setSectionTitle(uxSearch);
		return new ScheduleSearchRequest(gvpSession.gvpConfiguration, term, orderBy, getSearchFields(), fuzzy, PxFilter.PX_FILTER_LIVE, uxSearch, userId, commercialOffer, subscriptionsFilter, offset, pageSize);
	}

	@NonNull
	@Override
	protected final GvpRequest createSearchRequest(final GvpSession gvpSession, final String term, final int offset, final int pageSize, final String orderBy, final boolean fuzzy, final String commercialOffer, final String subscriptionsFilter) {
		setSectionTitle(null);
		// Fully qualified because the imported LiveScheduleSearchRequest from the recsearch
		// package is a different class with the same simple name.
		return new com.melvero.mca.gvpclient.request.search.LiveScheduleSearchRequest(gvpSession.gvpConfiguration, term, orderBy, getSearchFields(), fuzzy, commercialOffer, subscriptionsFilter, offset, pageSize);
	}

	@Override
	protected final void showResults(final int position, final List<?> items, final boolean canLoadMore) {

		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		final ArrayList<Object> gvpItemsObjectList = new ArrayList<>();
		// Items are copied only when DeviceUtils.isListOfType accepts them as ItaasSchedule; any
		// other list counts as an empty page.
		if (DeviceUtils.isListOfType(items, ItaasSchedule.class)) {
			gvpItemsObjectList.addAll(items);
		}

		// An empty first page goes straight to the empty state. An empty later page falls into the
		// branch below, where filtering yields nothing.
		if (gvpItemsObjectList.isEmpty() && firstPage) {
			showEmptyState(true);
		} else {
			// Mostrar datos en el Adapter
			final List<ItaasSchedule> schedules = DeviceUtils.filterSchedules(activity, (List<ItaasSchedule>) (List<?>) gvpItemsObjectList, GvpConfiguration.getServerTimeSeconds());
			if (schedules != null && !schedules.isEmpty()) {
				showItemsWithTitle(schedules, getSuggestionsHeader(activity), canLoadMore);
			} else if (canLoadMore) {
				// Every schedule on this page was filtered out but more pages exist, so the next
				// one is requested at once instead of showing nothing.
				loadNextPage();
			} else if (adapter.getItemCount() == 0) {
				// Nothing has been shown so far and no more pages remain, so the empty state is
				// shown.
				showEmptyState(true);
			} else {
				// La página obtenida no tiene nada que mostrar y no hay siguientes; ocultar indicador de progreso
				adapter.hideLoadingView();
			}
		}
	}

	private void setSectionTitle(final String uxSource) {
		final LiveCoverAdapter adapter = (LiveCoverAdapter) this.adapter;
		if (adapter != null) {
			adapter.setTrackingSource(uxSource);
		}
	}

	private void showEmptyState(final boolean channelsAvailable) {
		// Only runSearch passes false, when no channels exist, and that case also sets the mode to
		// FUZZY. Calls from showResults pass true and leave the mode unchanged.
		if (!channelsAvailable) {
			searchStatus = SearchMode.FUZZY;
		}
		showNoContent();
	}
	
	@Override
	public final String buildTitle(final boolean withResultCount) {
		if (getActivity() != null) {
            // Nombre de la sección por defecto
            String title = getActivity().getResources().getString(R.string.demand_title_live);
            // Añadir cantidad de resultados
            if (withResultCount) {
                title += getResultCountSuffix();
            }
            return title;
        }
        return "";
	}	

	
	//**************************************************************************
	//Interfaz RecordingCallback
	//**************************************************************************	
	@Override
	public final void onRecentlyUpdated() {
		final LiveCoverAdapter adapter = (LiveCoverAdapter) this.adapter;
		if (adapter != null) {
			// Redraws the whole adapter when recordings change; the null check covers callbacks
			// that arrive before onCreateView.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onFetchFailed() {}	
	
    @Override
    public final void onStateChanged(PVRRecordingStateType status) {
		final LiveCoverAdapter adapter = (LiveCoverAdapter) this.adapter;
		if (adapter != null) {
			// Redraws every row whatever the new state is, so recording indicators stay current.
			adapter.notifyDataSetChanged();
		}
    }

	@Override
	public final ContentType getSearchType() {
		// The content type is used by the base class for the result report, scroll analytics and
		// the breadcrumb.
		return ContentType.LIVE;
	}
}
