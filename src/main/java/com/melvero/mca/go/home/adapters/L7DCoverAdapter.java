package com.melvero.mca.go.home.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.widgets.layouts.L7DCoverLayout;
import com.melvero.mca.go.common.widgets.layouts.detail.L7DItemDetailListener;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.cache.DistributorCache;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.entities.DistributorEntity;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;

import java.util.ArrayList;

/**
 * A cover adapter for L7D
 */
public class L7DCoverAdapter extends CoverAdapter<L7DItem> {
    /**
     * Copy of the caller's list, or null. It is handed to each cover on bind.
     */
    private ArrayList<Subscription> subscriptions;
    private L7DItemDetailListener listener;

    private final static String TAG = "e";

    /**
     * The L7D cover adapter constructor
     */
    private L7DCoverAdapter(Context context, int itemWidth, ArrayList<Subscription> subscriptions, Breadcrumb tracker) {
        // Reachable only through the public constructor, which then replaces the default listener
        // set here when a custom one is given.
        super(context, itemWidth, tracker);

        this.setSubscriptions(subscriptions);

        // By default open the selected item
        this.listener = (item, position, contentType) -> openItem(item, position, contentType);
    }

    private void openItem(L7DItem item, int position, ContentType contentType) {
        Breadcrumb event = createTrackEvent(item.getTrackID(), position, contentType);
        ContentActions.showL7DItem(item, event);
    }

    /**
     * The L7D cover adapter constructor with a custom listener
     */
    public L7DCoverAdapter(Context context,
                           int itemWidth,
                           ArrayList<Subscription> subscriptions,
                           L7DItemDetailListener listener,
                           Breadcrumb tracker) {
        // Runs the default setup first. The listener passed in then overrides the default, unless
        // it is null.
        this(context, itemWidth, subscriptions, tracker);

        // Set the listener
        if (listener != null) {
            this.listener = listener;
        }
    }

    // =====  SETTERS / GETTERS  ===============================================================

    /**
     * Sets the subscriptions
     */
    final void setSubscriptions(ArrayList<Subscription> subscriptions) {
        // A null list stays null. Otherwise the list is copied, so later changes by the caller do
        // not affect bound covers.
        if (subscriptions != null) {
            this.subscriptions = new ArrayList<>(subscriptions);
        } else {
            this.subscriptions = null;
        }
    }
    // ======  VIEW HOLDER CREATION AND BINDING  ==================================================

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every position inflates the L7D cover layout.
        View v = inflateItem(R.layout.item_cover_l7d, parent);
        return new L7DListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final L7DItem item = getItem(position);

        // Distributor is read from the cache by the item's distributor value on every bind.
        final DistributorEntity distributor = DistributorCache.getDistributor(item.getDistributor());

        final L7DListViewHolder itemHolder = (L7DListViewHolder) holder;

        // Reset the content
        itemHolder.coverLayout.reset();

        // Set the layout contents according to the provided data
        itemHolder.coverLayout.setView(item, distributor, itemWidth, false, listener, subscriptions, position, ContentType.UNKNOWN);
    }

    // =====  VIEW HOLDERS  ====================================================================

    /**
     * A L7D list view holder
     */
    final class L7DListViewHolder extends RecyclerView.ViewHolder {
        public L7DCoverLayout coverLayout;

        public L7DListViewHolder(View itemView) {
            super(itemView);

            this.coverLayout = (L7DCoverLayout) itemView.findViewById(R.id.widget_cover_l7d);
        }
    }
}
