/*
 * Routes a selected banner to the action its catalog type calls for: web or Netflix links,
 * subscriptions, VOD channels, live channels and VOD content. onBannerSelected gets the activity
 * from a weak reference and switches on the banner's CatalogItemType. When the breadcrumb carries
 * an item list, it records a catalog item click through AnalyticsTracker. It then hands off to the
 * opener, router or action helper for that type. Nothing happens when the activity has been
 * collected or the banner is null, and types not listed fall through to a no-op.
 */
package com.melvero.mca.go.home.banner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cl.movistarplay.R;

import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.router.PlaybackRouter;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.externalurl.ChannelUrlLauncher;
import com.melvero.mca.go.netflix.NetflixUrlOpener;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.utils.ValueUtils;
import com.melvero.mca.gvpclient.model.interfaces.BannerItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * Handler de selección de banners
 */
public final class BannerClickHandler implements BannerListener
{
    /**
     * TAG para logs
     */
    private static final String TAG = "a";

    /**
     * Referencia débil a la actividad
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Contructor
     */
    public BannerClickHandler(final Activity activity)
    {
    	// Holding the activity weakly lets a handler kept by an adapter outlive the screen without
    	// keeping it in memory; clicks after that are ignored.
    	this.activityRef = new WeakReference<Activity>(activity);
    }


    @Override
    public final void onBannerSelected(final BannerItem banner, final ItaasChannel channel, final Breadcrumb clickTracker) 
    {
        // May be null if the activity has been garbage collected since this handler was built.
        final Activity activity = activityRef.get();

    	if (activity != null && banner != null)
    	{
	    	final CatalogItemType contentType = banner.getCatalogItemType();
	        // Switching on a null enum throws, so getCatalogItemType must return a value for every
	        // banner passed in.
	        switch (contentType)
	        {
	            case BANNER:
	                final String bannerUrl = banner.getUrl();
	                // Netflix links go to NetflixUrlOpener and are tracked with their own event
	                // type instead of the breadcrumb's, so they are counted apart from other
	                // banner clicks.
	                if(NetflixUrlOpener.isNetflixUrl(bannerUrl))
	                {
	                    // Track CATALOG_ITEM_CLICK_EVENT before launching Netflix
	                    if (clickTracker.itemList != null)
	                    {
	                        // Tracking runs only when the breadcrumb has an item list; the
	                        // position sent is the index the caller stored there, for example the
	                        // cover page index set by CoverBannerAdapter.
	                        AnalyticsTracker.trackCatalogItemEvent(activity, banner.getBannerId(), contentType, banner.getUrl(), banner.getName(), PlayerEventType.BROWSE_NETFLIX_REGISTRATION_HOME_EDITORIAL, clickTracker.itemList.position, null);
	                    }

	                    NetflixUrlOpener.openNetflixUrl(activity, banner.getUrl(), contentType);
	                }
	                else
	                {
	                    final Pattern pattern = DeviceUtils.URL_PATTERN;
	                    // Track CATALOG_ITEM_CLICK_EVENT before opening url or popup
	                    if (clickTracker.itemList != null)
	                    {
	                        AnalyticsTracker.trackCatalogItemEvent(activity, banner.getBannerId(), contentType, banner.getUrl(), banner.getName(), clickTracker.eventType, clickTracker.itemList.position, null);
	                    }

	                    // A URL that is empty or fails DeviceUtils.URL_PATTERN is never opened;
	                    // the user gets a dialog and an invalid URL event is recorded instead.
	                    if (TextUtils.isEmpty(bannerUrl) || !pattern.matcher(bannerUrl).matches())
	                    {
	                        // si no tiene URL válida -> sacamos un MENSAJE 

	                        // Definimos los textos/iconos para el cuadro de diálogo
	                        final String title;
	                        final String message;
	                        int bannerMsgTitle = R.string.on_now_editor_pick_popup_title;
	                        String bannerMsg = activity.getString(R.string.on_now_editor_pick_without_description);

	                        if (contentType == CatalogItemType.BANNER)
	                        {
	                            bannerMsgTitle = R.string.on_now_editor_pick_popup_title;
	                            bannerMsg = activity.getString(R.string.on_now_editor_pick_without_description);
	                        }
	                        else
	                        {
	                            bannerMsgTitle = R.string.on_now_editor_pick_subscription_popup_title;
	                            bannerMsg = activity.getString(R.string.on_now_editor_pick_without_description);
	                        }

	                        // The banner's own description wins over the default text; with an
	                        // empty description the dialog shows the
	                        // on_now_editor_pick_without_description string.
	                        if (!TextUtils.isEmpty(banner.getDescription()))
	                        {
	                            message = banner.getDescription();
	                        }
	                        else
	                        {
	                            message = bannerMsg;
	                        }

	                        // The banner name is the title when present, otherwise the string
	                        // resource held in bannerMsgTitle.
	                        if (!TextUtils.isEmpty(banner.getName()))
	                        {
	                            title = banner.getName();
	                        }
	                        else
	                        {
	                            title = activity.getString(bannerMsgTitle);
	                        }

	                        // The dialog is cancelable and has only a close button with no
	                        // handler, so dismissing it does nothing beyond closing.
	                        AlertDialog popup = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(true).setNegativeButton(R.string.dialog_button_close, null).create();
	                        popup.show();

	                        // Tracking internal error: "Banner with invalid url"
	                        AnalyticsTracker.trackInvalidUrl(activity, banner.getBannerId(), contentType, banner.getUrl(), "Banner with invalid url");
	                    }
	                    else
	                    {
	                    	// When no app can open the link, the URL is offered as a message, as before.
	                    	Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
	                    	// Checking resolution first keeps startActivity from throwing
	                    	// ActivityNotFoundException when no installed app handles the URI.
	                    	if (ValueUtils.INSTANCE.canResolveIntent(activity, openBrowserIntent))
	                    	{
	                    		activity.startActivity(openBrowserIntent);
	                    	}
	                    	else
	                    	{
	                    		BaseActions.showMessage(bannerUrl);
	                    	}
	                    }
	                }
	                break;

            case SUBSCRIPTION:
                // Subscriptions are matched to Netflix by banner id rather than by URL, while the
                // URL is still what gets opened.
                if(NetflixUrlOpener.isNetflixSubscription(banner.getBannerId()))
                {
                    // Track CATALOG_ITEM_CLICK_EVENT before launching Netflix
                    if (clickTracker.itemList != null)
                    {
                        AnalyticsTracker.trackCatalogItemEvent(activity, banner.getBannerId(), contentType, banner.getUrl(), banner.getName(), PlayerEventType.BROWSE_NETFLIX_REGISTRATION_HOME_EDITORIAL, clickTracker.itemList.position, null);
                    }

                    NetflixUrlOpener.openNetflixUrl(activity, banner.getUrl(), contentType);
                }
                else
                {
                    // Track CATALOG_ITEM_CLICK_EVENT before opening url or popup
                    if (clickTracker.itemList != null)
                    {
                        AnalyticsTracker.trackCatalogItemEvent(activity, banner.getBannerId(), contentType, banner.getUrl(), banner.getName(), clickTracker.eventType, clickTracker.itemList.position, null);
                    }

                    // Non-Netflix subscriptions pass the banner id to
                    // ContentActions.openRecording.
                    ContentActions.openRecording(banner.getBannerId());
                }
                break;

            case VOD_CHANNEL:
                if (clickTracker.itemList != null)
                {
                    // Channel, live and VOD tracking also pass the channel argument, which the
                    // cover carousel supplies as null.
                    AnalyticsTracker.trackCatalogItemEvent(activity, banner.getBannerId(), contentType, banner.getUrl(), banner.getName(), clickTracker.eventType, clickTracker.itemList.position, channel);
                }
                
                // A channel with an external URL opens that URL; otherwise PlaybackRouter opens
                // the VOD channel inside the app.
                if (ChannelUrlLauncher.hasExternalUrl(activity, banner.getBannerId()))
                {
                    ChannelUrlLauncher.openExternalUrl(activity, banner.getBannerId());
                }
                else
                {
                    PlaybackRouter.openVodChannel(activity, banner.getBannerId());
                }
                break;

            case LIVECHANNEL:
                if (clickTracker.itemList != null)
                {
                    // The content type is written on the shared breadcrumb before tracking and
                    // routing, so both see LIVE. The caller may pass the same object again on
                    // later clicks, so it keeps this value until something overwrites it.
                    clickTracker.contentType = ContentType.LIVE;
                    AnalyticsTracker.trackCatalogItemEvent(activity, banner.getBannerId(), contentType, banner.getUrl(), banner.getName(), clickTracker.eventType, clickTracker.itemList.position, channel);

                    // The banner start date goes to the router as the current programme's start.
                    // Unlike the other cases, opening the channel also depends on itemList being
                    // non-null.
                    long currentProgramStartDate = banner.getStartDate();
                    PlaybackRouter.openLiveChannel(activity, banner.getBannerId(), currentProgramStartDate, channel, clickTracker);
                }
                break;

            // Movies, series, seasons and episodes all tag the breadcrumb as VOD and open through
            // ContentActions.showBanner, again only when itemList is set.
            case MOVIE:
            case SERIE:
            case SEASON:
            case EPISODE:
                if (clickTracker.itemList != null)
                {
                    clickTracker.contentType = ContentType.VOD;
                    AnalyticsTracker.trackCatalogItemEvent(activity, banner.getBannerId(), contentType, banner.getUrl(), banner.getName(), clickTracker.eventType, clickTracker.itemList.position, channel);
                    ContentActions.showBanner(banner, clickTracker);
                }
                break;

            // Any other catalog type is ignored.
            default:
                break;
        }
    	}
    }
}
