/*
 * Shows one thematic-area tab that mixes last-seven-days items, live schedules and VoD items in a
 * single AllItemsAdapter, with this fragment acting as click listener for all three kinds. Pages
 * come through the base class: loadPage passes the host activity's list filter to loadItems, the
 * overridden request builders create catalog search or browse requests, and onItemsLoaded filters
 * each result page before showing it. While resumed, the fragment is registered with
 * SubscriptionLoader, NetworkManager and an ACTION_TIME_TICK receiver, and onPause undoes all
 * three. Subscriptions are kept in a field and pushed to the adapter whenever they change, so the
 * adapter can be built before any have arrived.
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
import com.melvero.mca.go.common.adapters.catalog.AllItemsAdapter;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.layouts.listeners.OnL7DItemClickListener;
import com.melvero.mca.go.common.widgets.layouts.listeners.OnScheduleClickListener;
import com.melvero.mca.go.common.widgets.layouts.listeners.OnVoDItemClickListener;
import com.melvero.mca.go.reporting.events.ItemClickReporter;
import com.melvero.mca.go.thematic.activities.ThematicBaseTabActivity;
import com.melvero.mca.go.thematic.activities.ThematicMerge;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.managers.NetworkManager;
import com.melvero.mca.gvpclient.managers.PVRChangeListener;
import com.melvero.mca.gvpclient.managers.SubscriptionLoader;
import com.melvero.mca.gvpclient.managers.callbacks.UserRightsListener;
import com.melvero.mca.gvpclient.database.ChannelDatabase;
import com.melvero.mca.gvpclient.requests.ApiRequest;
import com.melvero.mca.gvpclient.requests.browse.catalog.CatalogBrowseRequests;
import com.melvero.mca.gvpclient.requests.search.SearchMode;
import com.melvero.mca.gvpclient.requests.search.catalog.CatalogSearchRequests;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.ArrayList;
import java.util.List;

public class ThematicAllFragment extends ThematicBaseFragment<ItaasGenericCatalogItem>
implements OnL7DItemClickListener, OnScheduleClickListener, OnVoDItemClickListener, PVRChangeListener, UserRightsListener {

	@SuppressWarnings("unused")
	private final static String TAG = ThematicAllFragment.class.getSimpleName();
	
	/**
	 * Token returned by NetworkManager.addListener in onResume and handed back to removeListener
	 * in onPause; it only names a live registration between those two calls.
	 */
	private int timerToken;
	
	/**
	 * Private copy of the latest list from setSubscriptions, or null when none has arrived or it
	 * was cleared; given to the adapter at creation and on every change.
	 */
	private ArrayList<Subscription> subscriptions;
	
	/**
	 * Non-null only while the time-tick receiver is registered, so onResume never registers a
	 * second one and onPause only unregisters a registered one.
	 */
	private BroadcastReceiver timeTickReceiver;

	public static ThematicAllFragment newInstance() {
		return new ThematicAllFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Subscriptions arrive later through setSubscriptions, so the adapter may start with a
		// null list.
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment is passed as the L7D, schedule and VoD click listener; subscriptions may
		// still be null here and reach the adapter later through setSubscriptions.
		return buildView(inflater, container, new AllItemsAdapter(getActivity(), subscriptions, this, this, this), R.string.library_error, R.string.library_error_link);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Uses the token saved by the matching onResume, so the listener removed is the one added
		// on the last resume.
		NetworkManager.getInstance(getActivity()).removeListener(timerToken);
		
		if (timeTickReceiver != null) {
			
			// Unregistering and then nulling lets the next onResume register a fresh receiver;
			// ACTION_TIME_TICK, sent by the system once a minute, only reaches receivers
			// registered in code like this one.
			getActivity().unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}
		SubscriptionLoader.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with SubscriptionLoader.unregister in onPause, so the fragment stays registered
		// only between resume and pause.
		SubscriptionLoader.register(getActivity(), this);

		timerToken = NetworkManager.getInstance(getActivity()).addListener(this);
		
		// The cast assumes the base-class adapter field holds the AllItemsAdapter built in
		// onCreateView; any other adapter type throws ClassCastException here.
		AllItemsAdapter adapter = (AllItemsAdapter) this.adapter;
		
		if (timeTickReceiver == null) {
			
			// The receiver is given both this fragment and the adapter.
			timeTickReceiver = new AllTimeTickReceiver(this, adapter);
			getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
		
		// The adapter's range is reset from getRangeStart and getRangeEnd on every resume, not
		// only the first.
		adapter.setRange(getRangeStart(), getRangeEnd());
	}

	@Override
	protected final void loadPage(UserSession session, long itemsCount) {
		
		ThematicBaseTabActivity activity = (ThematicBaseTabActivity) getActivity();

		// getActivity is null once the fragment is detached, and then no page is requested.
		if (activity == null) return;
		
		loadItems(session, itemsCount, activity.getListFilter());
	}

	/**
	 * Static and needs no instance, so a caller only needs a Context to get the tab title string.
	 */
	public static String getTitle(Context context) {
		
		return context.getResources().getString(R.string.demand_title_all);
	}

	/**
	 * Each click is recorded twice. AnalyticsTracker gets a catch-up detail event when the current
	 * channel is a catch-up channel or group, and a thematic detail event otherwise, always with
	 * source ALL. ItemClickReporter then gets the item's track id, this area and the list
	 * position. The host activity is cast to ThematicMerge, so it must be of that type.
	 */
	@Override
	public final void onItemClick(L7DItem item, int position, TrackingSource section) {
		
		ThematicMerge activity = (ThematicMerge) getActivity();
		ItaasChannel channel = activity.getChannel();
		// The root channel is looked up from the id the activity supplies and is sent along with
		// the current channel.
		ItaasChannel rootChannel = ChannelManager.getInstance(getActivity()).findChannel(activity.getRootChannelId());
		
		if (ChannelManager.getInstance(getActivity()).isCatchupChannel(channel) || ChannelManager.getInstance(getActivity()).isCatchupGroup(channel)) {
			AnalyticsTracker.trackCatchupDetail(getActivity(), channel, rootChannel, item, 
					AnalyticsEventType.BROWSE_CATCHUPCHANNEL_DETAIL, TrackingSource.ALL, position);
		} else {
			AnalyticsTracker.trackThematicDetail(getActivity(), channel, rootChannel, item, 
					AnalyticsEventType.BROWSE_THEMATICAREA_DETAIL, TrackingSource.ALL, position);
		}
		
		ItemClickReporter.report(item, item.getTrackID(), this.areaId, null, position, section);
	}
	
	@Override
	public final void onScheduleClick(LiveSchedule schedule, int position, TrackingSource section) {

		// A detached fragment ignores the click, because every step below needs the activity.
		if (getActivity() == null) return;
		
		if (schedule != null) {

			ThematicMerge activity = (ThematicMerge) getActivity();
			ItaasChannel channel = activity.getChannel();
			ItaasChannel rootChannel = ChannelManager.getInstance(getActivity()).findChannel(activity.getRootChannelId());
			
			// A new ChannelDatabase is opened on each click to store schedule.channelId as a
			// recent channel before tracking.
			ChannelDatabase cdb = new ChannelDatabase(getActivity(), (byte) 0);
			cdb.saveRecentChannel(schedule.channelId);
	
			if (ChannelManager.getInstance(getActivity()).isCatchupChannel(channel) || ChannelManager.getInstance(getActivity()).isCatchupGroup(channel)) {
				AnalyticsTracker.trackCatchupDetail(getActivity(), channel, rootChannel, schedule, 
						AnalyticsEventType.BROWSE_CATCHUPCHANNEL_DETAIL, TrackingSource.ALL, position);
			} else {
				AnalyticsTracker.trackThematicDetail(getActivity(), channel, rootChannel, schedule, 
						AnalyticsEventType.BROWSE_THEMATICAREA_DETAIL, TrackingSource.ALL, position);
			}
		}
		
		// A null schedule is neither tracked nor reported; a non-null one is reported with event
		// type UNKNOWN and position -1, whatever its real position.
		if (schedule != null) ItemClickReporter.report(schedule, schedule.getTrackID(), this.areaId, AnalyticsEventType.UNKNOWN, -1, section);
	}

	@Override
	public final void onVoDClick(VoDItem item, int position, TrackingSource section) {

		ThematicMerge activity = (ThematicMerge) getActivity();
		ItaasChannel channel = activity.getChannel();
		ItaasChannel rootChannel = ChannelManager.getInstance(getActivity()).findChannel(activity.getRootChannelId());
		
		if (ChannelManager.getInstance(getActivity()).isCatchupChannel(channel) || ChannelManager.getInstance(getActivity()).isCatchupGroup(channel)) {
			AnalyticsTracker.trackCatchupDetail(getActivity(),channel, rootChannel,  item, 
					AnalyticsEventType.BROWSE_CATCHUPCHANNEL_DETAIL, TrackingSource.ALL, position);
		} else {
			AnalyticsTracker.trackThematicDetail(getActivity(), channel, rootChannel, item, 
					AnalyticsEventType.BROWSE_THEMATICAREA_DETAIL, TrackingSource.ALL, position);
		}
		
		// VoD clicks are reported with position -1, although the analytics event above gets the
		// real position.
		ItemClickReporter.report(item, item.getTrackID(), this.areaId, null, -1, section);
	}

	/**
	 * Redraws every row; the null check covers calls made before onCreateView has built the
	 * adapter.
	 */
	@Override
	public final void refreshList() {
		
		AllItemsAdapter adapter = (AllItemsAdapter) this.adapter;
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onRecordingStateChanged(PVRRecordingStateType state) {
		
		AllItemsAdapter adapter = (AllItemsAdapter) this.adapter;
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onDataReady() { }


	/**
	 * Handles one page of results. An empty page while hasMorePages is true shows the empty state.
	 * Otherwise the page is filtered by ScreenUtils.filterCatalogItems, and a non-empty result is
	 * shown. If nothing survives the filter, a refresh shows the error state; a non-refresh with
	 * no rows shows the empty state; a non-refresh with rows keeps them and stops load-more.
	 * Example: page two returns 5 items, all filtered out, while 20 rows are listed, so
	 * stopLoadingMore runs.
	 */
	@Override
	protected final void onItemsLoaded(List<?> data, boolean refresh) {
		
		// Results that arrive after the fragment has been detached are dropped.
		if (getActivity() == null) return;
		
		// An untyped copy is passed to the filter instead of the caller's list.
		ArrayList cachedItems = new ArrayList<Object>(data);

		if (cachedItems.isEmpty() && this.hasMorePages) {

			showEmpty();
		
		} else {

			List<ItaasGenericCatalogItem> items = (List<ItaasGenericCatalogItem>) ScreenUtils.filterCatalogItems(getActivity().getApplicationContext(), cachedItems, AppConfig.getInstance());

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

	/**
	 * Builds a catalog search in SearchMode.REC_SEARCH from the given area, type, subtype and
	 * offset plus this fragment's countryCode.
	 */
	@Override
	protected final ApiRequest createSearchRequest(UserSession session, long areaId, String type, String subtype, long offset) {

		return CatalogSearchRequests.create(session.credentials, SearchMode.REC_SEARCH, areaId, type, offset, subtype, this.countryCode, 100);
	}

	/**
	 * The browse request takes no offset, only area, subtype and countryCode.
	 */
	@Override
	protected final ApiRequest createBrowseRequest(UserSession session, long areaId, String subtype) {
	
		return CatalogBrowseRequests.create(session.credentials, areaId, subtype, countryCode, 100);
	}

	/**
	 * The incoming list is copied, so later changes to the caller's list do not reach the adapter,
	 * and null clears it. With no adapter yet, the copy waits in the field for onCreateView.
	 */
	@Override
	public final void setSubscriptions(List<Subscription> subscriptions) {
		
		if (subscriptions != null) {
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		} else {
			this.subscriptions = null;
		}
		
		if (adapter != null) ((AllItemsAdapter)adapter).setSubscriptions(this.subscriptions);
	}

	@Override
	public final void clearSubscriptions() {

		// The adapter is updated here so it drops its last list.
		this.subscriptions = null;
		// Same effect as setSubscriptions(null).
		if (adapter != null) ((AllItemsAdapter)adapter).setSubscriptions(this.subscriptions);
	}

	@Override
	public final void onUserRightsChanged(List<UserRight> rights) { }

	 /**
	 * Devuelve el content type de todos los items del fragmento
	 * @return el content type de los items de todas las vistas
	 */
	@Override
	public final TrackingSource getContentType() {
		
		return TrackingSource.ALL;
	}
}
