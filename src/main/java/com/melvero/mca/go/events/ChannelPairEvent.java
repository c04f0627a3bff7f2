/*
 * Event pairing a channel with its catalog, posted by ContentActions.openChannelOrCatalog for
 * channels that NetflixUrlOpener does not handle. nextChannel becomes subcategory, and only the
 * event type of the breadcrumb, which must be non-null, is kept.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

/**
 * Evento de muestra canal y catálogo
 */
public final class ChannelPairEvent extends BaseEvent {

    /// Member vars -------------------------------------------------------------------------------------------

    public final ItaasChannel channel;
    public final ItaasChannel subcategory;


    public ChannelPairEvent(final ItaasChannel channel, final ItaasChannel nextChannel, Breadcrumb breadcrumb) {
        super(breadcrumb.eventType);
        this.channel = channel;
        this.subcategory = nextChannel;
    }

}
