/*
 * Light event holding a LiveSchedule and its list position, posted by BaseActions.postSchedule.
 * Unlike LiveScheduleEvent, it carries no breadcrumb data and no event type.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.gvpclient.model.LiveSchedule;

/**
 * Evento con un LiveSchedule y su posición
 */
public final class ScheduleEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public final LiveSchedule schedule;
    public final int position;


    /// Constructor ---------------------------------------------------------------------------------------
    public ScheduleEvent(LiveSchedule item, int index) {
        schedule = item;
        position = index;
    }

}
