/*
 * Adapter for on-demand covers that picks a landscape or a portrait cover per item and binds it
 * with the item's producer, the current subscriptions and a selection listener. The view type
 * chosen in getCustomViewType decides which holder createCustomViewHolder builds, and
 * bindCustomViewHolder then dispatches on the holder's class. Selecting a cover goes through
 * timeTickListener, which by default opens the item through ContentActions with a tracker from the
 * base adapter, unless a listener is passed in; setSubscriptions swaps the subscription list and
 * rebinds every cover.
 */
package com.melvero.mca.go.common.adapter.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.widgets.layouts.LandscapeCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.VoDCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.cache.ProducerCache;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasCompanyProducer;

import java.util.ArrayList;
import java.util.List;

public class VoDCoverAdapter extends BaseCoverAdapter<VoDItem> {
	
	/*	***********************************************************
	 *	CONSTANTS
	 *	***********************************************************	*/
	
	private static final String LOG_TAG = VoDCoverAdapter.class.getSimpleName();
	
	/*	***********************************************************
	 *	MEMBERS
	 *	***********************************************************	*/
	
	private ArrayList<Subscription> subscriptions;
	
	private VoDItemDetailListener timeTickListener;
	
	/*	***********************************************************
	 *	METHODS
	 *	***********************************************************	*/
	
	public VoDCoverAdapter(Context context, List<Subscription> subscriptions, Breadcrumb loadBreadcrumb) {
		super(context, loadBreadcrumb);
		if (subscriptions != null) {
			// Copied into a new list, so later changes to the caller's list do not reach the
			// covers; a null argument leaves the field null.
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		}

		// Default selection handler; the four-argument constructor replaces it.
		this.timeTickListener = (vodItem, position, contentType) -> this.onItemSelected(vodItem, position, contentType);
	}

	private void onItemSelected(VoDItem vodItem, int position, ContentType type) {

		ContentActions.showVodItem(vodItem, this.createTracker(vodItem.getTrackID(), position, type));

	}

	public VoDCoverAdapter(Context context, List<Subscription> subscriptions, VoDItemDetailListener listener, Breadcrumb loadBreadcrumb) {
		this(context, subscriptions, loadBreadcrumb);
		// Runs after the delegated constructor, so the supplied listener overrides the default
		// one.
		timeTickListener = listener;
	}
	
	@Override
	protected final int getCustomViewType(int position) {
		VoDItem item	= getItemAt(position);

		// A null item gets the portrait type; bindCustomViewHolder then skips it.
		if (item == null) return 3;

		// items with an editorial or landscape image use the landscape cover
		if (item.getEditorialImageUrl() != null || item.getLandscapeCoverImageUrl() != null) {
			// Type 4 is the landscape cover and 3 the portrait one; createCustomViewHolder maps 4
			// to landscape and any other value to portrait, so the two methods must use the same
			// numbers.
			return 4;	
		} else {
			return 3;
		}
	}

	@Override
	public final void bindCustomViewHolder(BaseViewHolder holder, int position) {

		VoDItem item	= getItemAt(position);
		if (item==null) return;

		// The producer is fetched from the cache on each bind using the item's provider id.
		ItaasCompanyProducer producer = ProducerCache.getProducer(item.getProviderId());

		// Dispatches on the holder built for this position's view type; each cover is reset or
		// cleared before binding, so recycled covers drop the previous item.
		if (holder instanceof LandscapeCoverViewHolder) {
			LandscapeCoverViewHolder banneredVodViewHolder	= (LandscapeCoverViewHolder) holder;

			banneredVodViewHolder.cover.reset();
			banneredVodViewHolder.cover.setView(item, producer, coverSize, false, timeTickListener, subscriptions, position,  ContentType.VOD);

		} else if (holder instanceof VoDCoverViewHolder) {
			VoDCoverViewHolder coverViewHolder = (VoDCoverViewHolder) holder;

			int width = coverSize;

			coverViewHolder.cover.clearViews();
			coverViewHolder.cover.setSize(width);
			coverViewHolder.cover.setView(item, producer, false, timeTickListener,subscriptions, position,  ContentType.VOD);

		}

	}
	
	@Override
	public final BaseViewHolder createCustomViewHolder(int viewType, LayoutInflater inflater, ViewGroup parent) {

		// Any view type other than 4 builds a portrait cover holder.
		if (viewType==4) {
			View view	= inflater.inflate(R.layout.item_cover_landscape, parent, false);
			return new LandscapeCoverViewHolder(view);
		} else {
			View view	= inflater.inflate(R.layout.item_cover_vod, parent, false);
			return new VoDCoverViewHolder(view);
		}
	}
	
	/**
	 * Replaces the subscriptions used by the covers and refreshes the list.
	 * 
	 * @param subscriptions		New subscriptions, or null to clear them
	 */
	public final void setSubscriptions(ArrayList<Subscription> subscriptions) {
		if (subscriptions != null) {
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		} else {
			this.subscriptions = null;
		}
		// Rebinds every cover so all of them use the new subscription list.
		notifyDataSetChanged();
	}
	
	/*	***********************************************************
	 *	SUBCLASSES
	 *	***********************************************************	*/
	
	public static final class VoDCoverViewHolder extends BaseViewHolder {
		
		public VoDCoverLayout cover;
		
		public VoDCoverViewHolder(View v) {
			super(v);
			cover	= (VoDCoverLayout) v.findViewById(R.id.widget_cover_vod);
		}
	}

	public static final class LandscapeCoverViewHolder extends BaseViewHolder {
		
		public LandscapeCoverLayout cover;
		
		public LandscapeCoverViewHolder(View v) {
			super(v);
			cover	= (LandscapeCoverLayout) v.findViewById(R.id.widget_cover_landscape);
		}
	}
	
}
