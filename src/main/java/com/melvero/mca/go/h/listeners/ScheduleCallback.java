package com.melvero.mca.go.h.listeners;

import com.melvero.mca.gvpclient.model.LiveSchedule;

/**
 * Callback to pass information related to the schedule loaded for the current channel.
 */
public interface ScheduleCallback {

    /**
     * Pass information related to the schedule loaded for the current channel.
     */
    void onScheduleLoaded( LiveSchedule schedule, boolean showSuccess, boolean playPlayer, boolean isInternal );

    /**
     * Pass information related to the schedule loaded for the current channel.
     */
    void onScheduleChanged( LiveSchedule schedule, boolean isInternal );

}
