package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.gvpclient.model.type.MediaType;

/**
 * Evento de disparo de reproducción
 */
public final class PlaybackEvent extends BaseEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public ContentItem content = null;
    public MediaType mediaType = null;
    public String title = null;
    public String subtitle = null;
    public boolean fromStart = false;

    public PlaybackEvent(final ContentItem content, final MediaType mediaType, boolean fromStart, Breadcrumb breadcrumb) {
        // The breadcrumb must be non-null.
        super(breadcrumb.eventType);

        // title and subtitle come from the breadcrumb's trackId and uxReference.
        this.title = breadcrumb.trackId;
        this.subtitle = breadcrumb.uxReference;
        this.mediaType = mediaType;
        this.content = content;
        // fromStart is false when called through PlayerActions.playContent.
        this.fromStart = fromStart;
    }

}
