/*
 * Shows the VoD tab of a thematic area through a VoDItemsAdapter, with this fragment as VoD click
 * listener. loadPage passes the host activity's list filter to the base class's loadItems. The
 * overridden builders create VoD search or browse requests, and onItemsLoaded passes each page
 * directly to showItems. The fragment is registered with SubscriptionLoader only between onResume
 * and onPause, and it keeps a copy of the latest subscriptions that is pushed to the adapter
 * whenever it changes.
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
import com.melvero.mca.go.common.adapters.catalog.VoDItemsAdapter;
import com.melvero.mca.go.common.widgets.layouts.listeners.OnVoDItemClickListener;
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
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.ArrayList;
import java.util.List;

public class ThematicVoDFragment extends ThematicBaseFragment<VoDItem>
	implements OnVoDItemClickListener, UserRightsListener {

	@SuppressWarnings("unused")
	private final static String TAG = ThematicVoDFragment.class.getSimpleName();
	
	/**
	 * Private copy of the latest subscriptions, or null until setSubscriptions supplies a list;
	 * read when onCreateView builds the adapter.
	 */
	private ArrayList<Subscription> subscriptions;
	
	public static ThematicVoDFragment newInstance() {
		return new ThematicVoDFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with SubscriptionLoader.unregister in onPause, so the fragment is registered only
		// while resumed.
		SubscriptionLoader.register(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// subscriptions may still be null here; a later setSubscriptions call updates the adapter.
		return buildView(inflater, container, new VoDItemsAdapter(getActivity(), this.subscriptions, this), R.string.library_error, R.string.library_error_link);
	}

	@Override
	public void onPause() {
		super.onPause();
		SubscriptionLoader.unregister(this);
	}

	public static String getTitle(Context context) {
		
		return context.getResources().getString(R.string.demand_title_vod);
	}

	@Override
	protected final void loadPage(UserSession session, long itemsCount) {
		
		ThematicBaseTabActivity activity = (ThematicBaseTabActivity) getActivity();
		
		// A detached fragment has no activity to read the list filter from, so no page is
		// requested.
		if (activity == null) return;
		
		loadItems(session, itemsCount, activity.getListFilter());
	}

	@Override
	protected final void onItemsLoaded(List<?> data, boolean refresh) {
		
		// Pages are shown as they arrive, with an unchecked cast, no filtering and no separate
		// empty-page handling.
		showItems((List<VoDItem>) data, refresh);
	}

	@Override
	protected final ApiRequest createSearchRequest(UserSession session, long areaId, String type, String subtype, long offset) {

		// Builds a VoD search in SearchMode.REC_SEARCH, limited by SearchFilter.PX_FILTER_VOD,
		// from area, type, subtype and offset plus countryCode.
		return ItemSearchRequests.createVoD(session.credentials, SearchMode.REC_SEARCH, areaId, type, offset, subtype, SearchFilter.PX_FILTER_VOD, this.countryCode, 100);
	}

	@Override
	protected final ApiRequest createBrowseRequest(UserSession session, long areaId, String subtype) {
	
		// The browse request takes no offset argument.
		return ItemBrowseRequests.createVoD(session.credentials, areaId, subtype, this.countryCode, 100);
	}

	/**
	 * Sends a catch-up detail event when the current channel is a catch-up channel or group, and a
	 * thematic detail event otherwise, both with source VOD and the real position. The host
	 * activity must be a ThematicMerge.
	 */
	@Override
	public final void onVoDClick(VoDItem item, int position, TrackingSource section) {
		
		ThematicMerge activity = (ThematicMerge) getActivity();
		ItaasChannel channel = activity.getChannel();
		ItaasChannel rootChannel = ChannelManager.getInstance(getActivity()).findChannel(activity.getRootChannelId());
		
		if (ChannelManager.getInstance(getActivity()).isCatchupChannel(channel) || ChannelManager.getInstance(getActivity()).isCatchupGroup(channel)) {
			AnalyticsTracker.trackCatchupDetail(getActivity(), channel, rootChannel, item,
					AnalyticsEventType.BROWSE_CATCHUPCHANNEL_DETAIL, TrackingSource.VOD, position);
		} else {
			AnalyticsTracker.trackThematicDetail(getActivity(), channel, rootChannel, item, 
					AnalyticsEventType.BROWSE_THEMATICAREA_DETAIL, TrackingSource.VOD, position);
		}
		
		// The click report carries position -1, although the analytics event above gets the real
		// position.
		ItemClickReporter.report(item, item.getTrackID(), this.areaId, null, -1, section);
	}

	/**
	 * Copies the incoming list so the caller's later changes do not reach the adapter, and null
	 * clears it. Without an adapter yet, the copy only waits in the field.
	 */
	@Override
	public final void setSubscriptions(List<Subscription> subscriptions) {
		
		if (subscriptions != null) {
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		} else {
			this.subscriptions = null;
		}
		
		if (adapter != null) ((VoDItemsAdapter)adapter).setSubscriptions(this.subscriptions);
	}

	@Override
	public final void clearSubscriptions() {

		// The adapter is updated here so it drops its last list.
		this.subscriptions = null;
		// Same effect as setSubscriptions(null).
		if (adapter != null) ((VoDItemsAdapter)adapter).setSubscriptions(this.subscriptions);
	}

	@Override
	public final void onUserRightsChanged(List<UserRight> rights) { }
	 /**
	 * Devuelve el content type de todos los items del fragmento
	 * @return el content type de los items de estæ secci√≥n VoD
	 */
	@Override
	public final TrackingSource getContentType() {
		
		return TrackingSource.VOD;
	}
}
