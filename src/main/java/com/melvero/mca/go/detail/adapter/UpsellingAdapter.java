/*
 * Shows one SubscriptionCoverLayout per subscription in a RecyclerView. setSubscriptions copies
 * the given items into the adapter's own list, which getItemCount, onBindViewHolder and getTotal
 * all read. Each bind sizes the cover image from the fixed height, sets the title, and sets a tap
 * that passes the subscription id to ContentActions.openRecording.
 */
package com.melvero.mca.go.detail.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.widgets.layouts.SubscriptionCoverLayout;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscriptions that would give access to a detail's content (its upselling), one cover each,
 * as wide as 16:9 of the given height. A tap opens the subscription's detail.
 */
public class UpsellingAdapter extends RecyclerView.Adapter<UpsellingAdapter.ViewHolder> {

    private final Context context;
    private final int coverHeight;
    private final Breadcrumb breadcrumb;
    /**
     * Owned by the adapter: callers' lists are copied in, so later changes to them don't show
     * until setSubscriptions is called again.
     */
    private final List<ItaasSubscription> subscriptions = new ArrayList<>();

    public UpsellingAdapter(Context context, int coverHeight, Breadcrumb breadcrumb) {
        this.context = context;
        this.coverHeight = coverHeight;
        this.breadcrumb = breadcrumb;
    }

    public void setSubscriptions(List<ItaasSubscription> items) {
        subscriptions.clear();
        // A null list leaves the adapter empty rather than failing.
        if (items != null) {
            subscriptions.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** The ids of the subscriptions shown, which the swipe events report. */
    public List<Long> getTotal() {
        // Built fresh on each call, in display order, so a caller can't change the adapter's list
        // through it.
        List<Long> ids = new ArrayList<>();
        for (ItaasSubscription subscription : subscriptions) {
            ids.add(subscription.getId());
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cover view is built in code, so parent is not used to inflate it.
        return new ViewHolder(new SubscriptionCoverLayout(context));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ItaasSubscription subscription = subscriptions.get(position);
        // 1.78 approximates 16:9: a height of 200 gives a width of 356, with any fraction cut off
        // by the int cast.
        int width = (int) (coverHeight * 1.78);
        holder.cover.title.setText(subscription.title);
        holder.cover.coverImage.loadSubscriptionImage(subscription, width, coverHeight);
        holder.cover.setOnClickListener(v -> ContentActions.openRecording(subscription.getId()));
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final SubscriptionCoverLayout cover;

        ViewHolder(SubscriptionCoverLayout cover) {
            super(cover);
            this.cover = cover;
        }
    }
}
