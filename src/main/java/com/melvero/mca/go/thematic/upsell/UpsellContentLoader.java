/*
 * Routes the results of several home content managers to one UpsellListener for a single selected
 * channel. A caller sets the public listener and channel on the shared instance. Each schedule,
 * catch-up, catalogue and VoD callback then forwards its list only when isCurrent confirms the
 * result is for that channel's id. A failure of any of these kinds becomes onLoadFailed. Links
 * differ: they arrive as one map for all channels and are looked up by the selected channel's id.
 */
package com.melvero.mca.go.thematic.upsell;

import android.util.LongSparseArray;

import com.melvero.mca.go.catchup.schedule.cache.listener.CatchupListener;
import com.melvero.mca.go.home.managers.catalog.CatalogManager;
import com.melvero.mca.go.home.managers.catalog.callback.ChannelCatalogCallback;
import com.melvero.mca.go.home.managers.catalog.listener.ChannelCatalogListener;
import com.melvero.mca.go.home.managers.catalog3.listener.ChannelVodListener;
import com.melvero.mca.go.home.managers.links.listener.LinksCallback;
import com.melvero.mca.go.thematic.upsell.listeners.UpsellListener;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;

import java.util.List;

/**
 * Listens to the home content managers for the channel of a locked catalogue page and hands its
 * contents, whatever their kind, to one listener. Results for other channels are ignored.
 */
public final class UpsellContentLoader implements LinksCallback, CatchupListener, ChannelCatalogListener,
        ChannelCatalogCallback, ChannelVodListener {

    /**
     * One shared instance, created on the first getInstance call. The listener and channel set on
     * it stay until replaced, so results go only to the last listener set, and only for the last
     * channel set.
     */
    private static UpsellContentLoader instance;

    public UpsellListener listener;
    public ItaasChannel channel;
    public CatalogManager allContentManager;

    private UpsellContentLoader() { }

    public static UpsellContentLoader getInstance() {
        if (instance == null) {
            instance = new UpsellContentLoader();
        }
        return instance;
    }

    private boolean isCurrent(ItaasChannel loaded) {
        // Compares ids rather than references, so another ItaasChannel object for the same channel
        // still matches. It is false while the listener or channel is unset, and for a null result
        // channel.
        return listener != null && channel != null && loaded != null && loaded.id == channel.id;
    }

    @Override
    public void onLinksLoaded(LongSparseArray<List<ItaasLink>> linksMap) {
        if (listener != null && channel != null) {
            // LongSparseArray.get returns null when the map has no entry for this id, so the
            // listener can receive a null list.
            listener.onLinksLoaded(channel, linksMap.get(channel.id));
        }
    }

    @Override
    public void onLinksCleared() {
        // Reported as a failure to any set listener, with no check on the channel.
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onSchedulesLoaded(ItaasChannel loaded, List<ItaasSchedule> schedules) {
        if (isCurrent(loaded)) {
            listener.onLiveLoaded(schedules);
        }
    }

    @Override
    public void onSchedulesFailed(ItaasChannel loaded) {
        if (isCurrent(loaded)) {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onSuccess(ItaasChannel loaded, List<L7DItem> contents) {
        if (isCurrent(loaded)) {
            listener.onL7DLoaded(contents);
        }
    }

    @Override
    public void onFailure(ItaasChannel loaded) {
        if (isCurrent(loaded)) {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onGenericCatalogItemsSuccess(ItaasChannel loaded, List<ItaasGenericCatalogItem> items) {
        if (isCurrent(loaded)) {
            listener.onGenericLoaded(items);
        }
    }

    @Override
    public void onGenericCatalogItemsFailure(ItaasChannel loaded) {
        if (isCurrent(loaded)) {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onVodCatalogLoaded(ItaasChannel loaded, List<ItaasVodCatalogItem> playlists) {
        if (isCurrent(loaded)) {
            listener.onVoDLoaded(playlists);
        }
    }

    @Override
    public void onVodCatalogFailed(ItaasChannel loaded) {
        if (isCurrent(loaded)) {
            listener.onLoadFailed();
        }
    }
}
