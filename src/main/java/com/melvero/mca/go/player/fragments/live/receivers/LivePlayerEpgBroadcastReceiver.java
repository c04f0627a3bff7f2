package com.melvero.mca.go.player.fragments.live.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.gvpclient.cache.EpgManager;

/**
 * Broadcast receiver que notifica la recepción de los eventos del player de EPG.
 */
public class LivePlayerEpgBroadcastReceiver extends BroadcastReceiver
{

    public static final String TAG = LivePlayerEpgBroadcastReceiver.class.getSimpleName();


    /**
     * Runs for every broadcast this receiver is registered for; the extras must be present and
     * carry an "EPGEvent" value.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get extra data included in the Intent
        // Only the END EPG event stops the player; every other event value is ignored.
        if ( intent.getExtras().get("EPGEvent").equals(EpgManager.EpgEventType.END)){
            PlayerEvents.onPlayerStopped();
        }
    }


}
