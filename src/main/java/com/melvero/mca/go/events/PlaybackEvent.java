/*
 * Event that starts playback, built by PlayerActions.playContentOptions from the content item,
 * media type, fromStart flag and breadcrumb. Only the breadcrumb's event type, trackId and
 * uxReference are copied, and no list position is kept.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.gvpclient.model.type.MediaType;

/**
 * Evento de disparo de reproducción
 */
public final class PlaybackEvent extends BaseEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public ContentItem contentItem = null;
    public MediaType mediaType = null;
    public String trackId = null;
    public String uxReference = null;
    public boolean isLocal = false;

    public PlaybackEvent(final ContentItem content, final MediaType mediaType, boolean fromStart, Breadcrumb breadcrumb) {
        // breadcrumb must be non-null, since its event type, trackId and uxReference are all read.
        super(breadcrumb.eventType);

        this.trackId = breadcrumb.trackId;
        this.uxReference = breadcrumb.uxReference;
        this.mediaType = mediaType;
        this.contentItem = content;
        // Set when the play comes from the miniplayer (false through PlayerActions.playContent).
        this.isLocal = fromStart;
    }

}
