/*
 * Event that opens a live schedule, built by ContentActions.dispatchLiveSchedule from the
 * schedule, a list index and a non-null breadcrumb.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.model.LiveSchedule;

/**
 * Evento de muestra el contenido seleccionado
 */
public final class LiveScheduleEvent extends BaseEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public LiveSchedule schedule;
    public String channelName = null;
    public String channelLogoUrl = null;
    public int trackPosition;
    public ContentType contentType;
    public int position = -1;

    public LiveScheduleEvent(LiveSchedule itemSchedule, int index, Breadcrumb breadcrumb) {
        super(breadcrumb.eventType);
        schedule = itemSchedule;
        // channelName is filled from breadcrumb.trackId and channelLogoUrl from
        // breadcrumb.uxReference, not from the schedule.
        channelName = breadcrumb.trackId;
        channelLogoUrl = breadcrumb.uxReference;
        // Without an item list, trackPosition stays 0. The position field below takes the caller's
        // index, which is -1 from every ContentActions method except showLiveScheduleAt.
        if (breadcrumb.itemList != null)
            trackPosition = breadcrumb.itemList.position;
        contentType = breadcrumb.contentType;
        position = index;
    }

}
