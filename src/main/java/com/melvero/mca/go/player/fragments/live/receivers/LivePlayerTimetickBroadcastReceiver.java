package com.melvero.mca.go.player.fragments.live.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvero.mca.go.player.events.PlayerEvents;

/**
 * Hears the system's minute tick while the live player is open and passes it on, so the player
 * follows the programme that airs now.
 */
public class LivePlayerTimetickBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            PlayerEvents.onPlayerPaused();
        }
    }
}
