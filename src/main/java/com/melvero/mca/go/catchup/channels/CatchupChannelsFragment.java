/*
 * Grid of catch-up channels below one parent channel id, fed by the shared channel catalog instead
 * of its own requests. The fragment listens to the catalog only while resumed. When onLoaded fires
 * it rebuilds the list and hands it to onSuccess as a single page. onPageLoaded then shows the
 * items or an empty state, and a catalog failure becomes an error page. Scroll stops are reported
 * to analytics with the ids of the visible items.
 */
package com.melvero.mca.go.catchup.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.catchup.cover.ChannelCoverAdapter;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.channels.callback.ChannelsCallback;
import com.melvero.mca.go.common.dialog.GridFragment;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

public class CatchupChannelsFragment extends GridFragment<ItaasChannel> implements ChannelsCallback {
    private static final String TAG = "a";

    private long channelId = -1;

    /**
     * The id travels in the fragment arguments so it is available again in onCreate when the
     * fragment is recreated.
     */
    public static CatchupChannelsFragment newInstance(long channelId) {
        CatchupChannelsFragment fragment = new CatchupChannelsFragment();
        Bundle args = new Bundle();
        args.putLong("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the argument is absent.
        channelId = getArguments().getLong("channelId", -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catalog callbacks reach this fragment only between onResume and onPause.
        ChannelCatalog.getInstance(getActivity()).registerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createGridView(inflater, container, new ChannelCoverAdapter(getActivity(), new Breadcrumb()),
                    R.string.library_error, R.string.library_error_link);
    }

    @Override
    public final String buildTitle(boolean firstLoadFinished) {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        ChannelCatalog.getInstance(getActivity()).unregisterListener(this);
    }

    @Override
    public final void loadData() {
        // Nothing to do
    }

    @Override
    public final void onPageLoaded(int offset, List<?> data, boolean isLastPage) {
        // A null or empty page shows the no-content view instead of an empty grid.
        if (data != null && !data.isEmpty()) {
            // The cast relies on the pages being the channel lists built in onLoaded.
            showItems((List<ItaasChannel>) data, isLastPage);
        } else {
            showNoContent();
        }
    }

    @Override
    public final void onLoadFailed() {
        showErrorPage(new GvpException("Channels retrieving error"));
    }

    @Override
    public final void onLoaded() {
        // Cleared first so that a repeated onLoaded replaces the grid instead of appending
        // duplicates.
        clearAdapter();
        ChannelCatalog catalog = ChannelCatalog.getInstance(getActivity());

        List<ItaasChannel> candidates = new ArrayList<>();

        // The root catch-up id lists every catch-up channel; any other id lists only that
        // channel's subcategory items.
        if (channelId == catalog.getRootCatchupId()) {
            candidates.addAll(catalog.getCatchupChannels());
        } else {
            candidates.addAll(catalog.getSubcategoryItems(channelId));
        }

        // The whole list is delivered as a single page. For 12 channels the call is
        // onSuccess(list, 0, 12, 12).
        onSuccess(candidates, 0, candidates.size(), candidates.size());
    }

    @Override
    public final void onScrollIdle(int firstVisibleItem, int lastVisibleItem) {
        // Scroll events can arrive after detachment or before the adapter exists; these are
        // ignored.
        if (getActivity() == null || adapter == null) {
            return;
        }
        AnalyticsTracker.trackScrollChannelEvent(getActivity(),
                PlayerEventType.BROWSE_CATCHUPCHANNEL_SCROLL, firstVisibleItem,
                adapter.getVisibleItemIds(firstVisibleItem, lastVisibleItem));
    }

    @Override
    public final void onRequestSuccess(GvpSession session) {
        // Nothing to do
    }
}
