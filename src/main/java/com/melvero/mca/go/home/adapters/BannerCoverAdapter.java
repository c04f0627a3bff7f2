/*
 * Binds each banner link to a BannerCoverLayout in a RecyclerView row and reports clicks to a
 * BannerListener, together with the channel given at construction. Binding resets the recycled
 * layout, tags it with its position and passes it the link, the item width from CoverAdapter and
 * the current subscriptions. A click builds a tracking copy for that item before calling the
 * listener.
 */
package com.melvero.mca.go.home.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.widgets.layouts.BannerCoverLayout;
import com.melvero.mca.go.home.banner.BannerListener;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;

import java.util.ArrayList;
import java.util.List;

public final class BannerCoverAdapter extends CoverAdapter<ItaasLink> {

	/**
	 * Stays null until a non-null list is set, so bindLink can receive null subscriptions.
	 */
	private ArrayList<Subscription> subscriptions = null;
	private ItaasChannel channel;
	private BannerListener linkListener;

	BannerCoverAdapter(Context context, int itemWidth, BannerListener listener, ArrayList<Subscription> subscriptions, ItaasChannel channel, Breadcrumb tracker) {
		super(context, itemWidth, tracker);

		this.linkListener = listener;
		this.channel = channel;

		this.setSubscriptions(subscriptions);
	}

	// =====  SETTERS / GETTERS  ===============================================================

	/**
	 * Sets the subscriptions, ignoring a null list
	 */
	final void setSubscriptions(List<Subscription> data) {
		if (data != null) {
			// Keeps its own copy, so changes the caller later makes to its list are not seen here.
			this.subscriptions = new ArrayList<>(data);
		}
	}

	// ======  VIEW HOLDER CREATION AND BINDING  ==================================================

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Obtain the item
		final int itemIndex = position;
		final ItaasLink link = getItem(itemIndex);

		final BannerViewHolder viewHolder = (BannerViewHolder) holder;

		// Reset the view
		viewHolder.bannerLayout.reset();

		// Add the click listener
		viewHolder.bannerLayout.setContentDescription(String.valueOf(itemIndex));
		// The index is captured at bind time, so the click reports the position this row had when
		// it was last bound.
		viewHolder.bannerLayout.setOnClickListener(v -> onLinkClick(itemIndex, link, v));

		viewHolder.bannerLayout.bindLink(link, itemWidth, subscriptions);
	}

	private void onLinkClick(int position, ItaasLink link, View view) {
		// Create the track event associated with the current item
		Breadcrumb caller = tracker.copy();
		caller.withPosition(position);

		linkListener.onBannerSelected(link, channel, caller);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Create the view holder
		final View view = inflateItem(R.layout.item_cover_banner, parent);
		return new BannerViewHolder(view);
	}

	// =====  VIEW HOLDERS  ====================================================================

	final class BannerViewHolder extends RecyclerView.ViewHolder {
		BannerCoverLayout bannerLayout;

		BannerViewHolder(View itemView) {
			super(itemView);
			bannerLayout = (BannerCoverLayout) itemView.findViewById(R.id.editorial_cover_layout);
		}
	}

}
