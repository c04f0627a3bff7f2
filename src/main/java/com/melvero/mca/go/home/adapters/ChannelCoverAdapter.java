/*
 * Shows each channel as a logo cover and opens the channel on click. Binding clears the recycled
 * layout and sizes its image to the adapter's item width. When the channel has a LOGO image it
 * builds a resized logo URL, then loads the logo over the cover background colour. The click
 * handler tags a copy of the shared tracker with BROWSE_HOME_CATCHUPCHANNEL_ACCESS and the row
 * position.
 */
package com.melvero.mca.go.home.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.widgets.layouts.ChannelCoverLayout;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;
import com.melvero.mca.gvpclient.model.Image;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.type.ImageType;

public final class ChannelCoverAdapter extends CoverAdapter<ItaasChannel> {

	public ChannelCoverAdapter(Context context, int itemWidth, Breadcrumb tracker) {
		super(context, itemWidth, tracker);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Obtain the item
		final int itemIndex = position;
		final ItaasChannel channel = getItem(itemIndex);

		final ChannelViewHolder viewHolder = ((ChannelViewHolder) holder);

		// Reset the view
		viewHolder.coverLayout.clear();

		// Add the click listener
		viewHolder.coverLayout.setOnClickListener(v -> {
			// Create the track event associated with the current item
			Breadcrumb caller = tracker.copy();
			// The event type and position go on a copy, leaving the shared tracker unchanged for
			// other rows.
			caller.eventType = PlayerEventType.BROWSE_HOME_CATCHUPCHANNEL_ACCESS;
			caller.withPosition(itemIndex);

			// Open the channel
			ContentActions.openChannel(contextRef.get(), channel, caller);
		});

		// Configure the layout
		ChannelCoverLayout cover = viewHolder.coverLayout;
		// Set before imageWidth and imageHeight are read below for the resize and the load.
		cover.setImageViewWidth(itemWidth);

		// Load the channel logo
		Image image = channel.getImage(ImageType.LOGO);
		// Stays null when the channel has no LOGO image; the null URL is still passed to
		// loadImageUrl, over the background colour that is set first.
		String url = null;
		if (image != null) {
			url = ImageUrlBuilder.buildResizedUrl(image.url, cover.imageWidth, cover.imageHeight);
		}

		cover.imageView.setBackgroundColor(cover.getResources().getColor(R.color.background_cover));
		cover.imageView.loadImageUrl(url, cover.imageWidth, cover.imageHeight);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = inflateItem(R.layout.item_cover_channel, parent);
		return new ChannelViewHolder(view);
	}

	final class ChannelViewHolder extends RecyclerView.ViewHolder {
		public ChannelCoverLayout coverLayout;

		public ChannelViewHolder(View itemView) {
			super(itemView);
			coverLayout = (ChannelCoverLayout) itemView.findViewById(R.id.widget_cover_channel);
		}
	}
}
