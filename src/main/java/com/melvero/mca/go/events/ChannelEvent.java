package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

/**
 * Evento de muestra el canal
 */
public final class ChannelEvent extends BaseEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public ItaasChannel channel;
    public int position = -1;


    public ChannelEvent(ItaasChannel item, Breadcrumb breadcrumb) {
        // This is the only event here that accepts a null breadcrumb. Then eventType is UNKNOWN and
        // position stays -1.
        super(breadcrumb != null ? breadcrumb.eventType : PlayerEventType.UNKNOWN);
        channel = item;
        // Without an item list, position stays -1.
        if (breadcrumb != null && breadcrumb.itemList != null)
            position = breadcrumb.itemList.position;
    }

}
