/*
 * Bus event carrying a selected BannerItem. From the non-null breadcrumb it keeps only the event
 * type, with no track id or position, unlike MovieEvent.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.gvpclient.model.interfaces.BannerItem;

/**
 * Evento de selección de un banner
 */
public final class BannerEvent extends BaseEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public BannerItem banner = null;

    public BannerEvent(BannerItem item, Breadcrumb breadcrumb) {
        super(breadcrumb.eventType);
        banner = item;
    }

}
