/*
 * Event asking for a channel's contents listing, posted by ContentActions.showChannelContents when
 * the channel's nextLevel is CONTENTS. The catalog argument is stored as subcategory. Only the
 * breadcrumb's event type is kept, and the breadcrumb must be non-null.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

/**
 * Evento de muestra los contenidos del canal y catálogo
 */
public final class ChannelContentsEvent extends BaseEvent {

    /// Member vars -------------------------------------------------------------------------------------------

    public final ItaasChannel rootChannel;
    public final ItaasChannel subcategory;


    public ChannelContentsEvent(final ItaasChannel channel, final ItaasChannel nextChannel, Breadcrumb breadcrumb) {
        super(breadcrumb.eventType);
        this.rootChannel = channel;
        this.subcategory = nextChannel;
    }

}
