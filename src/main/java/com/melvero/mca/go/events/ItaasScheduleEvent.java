package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;

/**
 * Evento de solicitud de detalle de contenidos TA
 */
public final class ItaasScheduleEvent extends BaseEvent {


    /// Member vars -------------------------------------------------------------------------------------------

    private ItaasSchedule schedule;
    public Breadcrumb tracking;
    public long timestamp = -1;
    private boolean active = true;
    private long channelId = -1;
    public boolean isLocal = false;

    /**
     * The breadcrumb must be non-null. scheduleId is stored in timestamp: the play-live use case
     * passes the start time there, and its from-miniplayer flag as live.
     */
    public ItaasScheduleEvent(final long channelId, boolean active, long scheduleId, boolean live, Breadcrumb breadcrumb) {
        super(breadcrumb.eventType);

        // Keeps the whole breadcrumb for subscribers.
        tracking = breadcrumb;
        this.active = active;
        this.channelId = channelId;
        timestamp = scheduleId;
        this.isLocal = live;
    }


    public final long getChannelId() {
        // When schedule is null, falls back to the channelId given to the constructor.
        return schedule != null ? schedule.channelId : channelId;
    }

}
