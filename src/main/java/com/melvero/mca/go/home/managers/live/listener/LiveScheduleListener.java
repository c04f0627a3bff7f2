package com.melvero.mca.go.home.managers.live.listener;

import com.melvero.mca.gvpclient.model.LiveSchedule;

import java.util.List;

/**
 * Receives the "live now" schedules that LiveScheduleManager loads.
 */
public interface LiveScheduleListener {

    /**
     * At most 20 schedules; channels without one come as placeholders with id -1.
     */
    void onSuccess(List<? extends LiveSchedule> schedules);

    /**
     * No schedules to show; the message is a string resource id.
     */
    void onError(int message);

    /**
     * The EPG or the schedule request failed; failurePanel is true when the EPG itself failed.
     */
    void onFailure(boolean failurePanel);
}
