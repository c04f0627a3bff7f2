/*
 * Adapts VoD items to a RecyclerView grid of portrait or landscape covers. getItemViewType chooses
 * the style from the image URLs an item has, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills that layout with the subscription list and, for landscape, with the
 * producer from ProducerCache. Taps go to the detailListener supplied through the public
 * constructor.
 */
package com.melvero.mca.go.home.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.widgets.layouts.LandscapeCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.MovieCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.cache.ProducerCache;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasCompanyProducer;

import java.util.ArrayList;
import java.util.List;

/**
 * VoD Adapter
 * <p/>
 */
public class VoDCoverAdapter extends CoverAdapter<VoDItem> {

    private static final String TAG = "j";

    private VoDItemDetailListener detailListener;
    /**
     * Copy of the list given at construction, or null; handed to each bound cover.
     */
    private ArrayList<Subscription> subscriptions;

    /**
     * Default Constructor
     *
     * @param context The Application Context
     * @param width   Item width to display
     */
    private VoDCoverAdapter(Context context, int width, ArrayList<Subscription> subscriptions, Breadcrumb breadcrumb) {
        // Sets the subscriptions and a default listener that opens the detail through openDetail;
        // the public constructor then replaces that listener.
        super(context, width, breadcrumb);

        setSubscriptions(subscriptions);

        detailListener = (item, position, formerSolution) -> openDetail(item, position, formerSolution);
    }

    private void openDetail(VoDItem item, final int position, ContentType formerSolution) {
        ContentActions.showVodItem(item, createTrackEvent(item.getTrackID(), position, formerSolution));
    }

    final void setSubscriptions(List<Subscription> subscriptions) {
        if (subscriptions != null) {
            // Copied so later changes to the caller's list don't alter the covers. This setter
            // doesn't notify the adapter, so rows already bound keep the old list until they are
            // rebound.
            this.subscriptions = new ArrayList<>(subscriptions);
        } else {
            this.subscriptions = null;
        }
    }

    /**
     * Default Constructor
     *
     * @param context        The Application Context
     * @param width          Item width to display
     * @param detailListener Listener to propagate detail
     */
    public VoDCoverAdapter(Context context, int width, ArrayList<Subscription> subscriptions, VoDItemDetailListener detailListener, Breadcrumb breadcrumb) {
        // The private constructor runs first, so the supplied listener overwrites the default one
        // set there.
        this(context, width, subscriptions, breadcrumb);
        this.detailListener = detailListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Only type 4 gets the landscape layout; 3 and any other type get the portrait layout.
        switch (viewType) {
            case 4:
                View itemViewvLandscape = inflateItem(R.layout.item_cover_landscape, parent);
                viewHolder = new LandscapeViewHolder(itemViewvLandscape);
                break;
            default:
                View itemViewPortrait = inflateItem(R.layout.item_cover_portrait, parent);
                viewHolder = new PortraitViewHolder(itemViewPortrait);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Portrait (3) is the default for out-of-range positions and for items with no non-empty
        // image URL.
        int resType = 3;

        if (position < getItemCount()) {
            // get the current cover type
            VoDItem item = getItem(position);

            String coverUrl = item.getCoverImageUrl();
            String editorialUrl = item.getEditorialImageUrl();
            String landscapeCoverUrl = item.getLandscapeCoverImageUrl();

            // The cover URL takes priority; an editorial or landscape URL alone yields landscape.
            // Example: cover "" with editorial set gives 4.
            if (coverUrl != null && !coverUrl.isEmpty()) {
                resType = 3;
            } else if ((editorialUrl != null && !editorialUrl.isEmpty()) || (landscapeCoverUrl != null && !landscapeCoverUrl.isEmpty())) {
                resType = 4;
            }
        }

        return resType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Fetched once before the switch; getItemViewType only returns 3 or 4, so the two cases
        // below cover every holder.
        final VoDItem item = getItem(position);

        switch (holder.getItemViewType()) {
            case 4:
                final ItaasCompanyProducer producer = ProducerCache.getProducer(item.getProviderId());
                LandscapeViewHolder landscapeViewHolder = (LandscapeViewHolder) holder;
                // Reset clears state left by the item this recycled holder showed before.
                landscapeViewHolder.coverLayout.reset();
                landscapeViewHolder.coverLayout.setView(item, producer, itemWidth, false, detailListener, subscriptions, position, ContentType.UNKNOWN);
                break;
            case 3:
                PortraitViewHolder portraitViewHolder = (PortraitViewHolder) holder;
                portraitViewHolder.coverLayout.clearCover();
                // Width is itemHeight times 0.68, cast to int: an itemHeight of 250 gives 170.
                portraitViewHolder.coverLayout.setVodCoverWithSubscriptions(
                        item, (int) (itemHeight * 0.68), itemHeight, subscriptions);

                // Rebinding replaces the listener, so a click opens the item and position captured
                // on this bind.
                portraitViewHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        detailListener.loadDetail(item, position, ContentType.UNKNOWN);
                    }
                });
                break;
        }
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
}
