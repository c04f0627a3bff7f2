package com.melvero.mca.go.common.adapter.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.widgets.layouts.BannerCoverLayout;
import com.melvero.mca.go.home.banner.BannerListener;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;

import java.util.ArrayList;

/**
 * Cover adapter for banner links. A click goes to the navigator with the channel and a breadcrumb
 * that carries the clicked position.
 */
public final class BannerCoverAdapter extends BaseCoverAdapter<ItaasLink> {
    private BannerListener navigator;
    private ItaasChannel channel;
    private ArrayList<Subscription> subscriptions;

    public BannerCoverAdapter(Context context, BannerListener navigator, ItaasChannel channel, Breadcrumb breadcrumb) {
        super(context, breadcrumb);
        this.navigator = navigator;
        this.channel = channel;
        this.subscriptions = null;
    }

    @Override
    public final void bindCustomViewHolder(BaseViewHolder holder, final int position) {
        final ItaasLink link = getItemAt(position);

        BannerCoverViewHolder banneredOfferViewHolder = (BannerCoverViewHolder) holder;
        // Holders are recycled, so the cover is reset before it is bound and may otherwise still
        // show the previous link.
        banneredOfferViewHolder.cover.reset();
        banneredOfferViewHolder.cover.setContentDescription(String.valueOf(position));

        // The link is captured at bind time and the position is read from the holder at click time,
        // and the listener is replaced on every bind, so a recycled or shifted cover reports the item it now shows.
        banneredOfferViewHolder.cover.setOnClickListener(v -> {
            int currentPosition = banneredOfferViewHolder.getAdapterPosition();
            if (currentPosition < 0) {
                return;
            }
            this.onItemClick(currentPosition, link, v);
        });

        banneredOfferViewHolder.cover.bindLink(link, coverSize, subscriptions);
    }

    private void onItemClick(int position, ItaasLink link, View v) {
        // withPosition is applied to the copy and not to the adapter's breadcrumb, so one click's position
        // is not carried into the next.
        Breadcrumb currentBreadcrumb = this.trackerFactory.copy();
        currentBreadcrumb.withPosition(position);
        this.navigator.onBannerSelected(link, this.channel, currentBreadcrumb);
    }

    @Override
    public final BaseViewHolder createCustomViewHolder(int viewType, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_cover_banner, viewGroup, false);
        return new BannerCoverViewHolder(view);
    }

    @Override
    protected final int getCustomViewType(int position) {
        // Every banner uses view type 9, and createCustomViewHolder ignores viewType.
        return 9;
    }

    final class BannerCoverViewHolder extends BaseViewHolder {
        public BannerCoverLayout cover;

        public BannerCoverViewHolder(View v) {
            super(v);
            cover = (BannerCoverLayout) v.findViewById(R.id.editorial_cover_layout);
        }
    }
}
