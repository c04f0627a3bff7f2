package com.melvero.mca.go.catchup.schedule.cache.listener;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;

import java.util.List;

/**
 * Receives the schedules that ScheduleCache loads for a live channel.
 */
public interface CatchupListener {

    /**
     * schedules may be null when the server sent no list.
     */
    void onSchedulesLoaded(ItaasChannel channel, List<ItaasSchedule> schedules);

    void onSchedulesFailed(ItaasChannel channel);
}
