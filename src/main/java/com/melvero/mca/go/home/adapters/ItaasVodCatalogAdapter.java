/*
 * Adapts catalog items to a RecyclerView grid with three cover styles. getItemViewType picks the
 * style per item, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills it using cached distributor or producer data and the current subscription list. Taps on
 * L7D and landscape covers go through the two listener fields to openDetail, which builds a track
 * event and opens the content. updateSubscriptions replaces the shared list and redraws every row.
 */
package com.melvero.mca.go.home.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.widgets.layouts.L7DCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.LandscapeCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.MovieCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.L7DItemDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.cache.DistributorCache;
import com.melvero.mca.gvpclient.cache.ProducerCache;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.entities.DistributorEntity;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasCompanyProducer;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;

import java.util.ArrayList;
import java.util.List;

public class ItaasVodCatalogAdapter extends CoverAdapter<ItaasVodCatalogItem> {

    private static final String TAG = "i";

    /**
     * Routes VoD taps to openDetail; portrait covers also call it directly.
     */
    private VoDItemDetailListener detailListener;
    private L7DItemDetailListener itemClickListener;
    /**
     * The adapter's own copy of the caller's list, or null until updateSubscriptions gets a
     * non-null list; passed unchanged to every bound cover.
     */
    private ArrayList<Subscription> subscriptions;

    public ItaasVodCatalogAdapter(Context context, int width, Breadcrumb breadcrumb) {
        super(context, width, breadcrumb);

        // Starts with no subscriptions, so covers bind with null until updateSubscriptions is
        // called.
        setSubscriptions(null);

        // Each lambda calls the openDetail overload that matches its listener's item type.
        detailListener = (item, position, formerSolution) -> openDetail(item, position, formerSolution);
        itemClickListener = (itemL7D, position, formerSolution) -> openDetail(itemL7D, position, formerSolution);
    }

    private void openDetail(VoDItem item, int position, ContentType formerSolution) {
        // The track event combines the item's track ID with the tapped position and former
        // solution before ContentActions opens the detail.
        ContentActions.showVodItem(item, createTrackEvent(item.getTrackID(), position, formerSolution));
    }

    private void openDetail(L7DItem item, int position, ContentType formerSolution) {
        ContentActions.showL7DItem(item, createTrackEvent(item.getTrackID(), position, formerSolution));
    }

    private void setSubscriptions(List<Subscription> subscriptions) {
        if (subscriptions != null) {
            // Copying means later changes to the caller's list don't reach the adapter; rows see
            // them only after the next updateSubscriptions.
            this.subscriptions = new ArrayList<>(subscriptions);
        } else {
            this.subscriptions = null;
        }
    }

    public final void updateSubscriptions(List<Subscription> subscriptions) {
        setSubscriptions(subscriptions);
        // Any row's subscription state may change, so the whole data set is redrawn rather than
        // single items.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 6 gets the L7D layout and 4 the landscape layout; 3 or any other value gets the
        // portrait layout, matching getItemViewType's output.
        switch (viewType) {
            case 6:
                View itemViewL7D = inflateItem(R.layout.item_cover_l7d, parent);
                viewHolder = new L7DViewHolder(itemViewL7D);
                break;
            case 4:
                View itemViewLandscape = inflateItem(R.layout.item_cover_landscape, parent);
                viewHolder = new LandscapeViewHolder(itemViewLandscape);
                break;
            default:
                View itemViewPortrait = inflateItem(R.layout.item_cover_portrait, parent);
                viewHolder = new PortraitViewHolder(itemViewPortrait);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 6:
                final L7DItem item = getItem(position);
                // Distributor details come from DistributorCache, looked up by the item's
                // distributor key.
                final DistributorEntity distributor = DistributorCache.getDistributor(item.getDistributor());
                L7DViewHolder l7DViewHolder = (L7DViewHolder) holder;
                // Reset first because recycled holders still carry the previous item's state.
                l7DViewHolder.coverLayout.reset();
                l7DViewHolder.coverLayout.setView(item, distributor, itemWidth, false, itemClickListener, subscriptions, position, ContentType.UNKNOWN);
                break;
            case 4:
                final VoDItem itemLandscape = getItem(position);
                // Landscape covers show the producer found in ProducerCache by the item's provider
                // ID.
                final ItaasCompanyProducer producer = ProducerCache.getProducer(itemLandscape.getProviderId());
                LandscapeViewHolder landscapeViewHolder = (LandscapeViewHolder) holder;
                landscapeViewHolder.coverLayout.reset();
                landscapeViewHolder.coverLayout.setView(itemLandscape, producer, itemWidth, false, detailListener, subscriptions, position, ContentType.UNKNOWN);
                break;
            default:
                final VoDItem itemVoD = getItem(position);
                PortraitViewHolder portraitViewHolder = (PortraitViewHolder) holder;

                portraitViewHolder.coverLayout.clearCover();
                // Portrait width is 0.68 of the row height, truncated: an itemHeight of 100 gives
                // a width of 68.
                portraitViewHolder.coverLayout.setVodCoverWithSubscriptions(
                        itemVoD, (int) (itemHeight * 0.68), itemHeight, subscriptions);

                // A new listener is set on each bind so a recycled cover opens its current item;
                // this portrait path reports position -1.
                portraitViewHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        detailListener.loadDetail(itemVoD, -1, ContentType.UNKNOWN);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Portrait (3) is the fallback for out-of-range positions and for items with no usable
        // image URL.
        int resType = 3;

        if (position < getItemCount()) {
            // get the current cover type
            ItaasVodCatalogItem item = getItem(position);

            // Catch-up items always use type 6, whatever image URLs they carry.
            if (item.getCommercializationType() == CommercializationType.NETWORK_CATCHUP) {
                resType = 6;
            } else {
                String coverUrl = item.getCoverImageUrl();
                String editorialUrl = item.getEditorialImageUrl();
                String landscapeCoverImageUrl = item.getLandscapeCoverImageUrl();

                // A non-empty cover URL wins; otherwise a non-empty editorial or landscape URL
                // gives type 4. Example: cover null, editorial empty and landscape set gives 4,
                // while all three empty stays 3.
                if (coverUrl != null && !coverUrl.isEmpty()) {
                    resType = 3;
                } else if ((editorialUrl != null && !editorialUrl.isEmpty()) || (landscapeCoverImageUrl != null && !landscapeCoverImageUrl.isEmpty())) {
                    resType = 4;
                }
            }
        }

        return resType;
    }

    final class PortraitViewHolder extends RecyclerView.ViewHolder {
        public MovieCoverLayout coverLayout; // Portrait image layout

        public PortraitViewHolder(View view) {
            super(view);
            coverLayout = view.findViewById(R.id.widget_cover_portrait);
        }
    }

    final class LandscapeViewHolder extends RecyclerView.ViewHolder {
        public LandscapeCoverLayout coverLayout; // Landscape image layout

        public LandscapeViewHolder(View view) {
            super(view);
            coverLayout = view.findViewById(R.id.widget_cover_landscape);
        }
    }

    final class L7DViewHolder extends RecyclerView.ViewHolder {
        public L7DCoverLayout coverLayout; // L7D image layout

        public L7DViewHolder(View view) {
            super(view);
            coverLayout = view.findViewById(R.id.widget_cover_l7d);
        }
    }
}
