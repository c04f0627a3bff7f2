/*
 * Starts playback by posting a PlaybackEvent after optional search-item analytics and a reset of
 * the send-to-TV manager; playContent is the shortcut with fromStart false.
 */
package com.melvero.mca.go.actions;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics4.AnalyticsTracker;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.events.PlaybackEvent;
import com.melvero.mca.go.player.playback.PlaybackTrackUtils;
import com.melvero.mca.go.utils.ValueUtils;
import com.melvero.mca.gvpclient.model.type.MediaType;

import org.greenrobot.eventbus.EventBus;

/**
 * Utilitario para acciones del Player
 */
public final class PlayerActions extends BaseActions {


    /// Public messages ---------------------------------------------------------------------------------------

    public static void playContent(ContentItem content, MediaType mediaType, Breadcrumb breadcrumb) {
        playContentOptions(content, mediaType, false, breadcrumb);
    }

    public static void playContentOptions(final ContentItem content, final MediaType mediaType, boolean fromStart, Breadcrumb breadcrumb) {
        // breadcrumb must be non-null, because its itemList is read here and PlaybackEvent reads
        // it again.
        if (ValueUtils.INSTANCE.isNotNull(breadcrumb.itemList))
            AnalyticsTracker.trackSearchItem(content, breadcrumb);

        // Cleared on every play request, before the event is posted.
        PlaybackTrackUtils.getSend2TvManager().clear();

        // fromStart ends up in PlaybackEvent.isLocal.
        EventBus.getDefault().post(new PlaybackEvent(content, mediaType, fromStart, breadcrumb));
    }

}
