/*
 * Per-slot completion for updateSchedules. Success broadcasts END for the slot's event and then
 * runs ClearEmptyScheduleTask with no callback; failure broadcasts ERROR.
 */
package com.melvero.mca.gvpclient.cache;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;
import com.melvero.mca.gvpclient.epg.UpdateStatus;

final class ScheduleSlotCallback implements EpgUpdateCallback {
    final EpgManager manager;
    final String event;

    ScheduleSlotCallback(final EpgManager manager, final String event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void onSuccess(Object data) {
        manager.notifyEpgEvent(event, EpgManager.EpgEventType.END);
        GVPClient.runTask(new ClearEmptyScheduleTask(manager), null);
    }

    @Override
    public void onError(UpdateStatus status) {
        manager.notifyEpgEvent(event, EpgManager.EpgEventType.ERROR);
    }
}
