/*
 * Shows the last-seven-days tab of a thematic area through an L7DItemsAdapter, with this fragment
 * as item click listener. loadPage passes the host activity's list filter to the base class's
 * loadItems. The overridden builders create L7D search or browse requests, and onItemsLoaded hands
 * each page straight to showItems. The fragment is registered with SubscriptionLoader only between
 * onResume and onPause, and it keeps the latest subscriptions in a field that is pushed to the
 * adapter on every change.
 */
package com.melvero.mca.go.thematic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracker.AnalyticsTracker;
import com.melvero.mca.go.analytics.model.AnalyticsEventType;
import com.melvero.mca.go.analytics.model.TrackingSource;
import com.melvero.mca.go.channels.ChannelManager;
import com.melvero.mca.go.common.adapters.catalog.L7DItemsAdapter;
import com.melvero.mca.go.common.widgets.layouts.listeners.OnL7DItemClickListener;
import com.melvero.mca.go.reporting.events.ItemClickReporter;
import com.melvero.mca.go.thematic.activities.ThematicBaseTabActivity;
import com.melvero.mca.go.thematic.activities.ThematicMerge;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.managers.SubscriptionLoader;
import com.melvero.mca.gvpclient.managers.callbacks.UserRightsListener;
import com.melvero.mca.gvpclient.requests.ApiRequest;
import com.melvero.mca.gvpclient.requests.search.catalog.ItemSearchRequests;
import com.melvero.mca.gvpclient.requests.search.SearchFilter;
import com.melvero.mca.gvpclient.requests.search.SearchMode;
import com.melvero.mca.gvpclient.requests.browse.catalog.ItemBrowseRequests;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.ArrayList;
import java.util.List;

public class ThematicL7DFragment extends ThematicBaseFragment<L7DItem>
implements OnL7DItemClickListener , UserRightsListener {

	@SuppressWarnings("unused")
	private final static String TAG = ThematicL7DFragment.class.getSimpleName();
	
	/**
	 * Private copy of the latest subscriptions, or null until setSubscriptions supplies a list;
	 * onCreateView reads it when it builds the adapter.
	 */
	private ArrayList<Subscription> subscriptions; // Hace falta por el adapter
	
	public static ThematicL7DFragment newInstance() {
		return new ThematicL7DFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// subscriptions may still be null here; setSubscriptions updates the adapter once a list
		// arrives.
		return buildView(inflater, container, new L7DItemsAdapter(getActivity(), this.subscriptions, this), R.string.library_error, R.string.library_error_link);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with SubscriptionLoader.unregister in onPause, so the fragment is registered only
		// while resumed.
		SubscriptionLoader.register(getActivity(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		SubscriptionLoader.unregister(this);
	}

	@Override
	protected final void loadPage(UserSession session, long itemsCount) {
		
		ThematicBaseTabActivity activity = (ThematicBaseTabActivity) getActivity();
		// A detached fragment has no activity to read the list filter from, so no page is
		// requested.
		if (activity == null) return;
		
		loadItems(session, itemsCount, activity.getListFilter());
	}

	public static String getTitle(Context context) {
		
		return context.getResources().getString(R.string.demand_title_l7d);
	}

	@Override
	protected final void onItemsLoaded(List<?> data, boolean refresh) {
		
		// Pages are shown as they arrive, with an unchecked cast, no filtering and no separate
		// handling of an empty page.
		showItems((List<L7DItem>) data, refresh);
	}

	@Override
	protected final ApiRequest createSearchRequest(UserSession session, long areaId, String type, String subtype, long offset) {
		
		// Builds an L7D search in SearchMode.REC_SEARCH, limited by SearchFilter.PX_FILTER_L7D,
		// from area, type, subtype and offset plus countryCode.
		return ItemSearchRequests.createL7D(session.credentials, SearchMode.REC_SEARCH, areaId, type, offset, subtype, SearchFilter.PX_FILTER_L7D, this.countryCode, 100);
	}

	@Override
	protected final ApiRequest createBrowseRequest(UserSession session, long areaId, String subtype) {
	
		// The browse request takes no offset argument.
		return ItemBrowseRequests.createL7D(session.credentials, areaId, subtype, this.countryCode, 100);
	}

	/**
	 * Sends a catch-up detail event when the current channel is a catch-up channel or group, and a
	 * thematic detail event otherwise, both with source L7D. It then reports the click with the
	 * item's track id and real position. The host activity must be a ThematicMerge.
	 */
	@Override
	public final void onItemClick(L7DItem item, int position, TrackingSource section) {
		
		ThematicMerge activity = (ThematicMerge) getActivity();
		ItaasChannel channel = activity.getChannel();
		ItaasChannel rootChannel = ChannelManager.getInstance(getActivity()).findChannel(activity.getRootChannelId());
		
		if (ChannelManager.getInstance(getActivity()).isCatchupChannel(channel) || ChannelManager.getInstance(getActivity()).isCatchupGroup(channel)) {
			AnalyticsTracker.trackCatchupDetail(getActivity(), channel, rootChannel, item,
					AnalyticsEventType.BROWSE_CATCHUPCHANNEL_DETAIL, TrackingSource.L7D, position);
		} else {
			AnalyticsTracker.trackThematicDetail(getActivity(), channel, rootChannel, item, 
					AnalyticsEventType.BROWSE_THEMATICAREA_DETAIL, TrackingSource.L7D, position);
		}
		
		ItemClickReporter.report(item, item.getTrackID(), this.areaId, null, position, section);
	}

	/**
	 * Copies the incoming list so the caller's later changes do not reach the adapter, and null
	 * clears it. Before onCreateView there is no adapter, so the copy only waits in the field.
	 */
	@Override
	public final void setSubscriptions(List<Subscription> subscriptions) {
		
		if (subscriptions != null) {
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		} else {
			this.subscriptions = null;
		}
		
		if (adapter != null) ((L7DItemsAdapter)adapter).setSubscriptions(this.subscriptions);
	}

	@Override
	public final void clearSubscriptions() {

		// The adapter is updated here so it drops its last list.
		this.subscriptions = null;
		// Same effect as setSubscriptions(null).
		if (adapter != null) ((L7DItemsAdapter)adapter).setSubscriptions(this.subscriptions);
	}

	@Override
	public final void onUserRightsChanged(List<UserRight> rights) { }

	 /**
	 * Devuelve el content type de todos los items del fragmento
	 * @return el content type de los items de estæ secci√≥n L7D
	 */
	@Override
	public final TrackingSource getContentType() {
		
		return TrackingSource.L7D;
	}
}
