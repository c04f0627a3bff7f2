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
    public String title = null;
    public String subtitle = null;
    public int trackingCode;
    public ContentType origin;
    public int position = -1;

    public LiveScheduleEvent(LiveSchedule itemSchedule, int index, Breadcrumb breadcrumb) {
        // The breadcrumb must be non-null.
        super(breadcrumb.eventType);
        schedule = itemSchedule;
        // title and subtitle come from the breadcrumb, not from the schedule.
        title = breadcrumb.trackId;
        subtitle = breadcrumb.uxReference;
        // Without an item list, trackingCode keeps the int default 0.
        if (breadcrumb.itemList != null)
            trackingCode = breadcrumb.itemList.position;
        origin = breadcrumb.contentType;
        // position is -1 for most callers in ContentActions.
        position = index;
    }

}
