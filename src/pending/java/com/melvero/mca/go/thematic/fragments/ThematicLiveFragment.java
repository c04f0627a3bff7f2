/*
 * Shows the live tab of a thematic area, with live schedules in a LiveItemsAdapter and this
 * fragment as schedule click listener. loadPage passes the host activity's list filter to
 * loadItems, the builders create live search or browse requests, and onItemsLoaded filters each
 * page with ScreenUtils.filterSchedules before showing it. Between onResume and onPause the
 * fragment holds a NetworkManager listener and an ACTION_TIME_TICK receiver, and onPause releases
 * both. A schedule click stores the schedule's channel as a recent channel and sends analytics.
 */
package com.melvero.mca.go.thematic.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracker.AnalyticsTracker;
import com.melvero.mca.go.analytics.model.AnalyticsEventType;
import com.melvero.mca.go.analytics.model.TrackingSource;
import com.melvero.mca.go.channels.ChannelManager;
import com.melvero.mca.go.common.adapters.catalog.LiveItemsAdapter;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.layouts.listeners.OnScheduleClickListener;
import com.melvero.mca.go.reporting.events.ItemClickReporter;
import com.melvero.mca.go.thematic.activities.ThematicBaseTabActivity;
import com.melvero.mca.go.thematic.activities.ThematicMerge;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.managers.NetworkManager;
import com.melvero.mca.gvpclient.managers.PVRChangeListener;
import com.melvero.mca.gvpclient.database.ChannelDatabase;
import com.melvero.mca.gvpclient.requests.ApiRequest;
import com.melvero.mca.gvpclient.requests.browse.catalog.LiveBrowseRequest;
import com.melvero.mca.gvpclient.requests.search.SearchFilter;
import com.melvero.mca.gvpclient.requests.search.SearchMode;
import com.melvero.mca.gvpclient.requests.search.catalog.LiveSearchRequest;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.ArrayList;
import java.util.List;

public class ThematicLiveFragment extends ThematicBaseFragment<ItaasSchedule>
implements OnScheduleClickListener, PVRChangeListener {

	@SuppressWarnings("unused")
	private final static String TAG = ThematicLiveFragment.class.getSimpleName();
	
	/**
	 * Token from NetworkManager.addListener in onResume, handed back to removeListener in onPause.
	 */
	private int timerToken;
	
	/**
	 * Non-null only while registered, which stops onResume from registering a second receiver.
	 */
	private BroadcastReceiver timeTickReceiver;
	
	public static ThematicLiveFragment newInstance() {
		return new ThematicLiveFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Unlike the catalog tabs, this adapter is given no subscriptions.
		return buildView(inflater, container, new LiveItemsAdapter(getActivity(), this), R.string.library_error, R.string.library_error_link);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes the listener added by the last onResume, using its saved token.
		NetworkManager.getInstance(getActivity()).removeListener(timerToken);
		
		if (timeTickReceiver != null) {
			
			// Unregistering and then nulling lets the next onResume register a new receiver;
			// ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in
			// code.
			getActivity().unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		timerToken = NetworkManager.getInstance(getActivity()).addListener(this);
		
		// The cast assumes the adapter field holds the LiveItemsAdapter built in onCreateView.
		LiveItemsAdapter adapter = (LiveItemsAdapter) this.adapter;
		
		if (timeTickReceiver == null) {
			
			timeTickReceiver = new LiveTimeTickReceiver(this, adapter);
			getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
		
		// The range is re-applied from getRangeStart and getRangeEnd on every resume.
		adapter.setRange(getRangeStart(), getRangeEnd());
	}

	public static String getTitle(Context context) {
		
		return context.getResources().getString(R.string.demand_title_live);
	}

	@Override
	protected final void loadPage(UserSession session, long itemsCount) {

		ThematicBaseTabActivity activity = (ThematicBaseTabActivity) getActivity();
		
		// getActivity is null when the fragment is detached, and then no page is requested.
		if (activity == null) return;

		loadItems(session, itemsCount, activity.getListFilter());
	}

	/**
	 * An empty page while hasMorePages is true shows the empty state. Otherwise the page goes
	 * through filterSchedules, and a non-empty result is shown. If nothing survives the filter, a
	 * refresh shows the error state, no rows shows the empty state, and existing rows are kept
	 * while load-more stops. Example: a refresh whose 10 schedules are all filtered out shows the
	 * error state.
	 */
	@Override
	protected final void onItemsLoaded(List<?> data, boolean refresh) {
		
		if (getActivity() == null) return;
		
		// An untyped copy of the page is what the filter receives.
		ArrayList cachedItems = new ArrayList<Object>(data);
		
		if (cachedItems.isEmpty() && this.hasMorePages) {

			showEmpty();
		
		} else {

			List<ItaasSchedule> items = (List<ItaasSchedule>) ScreenUtils.filterSchedules(getActivity().getApplicationContext(), cachedItems, AppConfig.getInstance());
			
			if (items != null && !items.isEmpty()) {
				showItems(items, refresh);
			} else {

				if (refresh) {
					
					showError();
					
				} else {
					
					if (adapter.getItemCount() == 0) {
						
						showEmpty();
						
					} else {
					
						adapter.stopLoadingMore();	
					}
				}
			}
		}
	}

	@Override
	protected final ApiRequest createSearchRequest(UserSession session, long areaId, String type, String subtype, long offset) {
		
		// Live search in SearchMode.REC_SEARCH, limited by SearchFilter.PX_FILTER_LIVE, built with
		// a constructor and without the trailing count the catalog tabs pass.
		return new LiveSearchRequest(session.credentials, SearchMode.REC_SEARCH, areaId, type, offset, subtype, SearchFilter.PX_FILTER_LIVE, this.countryCode);
	}

	@Override
	protected final ApiRequest createBrowseRequest(UserSession session, long areaId, String subtype) {
	
		// Browse request from area, subtype and countryCode, with no offset.
		return new LiveBrowseRequest(session.credentials, areaId, subtype, this.countryCode);
	}

	/**
	 * Redraws every row; the null check covers calls made before onCreateView has built the
	 * adapter.
	 */
	@Override
	public final void refreshList() {
		
		LiveItemsAdapter adapter = (LiveItemsAdapter) this.adapter;
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Any recording-state change redraws every row; the state value is not passed to the adapter.
	 */
	@Override
	public final void onRecordingStateChanged(PVRRecordingStateType state) {
		
		LiveItemsAdapter adapter = (LiveItemsAdapter) this.adapter;
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Ignored while detached. For a non-null schedule, it stores the channel as recent and then
	 * sends a catch-up or thematic detail event with source LIVE, depending on the current
	 * channel. A null schedule is neither tracked nor reported.
	 */
	@Override
	public final void onScheduleClick(LiveSchedule schedule, int position, TrackingSource section) {

		if (getActivity() == null) return;
		
		if (schedule != null) {

			ThematicMerge activity = (ThematicMerge) getActivity();
			ItaasChannel channel = activity.getChannel();
			ItaasChannel rootChannel = ChannelManager.getInstance(getActivity()).findChannel(activity.getRootChannelId());
			
			// A new ChannelDatabase is opened on each click to store schedule.channelId as a
			// recent channel.
			ChannelDatabase cdb = new ChannelDatabase(getActivity(), (byte) 0);
			cdb.saveRecentChannel(schedule.channelId);
	
			if (ChannelManager.getInstance(getActivity()).isCatchupChannel(channel) || ChannelManager.getInstance(getActivity()).isCatchupGroup(channel)) {
				AnalyticsTracker.trackCatchupDetail(getActivity(), channel, rootChannel,  schedule, 
						AnalyticsEventType.BROWSE_CATCHUPCHANNEL_DETAIL, TrackingSource.LIVE, position);
			} else {
				AnalyticsTracker.trackThematicDetail(getActivity(), channel, rootChannel, schedule, 
						AnalyticsEventType.BROWSE_THEMATICAREA_DETAIL, TrackingSource.LIVE, position);
			}
		}
		
		// Reported with event type UNKNOWN and position -1, whatever the real position.
		if (schedule != null) ItemClickReporter.report(schedule, schedule.getTrackID(), this.areaId, AnalyticsEventType.UNKNOWN, -1, section);
	}
	
	@Override
	public final void onDataReady() { }

	 /**
	 * Devuelve el content type de todos los items del fragmento
	 * @return el content type de los items de estæ secci√≥n Live
	 */
	@Override
	public final TrackingSource getContentType() {
		
		return TrackingSource.LIVE;
	}
}
