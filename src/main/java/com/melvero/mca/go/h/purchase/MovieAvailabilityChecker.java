package com.melvero.mca.go.h.purchase;

import com.melvero.mca.go.subscription.PlaybackLifecycle;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.type.MediaType;

import java.util.List;

/**
 * Compares the item's availability window with server time and makes exactly one PlaybackLifecycle
 * call: reset (playable now), onStart or onStop.
 */
public final class MovieAvailabilityChecker {
    private final ContentItem      item;
    private PlaybackLifecycle listener;

    public MovieAvailabilityChecker( ContentItem item) {
        this.item = item;
    }

    public final void check( PlaybackLifecycle listener) {
        this.listener = listener;
        // check if item is available now
        long now = GvpConfiguration.getServerTimeSeconds();
        // A zero or negative bound means no window is defined. All times are in server seconds.
        if ( item.availableFrom <= 0 || item.availableUntil <= 0 ) { // no date defined
            notifyAvailable();
        } else if ( item.availableFrom < item.availableUntil && item.availableFrom < now ) { // already started
            notifyAvailable();
        } else if ( item.availableUntil < now ) { // past
            notifyAvailable();
        } else {
            // Reached when the window has not started yet, for example from 1000, until 2000, now
            // 500. A MOVIE media leads to onStart; otherwise onStop is called.
            List<Media> mediaList = item.getMediaByType(MediaType.MOVIE);
            if (mediaList != null && !mediaList.isEmpty()) {
                notifyMovieRequired();
            } else {
                notifyUnavailable();
            }
        }
    }

    private void notifyAvailable() {
        if (listener != null) {
            listener.reset();
        }
    }

    private void notifyMovieRequired() {
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyUnavailable() {
        if (listener != null) {
            listener.onStop();
        }
    }
}
