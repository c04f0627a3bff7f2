/*
 * Grid of a thematic channel's L7D items. It connects the base fragment's request chain to VOD
 * catalog requests limited to L7D and shows the results in an L7DAdapter. Subscriptions come from
 * UserRightsCache and are pushed into the adapter whenever rights update. Tapping an item records
 * analytics and opens its detail with a breadcrumb that carries the position and track id.
 */
package com.melvero.mca.go.thematic.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.adapter.cover.L7DAdapter;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.widgets.layouts.detail.L7DItemDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.thematic.host.ThematicHost;
import com.melvero.mca.go.thematic.host.ThematicHostActivity;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.paginated.catalog.VodCatalogRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasVodRequest;

import java.util.ArrayList;
import java.util.List;

public class L7DCatalogFragment  extends BaseCatalogFragment<L7DItem>
                                 implements L7DItemDetailListener, UserRightsCallback {

	private static final String LOG_TAG2 = "c";

	
	/**
	 * Stores isUserOffer under "user_offer", the argument that the base onCreate requires.
	 */
	public static L7DCatalogFragment newInstance (boolean isUserOffer) {
		L7DCatalogFragment f = new L7DCatalogFragment();
		
	    Bundle args = new Bundle();
	    args.putBoolean("user_offer", isUserOffer);
	    f.setArguments(args);
	    
	    return f;
	}
	/**
	 * Copy of the user's subscriptions; null until rights arrive and after a failed load. Each new
	 * adapter receives it.
	 */
	private ArrayList<Subscription> mSubscriptions;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        // Registered here and removed in onDestroy.
        UserRightsCache.loadUserRights(this.getActivity(), this);       
    }  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		// The adapter gets mSubscriptions as it is at this moment, possibly null; later rights
		// updates reach it through onRightsUpdated.
		L7DAdapter adapter = new L7DAdapter (this.getActivity(), mSubscriptions, this, buildAnalyticsInfo());
		
		return this.createGridView(inflater, container, adapter, R.string.library_error, R.string.library_error_link);
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	UserRightsCache.removeListener(this);
    }
    
    /*
     * Navegacion 
     */

	@Override
    public void loadDetail (L7DItem item, int position, ContentType contentType) {
		ThematicHost host = (ThematicHost) this.getActivity();
		ItaasChannel channel = host.getChannel();
		ItaasChannel channelThema = ChannelCatalog.getInstance(this.getActivity()).getChannelById(host.getChannelId());
		
		// Channels that are neither catch-up nor a catch-up child are tracked as thematic-area
		// detail views; the others are tracked as catch-up channel detail views.
		if (!ChannelCatalog.getInstance(this.getActivity()).isCatchupChannel(channel) && !ChannelCatalog.getInstance(this.getActivity()).isChildOfCatchup(channel))
			AnalyticsTracker.trackL7dWithCatchup(this.getActivity(), channel, channelThema, item,
					PlayerEventType.BROWSE_THEMATICAREA_DETAIL, ContentType.L7D, position);
		else
			AnalyticsTracker.trackL7dWithGenre(this.getActivity(), channel, channelThema, item,
					PlayerEventType.BROWSE_CATCHUPCHANNEL_DETAIL, ContentType.L7D, position);

        // A fresh breadcrumb is built for each tap and given the item's track id, its position and
        // the content type passed in.
        Breadcrumb note = buildAnalyticsInfo();
        note.trackId = item.getTrackID();
        note.withPosition(position);
        note.contentType = contentType;
        
        ContentActions.showL7DItem(item, note);
    }
	
    /*
     * Peticion
     */
	
	@Override
	protected final void loadChannelContents(GvpSession session, long channelId, boolean userOffer) {
        ThematicHostActivity activity = (ThematicHostActivity) this.getActivity();
        // The host must be a ThematicHostActivity. The cast comes before the null check, and a
        // detached fragment stops here.
        if (activity == null) return;
	    this.executeCatalogRequest(session, channelId, activity.getOrderBy(), userOffer);
	}
	
	@Override
	protected final void showLoadedPage(List<?> list, boolean hasMoreData) {
	    this.showItems((List<L7DItem>) list, hasMoreData);
	}
	
	@Override
    protected final GvpRequest buildRequest (GvpSession session, long channelId, String orderId, User user) {
		// Used for the user-offer total count. It chooses its builder by the same recommendation
		// flag, passes 0 for both paging arguments and no subscription filter.
		if (GvpConfigManager.INSTANCE.isRecommendationEnabled())
	    		return ItaasVodRequest.createFiltered(session.gvpConfiguration, RecommType.REC_SEARCH, channelId, this.getTaPage(channelId), getUserId (user), orderId, PxFilter.PX_FILTER_L7D, getCommercialOffer (user), null, 0, 0);
		return VodCatalogRequest.create(session.gvpConfiguration, channelId, orderId, getCommercialOffer (user), null, 0, 0);
    }
	

	@NonNull
	@Override
	protected final GvpRequest buildFilteredRequest(GvpSession session, long channelId, String taPage, String order, User user, boolean isUserOffer) {
		long userId = getUserId (user);
		String commercialOffer = getCommercialOffer (user);
		String providerId = getSubscriptionsFilter (user, isUserOffer);
		// Pages of 100 start at the current paging offset; the provider filter is set only in
		// user-offer mode for eligible users.
		return ItaasVodRequest.createFiltered(session.gvpConfiguration, RecommType.REC_SEARCH, channelId, taPage, userId, order,
		                                      PxFilter.PX_FILTER_L7D, commercialOffer, providerId, this.offset, 100);
	}

	@NonNull
	@Override
	protected final GvpRequest buildPagedRequest(GvpSession session, long channelId, String order, User user, boolean isUserOffer) {
		String commercialOffer = getCommercialOffer (user);
		String providerId = getSubscriptionsFilter (user, isUserOffer);
		// Same paging as the filtered request: 100 items from the current offset.
		return VodCatalogRequest.create(session.gvpConfiguration, channelId, order, commercialOffer, providerId, this.offset, 100);
	}

	@Override
    public final String buildTitle (boolean hasResults) {
    	if (getActivity() == null) return "";
    	
    	// With results, the base grid's count suffix is appended to the L7D title.
    	if (hasResults) return getActivity().getResources().getString(R.string.demand_title_l7d) + this.getResultCountSuffix();
    	else return getActivity().getResources().getString(R.string.demand_title_l7d);
    }

	@Override
	public final ContentType notifyListener() {
		return ContentType.L7D;
	}

	@Override
	public final void onRightsUpdated(List<UserRight> r, List<Subscription> s) {
        // The list is copied into a new ArrayList, and null stays null. The adapter is updated
        // only if it exists, and it is cast to L7DAdapter, the type onCreateView builds.
        if (s != null) this.mSubscriptions = new ArrayList<>(s);
        else this.mSubscriptions = null;
        if (this.adapter != null) ((L7DAdapter)this.adapter).setSubscriptions(this.mSubscriptions);
	}

    @Override
    public final void onRightsLoadFailed() {
        // A failed load clears the stored subscriptions but leaves whatever the adapter already
        // holds.
        this.mSubscriptions = null;
    }

}
