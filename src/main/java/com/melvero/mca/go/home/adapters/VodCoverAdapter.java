/*
 * Shows a mixed row of catalog items, choosing one of four cover layouts for each position: live,
 * landscape, L7D or portrait. getItemViewType picks the kind from the item's pid,
 * commercialization type and available image URLs. onCreateViewHolder inflates the matching layout
 * and onBindViewHolder fills it, passing each layout the listener for its kind and, except for
 * live, the current subscriptions. By default the listeners open the item with a tracking event
 * built from the shared tracker; the constructor that takes listeners replaces all three. Live
 * layouts are recorded by schedule id as they are bound.
 */
package com.melvero.mca.go.home.adapters;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.widgets.layouts.L7DCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.LandscapeCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.LiveCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.MovieCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.L7DItemDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.LiveScheduleDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.cache.DistributorCache;
import com.melvero.mca.gvpclient.cache.ProducerCache;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.entities.DistributorEntity;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasCompanyProducer;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;

import java.util.ArrayList;
import java.util.List;

/**
 * A cover adapter for catalog items (VoD, live and L7D)
 */
public class VodCoverAdapter extends CoverAdapter<ItaasGenericCatalogItem> {
    /**
     * May be null; updateSubscriptions replaces it and refreshes every row.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Package-visible and replaced by setListeners, it is the listener passed to every live cover
     * on bind.
     */
    LiveScheduleDetailListener liveListener;
    /**
     * One EpgDatabase per adapter, created in the constructor and passed to every live cover on
     * bind.
     */
    final EpgDatabase database;

    /**
     * Keyed by schedule id rather than by position; each live bind adds or replaces the entry for
     * its schedule.
     */
    LongSparseArray<LiveCoverLayout> liveLayouts = new LongSparseArray<>();

    private final static String TAG22 = "d";
    private L7DItemDetailListener l7dListener;
    private VoDItemDetailListener vodListener;

    /**
     * The VoD cover adapter constructor
     */
    public VodCoverAdapter(Context context, int itemWidth, ArrayList<Subscription> subscriptions, Breadcrumb tracker) {
        super(context, itemWidth, tracker);

        setSubscriptions(subscriptions);

        database = new EpgDatabase(context);

        // Reset the listeners
        setListeners(null, null, null);

        // By default the listeners open the selected item
        vodListener = (item, position, contentType) -> openVodItem(item, position, contentType);
        liveListener = (schedule, position, contentType) -> openLiveSchedule(schedule, position, contentType);
        l7dListener = (item, position, contentType) -> openL7DItem(item, position, contentType);
    }

    /**
     * Default VoD action: a copy of the tracker carrying the track id, clicked position, content
     * type and an empty section type, then the VoD detail.
     */
    private void openVodItem(VoDItem item, int position, ContentType contentType) {
        Breadcrumb event = createTrackEvent(item.getTrackID(), position, contentType);
        ContentActions.showVodItem(item, event);
    }

    /**
     * Builds the same tracking event as openVodItem, then opens the live schedule detail.
     */
    private void openLiveSchedule(LiveSchedule item, int position, ContentType contentType) {
        Breadcrumb event = createTrackEvent(item.getTrackID(), position, contentType);
        ContentActions.showLiveSchedule(item, event);
    }

    /**
     * Builds the same tracking event as openVodItem, then opens the L7D detail.
     */
    private void openL7DItem(L7DItem item, int position, ContentType contentType) {
        Breadcrumb event = createTrackEvent(item.getTrackID(), position, contentType);
        ContentActions.showL7DItem(item, event);
    }

    /**
     * The VoD cover adapter constructor with custom listeners
     */
    public VodCoverAdapter(Context context,
                           int itemWidth,
                           ArrayList<Subscription> subscriptions,
                           VoDItemDetailListener vodListener,
                           LiveScheduleDetailListener liveListener,
                           L7DItemDetailListener l7dListener,
                           Breadcrumb tracker) {
        // Runs the defaults first; setListeners then stores all three arguments as given, so a
        // null argument replaces that default with null rather than keeping it.
        this(context, itemWidth, subscriptions, tracker);
        setListeners(vodListener, liveListener, l7dListener);
    }

    // =====  OTHER  ===========================================================================

    /**
     * Set the listeners
     */
    private void setListeners(VoDItemDetailListener vodListener,
                              LiveScheduleDetailListener liveListener,
                              L7DItemDetailListener l7dListener) {
        this.vodListener = vodListener;
        this.liveListener = liveListener;
        this.l7dListener = l7dListener;
    }

    /**
     * Sets the subscriptions
     */
    private void setSubscriptions(List<Subscription> subscriptions) {
        // A null list clears the subscriptions; otherwise a copy is kept, so later changes to the
        // caller's list are not seen.
        if (subscriptions != null) {
            this.subscriptions = new ArrayList<>(subscriptions);
        } else {
            this.subscriptions = null;
        }
    }

    /**
     * Updates the subscriptions and refreshes the adapter
     */
    public final void updateSubscriptions(List<Subscription> data) {
        setSubscriptions(data);
        // A full refresh, since the landscape, L7D and portrait covers all read the subscriptions
        // when bound.
        notifyDataSetChanged();
    }

    // ======  VIEW HOLDER CREATION AND BINDING  ==================================================

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // The cases must match the values getItemViewType returns; 3, the portrait value, reaches
        // default, as does any other value.
        switch (viewType) {
            case 2: { // Live
                v = inflateItem(R.layout.item_cover_live, parent);
                holder = new LiveCoverViewHolder(v);
                break;
            }
            case 4: { // Landscape
                v = inflateItem(R.layout.item_cover_landscape, parent);
                holder = new LandscapeCoverViewHolder(v);
                break;
            }
            case 6: { // L7D
                v = inflateItem(R.layout.item_cover_l7d, parent);
                holder = new L7DCoverViewHolder(v);
                break;
            }

            default: { // Portrait
                v = inflateItem(R.layout.item_cover_portrait, parent);
                holder = new MovieCoverViewHolder(v);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder's view type selects both the cast and the type the item is read as, so it
        // must agree with getItemViewType for this position.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 2: { // Live
                // Live covers get the shared EPG database and the live listener but no
                // subscriptions.
                final LiveSchedule item = getItem(position);

                LiveCoverViewHolder itemHolder = (LiveCoverViewHolder) holder;

                // Reset the content
                itemHolder.coverLayout.clearCover(LiveCoverLayout.coverBackgroundColor);

                // Apply the desired size
                itemHolder.coverLayout.setSize(itemWidth);

                // Set the layout contents according to the provided data
                itemHolder.coverLayout.setView(item, item.channelMode, database, liveListener, position, ContentType.UNKNOWN);

                // Save the live layout in order to be able to perform time-ticks
                liveLayouts.put(item.id, itemHolder.coverLayout);

                break;
            }
            case 4: { // Landscape
                final VoDItem item = getItem(position);

                // The producer is looked up in the cache by the item's provider id and passed to
                // the landscape layout with the item.
                ItaasCompanyProducer producerItaasBean = ProducerCache.getProducer(item.getProviderId());
                LandscapeCoverViewHolder itemHolder = (LandscapeCoverViewHolder) holder;

                // Reset the content
                itemHolder.coverLayout.reset();

                // Set the layout contents according to the provided data
                itemHolder.coverLayout.setView(item, producerItaasBean, itemWidth, false, vodListener, subscriptions, position, ContentType.UNKNOWN);


                break;
            }
            case 6: { // L7D
                final L7DItem item = getItem(position);

                // The L7D cover receives the distributor looked up in the cache for the item's
                // distributor, plus the L7D listener.
                DistributorEntity distributor = DistributorCache.getDistributor(item.getDistributor());

                L7DCoverViewHolder itemHolder = (L7DCoverViewHolder) holder;

                // Reset the content
                itemHolder.coverLayout.reset();

                // Set the layout contents according to the provided data
                itemHolder.coverLayout.setView(item, distributor, itemWidth, false, l7dListener, subscriptions, position, ContentType.UNKNOWN);

                break;
            }
            default: { // Portrait
                // Portrait covers keep the row height and take 68% of it as width, e.g. itemWidth
                // 320 gives itemHeight 179 and a width of (int)(179 * 0.68) = 121.
                final VoDItem item = getItem(position);

                MovieCoverViewHolder itemHolder = (MovieCoverViewHolder) holder;

                // Reset the content
                itemHolder.coverLayout.clearCover();

                // Apply the desired (portrait) width and portrait height
                itemHolder.coverLayout.setVodCoverWithSubscriptions(item, (int) (itemHeight * .68), itemHeight, subscriptions);

                // Reports the adapter position and UNKNOWN.
                itemHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, so the report follows the
                        // row's current position; it can be RecyclerView.NO_POSITION when the
                        // holder no longer has one.
                        vodListener.loadDetail(item, holder.getAdapterPosition(), ContentType.UNKNOWN);
                    }
                });
                break;
            }
        }
    }

    // ======  VIEW TYPE SETTINGS  ================================================================

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Portrait is the fallback for every position not matched below, including a position past
        // the end of the list.
        viewType = 3; // Portrait

        if (position < getItemCount()) {
            ItaasGenericCatalogItem item = getItem(position);
            String coverUrl = item.getCoverImageUrl();
            String editorialUrl = item.getEditorialImageUrl();
            String landscapeUrl = item.getLandscapeCoverImageUrl();

            // Checked in this order, so a pid containing LSC is live whatever its
            // commercialization type or images, and NETWORK_CATCHUP takes precedence over the
            // image checks.
            if (item.pid.contains("LSC")) {
                viewType = 2; // Live
            } else if (item.getCommercializationType() == CommercializationType.NETWORK_CATCHUP) { //CATCH UP
                viewType = 6; // L7D
            } else if (coverUrl == null || coverUrl.isEmpty()) {
                // Landscape only when there is no cover URL and an editorial or landscape URL is
                // present; && binds tighter than ||, so either non-empty URL is enough. Example:
                // no cover, empty editorial and a landscape URL set gives 4.
                if ((editorialUrl != null && !editorialUrl.isEmpty())
                        || landscapeUrl != null && !landscapeUrl.isEmpty()) {
                    viewType = 4; // Landscape
                }
            }
        }
        return viewType;
    }

    // =====  VIEW HOLDERS  ====================================================================

    /**
     * A standard L7D cover view holder
     */
    final class L7DCoverViewHolder extends RecyclerView.ViewHolder {
        public L7DCoverLayout coverLayout;

        public L7DCoverViewHolder(View itemView) {
            super(itemView);
            // Each holder looks up its cover layout once, when it is created, by the id in its
            // inflated layout; the cast fails if that view is of another type.
            coverLayout = (L7DCoverLayout) itemView.findViewById(R.id.widget_cover_l7d);
        }
    }

    /**
     * A live cover view holder
     */
    final class LiveCoverViewHolder extends RecyclerView.ViewHolder {
        public LiveCoverLayout coverLayout;

        public LiveCoverViewHolder(View itemView) {
            super(itemView);
            coverLayout = (LiveCoverLayout) itemView.findViewById(R.id.widget_cover_live);
        }
    }

    /**
     * A landscape cover view holder
     */
    final class LandscapeCoverViewHolder extends RecyclerView.ViewHolder {
        public LandscapeCoverLayout coverLayout;

        public LandscapeCoverViewHolder(View itemView) {
            super(itemView);
            coverLayout = (LandscapeCoverLayout) itemView.findViewById(R.id.widget_cover_landscape);
        }
    }

    /**
     * A standard cover view holder
     */
    final class MovieCoverViewHolder extends RecyclerView.ViewHolder {
        public MovieCoverLayout coverLayout;

        public MovieCoverViewHolder(View itemView) {
            super(itemView);
            coverLayout = (MovieCoverLayout) itemView.findViewById(R.id.widget_cover_portrait);
        }
    }
}
