/*
 * Shows the catch-up channel grid for the channel whose id arrives in the intent extra
 * "channelId". If the channel catalog already knows that id, the grid fragment is added at once.
 * Otherwise the activity registers itself as the catalog's listener and adds the fragment from
 * onLoaded. It unregisters after a load, after a failure or on destroy. The channel title serves
 * as both the toolbar text and the fragment tag. Back handling depends on whether main-menu
 * selection is enabled and on the current drawer section.
 */
package com.melvero.mca.go.catchup.activities;

import android.os.Bundle;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.catchup.channels.CatchupChannelsFragment;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.channels.callback.ChannelsCallback;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.drawer.items.DrawerItem;
import com.melvero.mca.go.actions.DrawerActions;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

public class CatchupActivity extends BaseActivity implements ChannelsCallback {
    private static final String TAG = CatchupActivity.class.getSimpleName();

    /**
     * Stays -1 unless the intent carries the extra; only a positive id triggers the catalog lookup
     * below.
     */
    private long channelId = -1;

    private String title = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                channelId = extras.getLong("channelId", channelId);
            }
        }

        // With no positive id no fragment is added and no listener is registered, but the
        // analytics events below are still sent.
        if (channelId > 0) {
            ItaasChannel channel = ChannelCatalog.getInstance(this).getChannelById(channelId);
            if (channel == null) {
                // We wait for the catalogue loaded listener
                ChannelCatalog.getInstance(this).registerListener(this);
            } else {
                showCatchupChannel(channel);
            }
        }
        // Sent on every creation, whether or not the channel was found yet.
        Analytics.getAnalyticsManager().trackEvent(new AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.CATCHUP).setActivity(this).build());

        ChannelCatalog catalog = ChannelCatalog.getInstance(this);

        AnalyticsTracker.trackCatchupRootEvent(this, catalog.catchupChannel, PlayerEventType.BROWSE_CATCHUPCHANNEL_GRID);
    }

    /**
     * The title doubles as the fragment tag, so calling this again for the same channel finds the
     * existing fragment and adds no second grid.
     */
    private void showCatchupChannel(ItaasChannel node) {
        title = node.title;
        updateToolbar(title);
        CatchupChannelsFragment catchupChannelsFragment = CatchupChannelsFragment.newInstance(node.id);
        if (fragmentManager.findFragmentByTag(title) == null) {
            fragmentManager.beginTransaction().add(R.id.content_fragment, catchupChannelsFragment, title).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Covers the case where the catalog never called back, so it does not keep a destroyed
        // activity as its listener.
        ChannelCatalog.getInstance(this).unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public final boolean usesDrawerNavigation() {
        ChannelCatalog catalog = ChannelCatalog.getInstance(getApplicationContext());
        ItaasChannel topicNode = ChannelCatalog.getInstance(this).getChannelById(channelId);

        // Whether the drawer is used depends on the catalog's view of this channel, looked up
        // again on each call.
        return catalog.isDrawerChannel(topicNode);
    }

    @Override
    public void onBackPressed() {
        // With main-menu selection disabled, back reopens the current channel through openChannel
        // and skips the default handling.
        if (!GvpConfigManager.INSTANCE.isMainMenuSelectionEnabled()) {
            ItaasChannel channel = ChannelCatalog.getInstance(this).getChannelById(channelId);
            openChannel(channel);
            return;
        }
        DrawerItem drawerItem = getCurrentDrawerItem();
        if(drawerItem == null) {
            super.onBackPressed();
            return;
        }
        switch (drawerItem.getSection()) {
            // Only the HOME section is redirected; every other section, and no drawer item at all,
            // gets the default back behaviour.
            case HOME:
                DrawerActions.openSection(DrawerSection.HOME);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public final void onLoadFailed() {
        // After a failed load the listener is dropped and no grid is shown.
        ChannelCatalog.getInstance(CatchupActivity.this).unregisterListener(CatchupActivity.this);
    }

    @Override
    public final void onLoaded() {
        // The channel can still be missing after the catalog loads; then nothing is added, but the
        // listener is removed anyway.
        ItaasChannel channel = ChannelCatalog.getInstance(CatchupActivity.this).getChannelById(channelId);
        if (channel != null) {
            showCatchupChannel(channel);
        }
        ChannelCatalog.getInstance(CatchupActivity.this).unregisterListener(CatchupActivity.this);
    }

    @Override
    public final void onContentCleared() {
        // Restores the channel title; it is null until showCatchupChannel has run.
        updateToolbar(title);
    }
}
