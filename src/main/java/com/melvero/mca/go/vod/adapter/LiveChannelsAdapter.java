/*
 * Shows each live channel in a list as a logo cover in a RecyclerView, every cover set to the
 * width given at construction. setItems replaces the whole list and redraws it. Binding resets and
 * sizes the cover first, then asks for the logo at the cover's image size.
 */
package com.melvero.mca.go.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.widgets.layouts.ChannelCoverLayout;
import com.melvero.mca.gvpclient.model.itaas.ItaasImage;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.type.ImageType;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The logos of the live channels that a subscription includes (subscription detail).
 */
public final class LiveChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Context context;
	private final int itemWidth;
	private final List<ItaasLiveChannel> channels = new ArrayList<>();

	public LiveChannelsAdapter(Context context, int itemWidth, Breadcrumb tracker) {
		this.context = context;
		this.itemWidth = itemWidth;
	}

	public void setItems(List<ItaasLiveChannel> items) {
		channels.clear();
		// The items are copied into the adapter's own list, so later changes to the caller's list
		// show only after another setItems.
		channels.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return channels.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cover_channel, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChannelCoverLayout cover = ((ChannelViewHolder) holder).coverLayout;
		// Holders are recycled, so the cover is reset before it takes this channel.
		cover.clear();
		// Set before imageWidth and imageHeight are read below for the logo request.
		cover.setImageViewWidth(itemWidth);
		ItaasImage logo = channels.get(position).getImage(ImageType.LOGO);
		// A channel without a logo image passes a null URL to loadImageUrl.
		String url = logo != null ? ImageUrlBuilder.buildResizedUrl(logo.url, cover.imageWidth, cover.imageHeight) : null;
		cover.imageView.loadImageUrl(url, cover.imageWidth, cover.imageHeight);
	}

	static final class ChannelViewHolder extends RecyclerView.ViewHolder {
		final ChannelCoverLayout coverLayout;

		ChannelViewHolder(View itemView) {
			super(itemView);
			coverLayout = itemView.findViewById(R.id.widget_cover_channel);
		}
	}
}
