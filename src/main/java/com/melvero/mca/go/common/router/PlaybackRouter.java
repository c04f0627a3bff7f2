/*
 * Sends banner, VOD channel and live channel requests to the right screen. VOD ids are checked
 * against ChannelCatalog and passed to ContentActions or DrawerActions. Live channels are first
 * resolved to a LiveSchedule and then opened through ContentActions.showLiveSchedule. Live lookups
 * read the local EpgDatabase first and only make an asynchronous EpgManager request when no row is
 * stored. All methods are static and keep no state; the Breadcrumb passed in is filled in place
 * before it is handed on.
 */
package com.melvero.mca.go.common.router;

import android.app.Activity;
import android.content.Context;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.actions.DrawerActions;
import com.melvero.mca.go.netflix.NetflixUrlOpener;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.interfaces.BannerItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

/**
 * The Class PlaybackRouter.
 * Class Manager to open playbacks
 */
public final class PlaybackRouter {

	/** The Constant TAG. */
	private static final String TAG = "a";

	/**
	 * The banner id is used as the channel id. A URL that NetflixUrlOpener recognises goes to that
	 * opener; any other URL takes the same route as openVodChannel.
	 */
	public static void openBanner(Context context, BannerItem banner) {
		long  contentId = banner.getBannerId();

		if (NetflixUrlOpener.isNetflixUrl(banner.getUrl()))
			NetflixUrlOpener.openNetflixUrl(context, banner.getUrl(), CatalogItemType.VOD_CHANNEL);
		else
			playVodChannel(context, contentId);
	}

	public static void openVodChannel(Context context, long channelId) {
		playVodChannel(context, channelId);
	}

	/**
	 * The checks run in a fixed order and the first match wins, so an id that is both catchup and
	 * drawer opens as a channel. An id matching none of them is routed by its parent; an unknown
	 * channel, or a parent matching nothing, makes the call do nothing.
	 */
	private static void playVodChannel(Context context, long channelId) {

		ChannelCatalog mChannelCatalog = ChannelCatalog.getInstance(context);

		// The root catchup id is checked before the general catchup test; unless it is a drawer
		// channel it opens as a channel, like any other catchup channel.
		if (channelId == mChannelCatalog.getRootCatchupId()) {  // We try to open the rootCatchupId
			if (mChannelCatalog.isDrawerChannelId(channelId)) {
                DrawerActions.openSection(DrawerSection.CATCHUP);
            } else {
                ContentActions.openChannel(context, mChannelCatalog.getChannelById(channelId), new Breadcrumb());
            }
		} else if (mChannelCatalog.isCatchupChannelId(channelId)) {
			ContentActions.openChannel(context, mChannelCatalog.getChannelById(channelId), new Breadcrumb());
		} else if (mChannelCatalog.isDrawerChannelId(channelId)) {
			ItaasChannel channel = mChannelCatalog.getChannelById(channelId);
			// A drawer channel whose parent is also a drawer channel opens the parent's details
			// with this id selected; otherwise it opens alone, with -1 as the child id.
			if ((channel!=null) && (mChannelCatalog.isDrawerChannelId(channel.parentChannelId))) DrawerActions.openDetails(channel.parentChannelId, channelId); //If we receive a child from a drawer channel open the drawer
			else DrawerActions.openDetails(channelId, -1L);
		} else if (mChannelCatalog.hasMainChannel(channelId)) {
            ContentActions.showChannelContents(mChannelCatalog.getChannelById(channelId), null, new Breadcrumb());
		} else {
			// Example: a child of a catchup channel opens itself through openChannelOrCatalog,
			// while a child of a main channel shows the parent's contents with the child passed as
			// the second argument.
			ItaasChannel channel = mChannelCatalog.getChannelById(channelId);
			if (channel != null) {
				long parentId = channel.parentChannelId;

				if (mChannelCatalog.isCatchupChannelId(parentId)) { //If we receive a child from a catchup channel open the catchup channel
					ContentActions.openChannelOrCatalog(context, channel, null, new Breadcrumb());
				} else if (mChannelCatalog.isDrawerChannelId(parentId)) { //If we receive a child from a drawer channel open the drawer
					DrawerActions.openDetails(parentId, channelId);
				} else if (mChannelCatalog.hasMainChannel(parentId)) {
                    ContentActions.showChannelContents(mChannelCatalog.getChannelById(channel.parentChannelId), channel, new Breadcrumb());
				}
			}
		}
	}

	/**
	 * Open live channel.
	 *
	 * @param activity the activity
	 * @param channelId the channel
	 * @param eventStartDate the start date
	 * @param channel the channel data, may be null
	 * @param breadcrumb the breadcrumb
	 */
	public static void openLiveChannel(final Activity activity, final long channelId, final long eventStartDate, final ItaasChannel channel, final Breadcrumb breadcrumb) {
		EpgDatabase epgDatabase = new EpgDatabase(activity);
		// An eventStartDate of 0 asks for what is on now. A channel id of -1 cannot be looked up,
		// so it shows the unavailable-info dialog instead.
		if (eventStartDate == 0){
			if (channelId == -1) {
				AlertDialogHelper.showDetailError(activity, R.string.unavailable_info_one_line);
			} else {
				LiveSchedule mediaSchedule = epgDatabase.getCurrentSchedule(channelId);

				if (mediaSchedule != null) {
					applyScheduleToChannel(mediaSchedule, channel, breadcrumb);
				} else {
					// With no local row, the remote query starts at the current server time from
					// GvpConfiguration.
					fetchLiveSchedule(activity, channelId, GvpConfiguration.getServerTimeSeconds(), channel, breadcrumb);
				}
			}
		}else{
			// Only the first schedule in the range is used. A null or empty list falls through to
			// the remote fetch, using the requested start.
			List<LiveSchedule> schedules = epgDatabase.getScheduleRange(channelId, eventStartDate);
			LiveSchedule mediaSchedule = null;
			if (schedules != null && schedules.size() > 0) {
				mediaSchedule = schedules.get(0);
			}

			if (mediaSchedule != null) {
				applyScheduleToChannel(mediaSchedule, channel, breadcrumb);
			} else {
				fetchLiveSchedule(activity, channelId, eventStartDate, channel, breadcrumb);
			}
		}
	}

    /**
     * Writes the track id, the section name when there is a channel, and the LIVE type into the
     * caller's breadcrumb, so showLiveSchedule receives these values.
     */
    private static void applyScheduleToChannel(LiveSchedule mediaSchedule, ItaasChannel channel, Breadcrumb breadcrumb) {
        breadcrumb.trackId = mediaSchedule.getTrackID();

        if (channel != null) {
            // set current breadcrumb
            breadcrumb.withSectionName(channel.getTitleMenu());
        }

        breadcrumb.contentType = ContentType.LIVE;
        ContentActions.showLiveSchedule(mediaSchedule, breadcrumb);
    }

    private static void fetchLiveSchedule(final Activity activity, final long channelId, final long eventStartDate,
                                          final ItaasChannel channel, final Breadcrumb breadcrumb) {

		// A null activity ends the call quietly with no dialog, because both the EpgManager lookup
		// and the error dialog need it.
		if (activity == null)
			return;
		EpgManager mEpgManager = EpgManager.getInstance(activity);
		mEpgManager.getLiveScheduleInRange(channelId, eventStartDate, new GvpRequestListener() {
			@Override
			public void onGvpRequestSuccess(Object result) {
				LiveSchedule schedule = (LiveSchedule) result;
                applyScheduleToChannel(schedule, channel, breadcrumb);
			}

			@Override
			public void onGvpRequestFailure(GvpException exception) {
				AlertDialogHelper.showDetailError(activity, R.string.unavailable_info_one_line);
			}
		});
	}

}
