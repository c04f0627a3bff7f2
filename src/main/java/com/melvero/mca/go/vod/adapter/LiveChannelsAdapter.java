package com.melvero.mca.go.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.widgets.layouts.ChannelCoverLayout;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The logos of the live channels a subscription includes, one cover each, as wide as given.
 */
public final class LiveChannelsAdapter extends RecyclerView.Adapter<LiveChannelsAdapter.ChannelViewHolder> {

    private final Context context;
    private final int itemWidth;
    private final List<LiveChannel> items = new ArrayList<>();

    /** The covers open nothing, so the breadcrumb goes unused. */
    public LiveChannelsAdapter(Context context, int itemWidth, Breadcrumb tracker) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    public void setItems(List<? extends LiveChannel> channels) {
        items.clear();
        items.addAll(channels);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cover_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        LiveChannel channel = items.get(position);
        ChannelCoverLayout cover = holder.coverLayout;
        cover.clear();
        cover.setImageViewWidth(itemWidth);
        cover.imageView.setContentDescription(channel.title);
        String url = channel.logoImageURL == null ? null : ImageUrlBuilder.buildResizedUrl(channel.logoImageURL, cover.imageWidth, cover.imageHeight);
        cover.imageView.loadImageUrl(url, cover.imageWidth, cover.imageHeight);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ChannelViewHolder extends RecyclerView.ViewHolder {
        final ChannelCoverLayout coverLayout;

        ChannelViewHolder(View itemView) {
            super(itemView);
            coverLayout = itemView.findViewById(R.id.widget_cover_channel);
        }
    }
}
