/*
 * Listens for EPG broadcasts and, once the channel list has finished loading without a failure,
 * asks the home fragment to load its visible channels again.
 */
package com.melvero.mca.go.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvero.mca.gvpclient.cache.EpgManager;

/**
 * Loads the visible rows of a home screen again once the EPG channels have loaded.
 */
final class EpgReceiver extends BroadcastReceiver {

    private final HomeBaseFragment fragment;

    EpgReceiver(HomeBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras carry no event type and are ignored.
        if (intent.getExtras() == null) {
            return;
        }
        EpgManager.EpgEventType eventType = (EpgManager.EpgEventType) intent.getExtras().get("EPGEvent");
        // Other actions, other event types or a failed channel load leave the rows as they are.
        if ("com.melvero.mca.gvpclient.request.epg.channels".equals(intent.getAction())
                && EpgManager.EpgEventType.END.equals(eventType)
                && !EpgManager.getInstance(context).channelsFailed) {
            fragment.downloadVisibleChannels();
        }
    }
}
