package com.melvero.mca.gvpclient.cache;

import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;
import com.melvero.mca.gvpclient.epg.UpdateStatus;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;

/**
 * Final step of a channel sync: refreshes channels, broadcasts END, then either reports to the
 * listener or loads today's schedules.
 */
final class EpgSaveCallback implements EpgUpdateCallback {
    final LiveStreamsResultCallback parent;

    EpgSaveCallback(final LiveStreamsResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object data) {

        // Passed on as the channel id list for the listener or the schedule load.
        final ArrayList savedChannelsData = (ArrayList) data;

        // The refresh runs before END is broadcast.
        parent.parent.manager.getDatabase().refreshEpgChannels();

        parent.parent.manager.notifyEpgEvent("com.melvero.mca.gvpclient.request.epg.channels", EpgManager.EpgEventType.END);
        if (parent.parent.listener != null) {
            // notify that normal EPG process has finished
            parent.parent.listener.onGvpRequestSuccess(savedChannelsData);
        } else {
            // without a listener, start loading today's schedules for the live channels
            parent.parent.manager.updateSchedulesForLiveChannelsToday(savedChannelsData, "com.melvero.mca.gvpclient.request.epg.liveschedules");
        }
    }

    /**
     * A save error still broadcasts END and reports the failure to the listener, so waiting
     * callers learn the sync has ended.
     */
    @Override
    public void onError(UpdateStatus status) {
        parent.parent.manager.notifyEpgEvent("com.melvero.mca.gvpclient.request.epg.channels", EpgManager.EpgEventType.END);
        if (parent.parent.listener != null) {
            parent.parent.listener.onGvpRequestFailure(new GvpException(status.name()));
        }
    }
}
