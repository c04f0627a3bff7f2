package com.melvero.mca.go.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the visible rows of a home screen on every minute tick.
 */
final class TimeTickReceiver extends BroadcastReceiver {

    private final HomeBaseFragment fragment;

    TimeTickReceiver(HomeBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.executeTimeTickActions();
    }
}
