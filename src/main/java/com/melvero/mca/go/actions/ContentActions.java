/*
 * Routes content selections to the screens that show them by posting typed events on the default
 * EventBus, sometimes after sending an analytics event. Methods that take an item return early on
 * a null item, send analytics only when ValueUtils reports breadcrumb.itemList as not null, and
 * then post. The post variants skip analytics. Every live-schedule path goes through
 * dispatchLiveSchedule, and the product paths go through postProduct. Channels are checked against
 * the NetflixUrlOpener, AmazonDelegate and ChannelUrlLauncher handlers, which open the content
 * directly, and become events only when none of them match. Every path that builds a BaseEvent
 * subclass other than ChannelEvent needs a non-null breadcrumb.
 */
package com.melvero.mca.go.actions;

import android.content.Context;

import com.melvero.mca.go.amazon.AmazonDelegate;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics4.AnalyticsTracker;
import com.melvero.mca.go.analytics4.AnalyticsTracker.L7dContentEvent;
import com.melvero.mca.go.analytics4.AnalyticsTracker.VodContentEvent;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.events.BannerEvent;
import com.melvero.mca.go.events.ChannelContentsEvent;
import com.melvero.mca.go.events.ChannelEvent;
import com.melvero.mca.go.events.ChannelPairEvent;
import com.melvero.mca.go.events.IdEvent;
import com.melvero.mca.go.events.LiveScheduleEvent;
import com.melvero.mca.go.events.LoadSubscriptionDetailEvent;
import com.melvero.mca.go.events.MovieEvent;
import com.melvero.mca.go.events.ProductEvent;
import com.melvero.mca.go.externalurl.ChannelUrlLauncher;
import com.melvero.mca.go.netflix.NetflixUrlOpener;
import com.melvero.mca.go.utils.ValueUtils;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.interfaces.BannerItem;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.NextLevelType;
import com.melvero.mca.gvpclient.model.type.ProductType;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Utilitario para acciones de contenidos
 */
public final class ContentActions extends BaseActions {


    /// Member vars ---------------------------------------------------------------------------------------

    private static final String TAG = "h";


    /// Public functions ---------------------------------------------------------------------------------------

    /**
     * Abre LiveSchedule
     */
    public static void showLiveSchedule(LiveSchedule ls, Breadcrumb breadcrumb) {
        // Passes -1 as the event position, the same value LiveScheduleEvent.position has by
        // default, and tracking is on.
        dispatchLiveSchedule(ls, -1, breadcrumb, true);
    }

    /**
     * Abre LiveSchedule (sin trackear)
     */
    public static void postLiveSchedule(LiveSchedule ls, Breadcrumb breadcrumb) {
        // Uses the same dispatch with track false, so no analytics event is sent.
        // LiveScheduleEvent still reads the breadcrumb, so it must be non-null.
        dispatchLiveSchedule(ls, -1, breadcrumb, false);
    }

    /**
     * Abre LiveSchedule por ID
     */
    public static void showLiveScheduleById(final long liveScheduleId, Breadcrumb breadcrumb) {
        // -1 means "no id" and posts nothing. Any other value, including 0 or other negatives,
        // goes through.
        if (liveScheduleId == -1) {
            return;
        }

        // Builds a placeholder schedule where only the id is set here, so the event carries that
        // id and whatever defaults LiveSchedule's constructor leaves.
        LiveSchedule ls = new LiveSchedule();
        ls.id = liveScheduleId;

        dispatchLiveSchedule(ls, -1, breadcrumb, true);
    }


    public static void showLiveScheduleAt(LiveSchedule ls, int index, Breadcrumb breadcrumb) {
        // The caller's index is stored as LiveScheduleEvent.position.
        dispatchLiveSchedule(ls, index, breadcrumb, true);
    }

    private static void dispatchLiveSchedule(LiveSchedule ls, int index, Breadcrumb breadcrumb, boolean track) {
        // A null schedule posts nothing and tracks nothing.
        if (ls == null) {
            return;
        }

        // Analytics needs both track true and the item-list check. breadcrumb.itemList is only
        // read when track is true, but LiveScheduleEvent reads the breadcrumb either way.
        if (track && ValueUtils.INSTANCE.isNotNull(breadcrumb.itemList))
            AnalyticsTracker.trackLiveSchedule(ls, breadcrumb);
        // The post happens whether or not analytics was sent.
        EventBus.getDefault().post(new LiveScheduleEvent(ls, index, breadcrumb));
    }


    /**
     * Abre VoDItem
     */
    public static void showVodItem(VoDItem vod, Breadcrumb breadcrumb) {
        // A null item posts nothing.
        if (vod == null) {
            return;
        }

        // The analytics event is sent before the navigation event is posted.
        if (ValueUtils.INSTANCE.isNotNull(breadcrumb.itemList))
            AnalyticsTracker.sendEvent(new VodContentEvent(breadcrumb, vod));
        EventBus.getDefault().post(new MovieEvent(vod, breadcrumb));
    }


    /**
     * Abre VoDItem por ID
     */
    public static void postMovie(final long vodId, final String vodTitle, final MovieType vodType, final Breadcrumb breadcrumb) {
        // No null check and no analytics: the id, title and type go straight into MovieEvent's
        // explicit-value constructor.
        EventBus.getDefault().post(new MovieEvent(vodId, vodTitle, vodType, breadcrumb));
    }

    /**
     * Abre BannerItem
     */
    public static void showBanner(BannerItem banner, Breadcrumb breadcrumb) {
        // A null banner posts nothing.
        if (banner == null) {
            return;
        }

        // This is the analytics tracker's own BannerEvent, distinct from the bus BannerEvent
        // posted below.
        if (ValueUtils.INSTANCE.isNotNull(breadcrumb.itemList))
            AnalyticsTracker.sendEvent(new AnalyticsTracker.BannerEvent(breadcrumb, banner));
        EventBus.getDefault().post(new BannerEvent(banner, breadcrumb));
    }


    /**
     * Abre Producto por ID
     */
    private static void postProduct(final long productId, final String title, final ProductType productType, final int index, final Breadcrumb breadcrumb) {
        // Shared by both public product methods, which differ only in the index they pass.
        EventBus.getDefault().post(new ProductEvent(productId, title, productType, index, breadcrumb));
    }

    /**
     * Abre Producto
     */
    public static void showProduct(final long productId, final Breadcrumb breadcrumb) {
        // Uses an empty title and ProductType.UNKNOWN, so the subscriber gets only the id and the
        // breadcrumb context; -1 marks no list position.
        postProduct(productId, "", ProductType.UNKNOWN, -1, breadcrumb);
    }

    public static void showProductAt(final long productId, final int index, final Breadcrumb breadcrumb) {
        // Same as showProduct, but keeps the caller's list index as ProductEvent.position.
        postProduct(productId, "", ProductType.UNKNOWN, index, breadcrumb);
    }


    /**
     * Abre un L7D item
     */
    public static void showL7DItem(L7DItem l7dItem, Breadcrumb breadcrumb) {
        // A null item posts nothing.
        if (l7dItem == null) {
            return;
        }

        if (ValueUtils.INSTANCE.isNotNull(breadcrumb.itemList))
            AnalyticsTracker.sendEvent(new L7dContentEvent(breadcrumb, l7dItem));
        // L7D items reuse MovieEvent through its L7DItem constructor, so subscribers see them as
        // movie events.
        EventBus.getDefault().post(new MovieEvent(l7dItem, breadcrumb));
    }


    /**
     * Abre un canal (o catálogo)
     */
    public static void openChannelOrCatalog(final Context context, final ItaasChannel channel, final ItaasChannel catalog, Breadcrumb breadcrumb) {
        // A null channel does nothing; catalog may be null and is passed through.
        if (channel == null) {
            return;
        }

        // abrimos la url de terceros
        if (NetflixUrlOpener.isNetflixChannel(channel)) {
            // A channel matching NetflixUrlOpener is opened directly. catalog and breadcrumb are
            // ignored in this case, and no event is posted.
            NetflixUrlOpener.openNetflixUrl(context, null, CatalogItemType.VOD_CHANNEL);
        } else {
            // The catalog is stored as ChannelPairEvent.subcategory.
            EventBus.getDefault().post(new ChannelPairEvent(channel, catalog, breadcrumb));
        }
    }


    /**
     * Abre un canal según su tipo (Netflix, Amazon, URL externa o detalle del canal)
     */
    public static void openChannel(final Context context, final ItaasChannel channel, Breadcrumb breadcrumb) {
        // With no context none of the handlers can open anything, so the call returns before any
        // check.
        if (context == null) {
            return;
        }

        if (channel == null) {
            return;
        }


        // abrimos la url de terceros
        if (NetflixUrlOpener.isNetflixChannel(channel)) {
            // The order of checks decides the handler: a channel that matches several takes the
            // first, with NetflixUrlOpener before AmazonDelegate before an external URL. Only this
            // branch sends analytics, to the analytics2 tracker with index -1.
            com.melvero.mca.go.analytics2.AnalyticsTracker.trackGenreEvent(context, channel, null, PlayerEventType.BROWSE_NETFLIX_REGISTRATION_CATCHUPCHANNEL_ACCESS, -1);
            NetflixUrlOpener.openNetflixUrl(context, null, CatalogItemType.VOD_CHANNEL);
        }
        // abrimos la pantalla de Amazon
        else if (AmazonDelegate.isAmazonChannel(channel.pid)) {
            // The match is keyed on channel.pid, and channel.externalUrl is handed to
            // AmazonDelegate with false.
            AmazonDelegate.showAmazonFlow(context, channel.externalUrl, false);
        } else if (ChannelUrlLauncher.hasExternalUrl(channel)) {
            // The URL is opened directly and no bus event is posted.
            ChannelUrlLauncher.openExternalUrl(channel);
        } else {
            // Fallback for channels no handler claims. ChannelEvent accepts a null breadcrumb, so
            // this branch works without one.
            EventBus.getDefault().post(new ChannelEvent(channel, breadcrumb));
        }
    }


    /**
     * Abre un canal (o catálogo)
     */
    public static void showChannelContents(final ItaasChannel channel, final ItaasChannel catalog, Breadcrumb breadcrumb) {
        // A null channel posts nothing.
        if (channel == null) {
            return;
        }

        // abrir la sección
        if (channel.nextLevel == NextLevelType.CONTENTS.value()) {
            // Taken when channel.nextLevel equals NextLevelType.CONTENTS.value(); the catalog
            // becomes ChannelContentsEvent.subcategory and the breadcrumb must be non-null.
            EventBus.getDefault().post(new ChannelContentsEvent(channel, catalog, breadcrumb));
        }
        // abrir la ficha del canal, no hay contents para este canal
        else {
            // Any other nextLevel value opens the channel detail instead, and the catalog is
            // dropped.
            EventBus.getDefault().post(new ChannelEvent(channel, breadcrumb));
        }
    }

    ///------------------------------------------------------------------------------------------

    public static void openRecording(final long subscriptionId) {
        // Posts only the id; there is no validation and no analytics.
        EventBus.getDefault().post(new LoadSubscriptionDetailEvent(subscriptionId));
    }

    ///------------------------------------------------------------------------------------------

    public static void cancelRecording(final long sId) {
        // Posts a bare IdEvent carrying sId.
        EventBus.getDefault().post(new IdEvent(sId));
    }


    ///------------------------------------------------------------------------------------------

    /**
     * Muestra el programa en emisión correspondiente a una grabación programada
     */
    public static void showRecordingOnNow(Context ctx, PVRRecordingSchedule pvrSubs, Breadcrumb breadcrumb) {
        // Without a context the database cannot be opened, and without a recording there is
        // nothing to look up.
        if (ctx == null || pvrSubs == null) {
            return;
        }

        // A new EpgDatabase is created on every call from ctx.
        EpgDatabase epg = new EpgDatabase(ctx, (byte) 0);
        // Looks up schedules by the recording's channelId and startTime through
        // EpgDatabase.getScheduleRange. A null or empty result does nothing.
        List<LiveSchedule> liveSchedules = epg.getScheduleRange(pvrSubs.channelId, pvrSubs.startTime);
        if (liveSchedules != null && !liveSchedules.isEmpty()) {
            // Only the first returned schedule is considered. If it is not ON_NOW, nothing is
            // posted.
            LiveSchedule ls = liveSchedules.get(0);
            if (LiveSchedule.getAiringState(ls) == LiveSchedule.LiveProgramAiringState.ON_NOW) {
                // Goes through the id path, so the event carries a placeholder schedule holding
                // ls.id rather than the loaded ls, and a -1 id posts nothing.
                showLiveScheduleById(ls.id, breadcrumb);
            }
        }

    }
}
