/*
 * Acts on a tapped notification whose data was stored in default shared preferences, routing by
 * product type to a live schedule or a VOD detail screen. The notification_clicked flag gates this
 * work, and a stored processing id stops the same notification from being handled twice. Live
 * items are resolved from the local EPG database first, then fetched asynchronously through
 * EpgManager if missing, before being shown and, for reminder actions, posted.
 * notification_opens_home records whether no specific screen was opened; consumeOpenHomeFlag reads
 * and clears it.
 */
package com.melvero.mca.go.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.PreferenceUtils;
import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;
import java.util.Map;

public class NotificationIntentHandler {

	protected static String TAG = "b";

	/**
	 * Read-then-clear: a second call returns false until processNotificationIntent stores the flag
	 * again.
	 */
	public static boolean consumeOpenHomeFlag(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean openHomeFlag = preferences.getBoolean("notification_opens_home", false);
		PreferenceUtils.saveBoolean(context, "notification_opens_home", false);
		return openHomeFlag;
	}

	public static void processNotificationIntent(Intent intent) {

		String logMessage = "[processNotificationIntent] " + intent;

		// Uses the context held by Analytics rather than one from the intent, so that context must
		// already be set.
		Context context = Analytics.getContext();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		logMessage = "[processNotificationIntent] " + preferences;

		boolean notificationClicked = false;
		// -1 marks an absent value; dispatchNotificationAction picks its branch with "> -1" checks
		// on these ids.
		long notificationId = -1;
		int type = -1;
		long eventStart = -1;
		boolean createReminderAction = false;
		String notificationProcessingId = "";
		String lastNotificationId = null;

		if (preferences != null) {
			notificationClicked = preferences.getBoolean("notification_clicked", false);
			logMessage = "[processNotificationIntent] notificationClicked:" + notificationClicked;
			if (notificationClicked) {

				int idNotification = 0;
				// An exception here leaves the later fields at their defaults (for example type -1
				// and lastNotificationId null), and processing still continues below.
				try {
					notificationId = preferences.getLong("id", -1);
					type = preferences.getInt("type", -1);
					eventStart = preferences.getLong("eventstart", -1);
					idNotification = getNotificationId(preferences);

					notificationProcessingId = preferences.getString("notificationProcessingId", "");

					// An intent without an action falls back to the stored CREATE_REMINDER_ACTION.
					// With an action, only "GCM_NOTIFICATION_REMINDER" counts as a reminder.
					if (intent.getAction() == null) {
						createReminderAction = preferences.getBoolean("CREATE_REMINDER_ACTION", false);
					} else {
						createReminderAction = intent.getAction().equals("GCM_NOTIFICATION_REMINDER");
					}
					logMessage = "[processNotificationIntent] action[" + intent.getAction() +"] reminderAction[" + createReminderAction + "]";

					lastNotificationId = PreferenceUtils.getString(context, "NOTIFICATION.HOME.LAST_ID");
					logMessage = "[processNotificationIntent] " + notificationProcessingId + "!=" + lastNotificationId;
				} catch (Exception ex) {
					String message = "Exception processing notification intent:" + ex.getMessage();
				}

				// Process each notification only once
				if (lastNotificationId == null || !lastNotificationId.equals(notificationProcessingId)) {
					// Saved before dispatching, so a repeated call with the same id is ignored
					// even while an asynchronous schedule fetch is pending. Example: id "42" is
					// handled once, and a later call with "42" skips the dispatch, the flag and
					// the cancel.
					PreferenceUtils.saveString(context, "NOTIFICATION.HOME.LAST_ID", notificationProcessingId);
					boolean openHomeFlag = true;

					// The stored id is a channel id for LIVECHANNEL and a program id for
					// LIVEPROGRAM, with -1 in the other slot selecting the branch. Any type not
					// listed leaves openHomeFlag true.
					switch(ProductType.fromInt(type)) {
						case LIVECHANNEL:
							dispatchNotificationAction(-1, notificationId, idNotification, createReminderAction, eventStart, context);
							openHomeFlag = false;
							break;
						case LIVEPROGRAM:
							dispatchNotificationAction(notificationId, -1, idNotification, createReminderAction, eventStart, context);
							openHomeFlag = false;
							break;
						case MOVIE:
						case SERIE:
						case SEASON:
							openHomeFlag = false;
							processNotificationIntentForVodDetail(notificationId, idNotification);
							break;
					}
					PreferenceUtils.saveBoolean(context, "notification_opens_home", openHomeFlag);

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancels the notification posted with id 1, not the one read into
					// idNotification.
					notificationManager.cancel(1);
				}
			}
		}
	}


	/**
	 * Reads through getAll so that a String value cannot throw the ClassCastException that getInt
	 * would. An Integer value is returned as is; a String, a missing key, any other type or an
	 * exception gives 0.
	 */
	private static int getNotificationId(SharedPreferences preferences) {
		try {
			Map<String, ?> sharedPreferences = preferences.getAll();

			Object objectIdNotification = sharedPreferences.get("notification_id");
			if (objectIdNotification != null) {
				if (objectIdNotification instanceof Integer) {
					return (Integer) objectIdNotification;
				} else if (objectIdNotification instanceof String) {
					return 0;
				}
			}

		} catch (Exception ex) {
			String message = "[getNotificationId] exception:" + ex.getMessage();
		}

		return 0;
	}

	/**
	 * vodId is the stored notification id; opens that product's detail with a notification-browse
	 * breadcrumb.
	 */
	private static void processNotificationIntentForVodDetail(final long vodId, final int notificationId) {
		Breadcrumb.Builder breadcrumbBuilder	= new Breadcrumb.Builder().withEventType(PlayerEventType.BROWSE_NOTIFICATION_VOD_DETAIL);
		ContentActions.showProductAt(vodId, notificationId, breadcrumbBuilder.breadcrumb);
	}

	/**
	 * A program id above -1 takes precedence over the channel id. With both at -1, or no EPG
	 * database, nothing happens.
	 */
	private static void dispatchNotificationAction(long programId, long channelId, int notificationId, boolean createReminderAction, long eventStart, Context context) {
		EpgManager epgManager = EpgManager.getInstance(context);
		EpgDatabase epgDatabase = epgManager.getDatabase();
		if(epgDatabase == null) return;
		if (programId > -1) {
			LiveSchedule liveSchedule = epgDatabase.getScheduleByProgramId(programId);
			if(liveSchedule == null) {
				fetchScheduleById(programId, notificationId, createReminderAction, context);
			} else {
				executePostNotificationAction(liveSchedule, notificationId, createReminderAction);
			}
		} else if (channelId > -1) {
			LiveSchedule liveSchedule = null;
			// Compares against server time in seconds, so eventStart is in seconds. Example:
			// eventStart 1000 and server time 900 gives a range lookup from 1000. A started event,
			// or the default -1, uses the channel's current schedule.
			if (eventStart <= GvpConfiguration.getServerTimeSeconds()) {
				liveSchedule = epgDatabase.getCurrentSchedule(channelId);
			} else {
				List<LiveSchedule> scheduleRange = epgDatabase.getScheduleRange(channelId, eventStart);
				if (scheduleRange != null && scheduleRange.size() > 0) {
					liveSchedule = scheduleRange.get(0);
				}
			}
			if (liveSchedule == null) {
				// Cache miss: the fetch is asynchronous, and its result is handled in
				// createScheduleCallback's listener.
				fetchScheduledInPeriod(channelId, eventStart, notificationId, createReminderAction, context);
			} else {
				executePostNotificationAction(liveSchedule, notificationId, createReminderAction);
			}
		}
	}

	private static void fetchScheduleById(long scheduleId, int notificationId, boolean createReminderAction, Context context) {
		EpgManager epgManager = EpgManager.getInstance(context);
		epgManager.getLiveSchedule(scheduleId, createScheduleCallback(notificationId, createReminderAction));
	}

	private static void fetchScheduledInPeriod(long channeId, long date, int notificationId, boolean createReminderAction, Context context) {
		EpgManager epgManager = EpgManager.getInstance(context);
		epgManager.getLiveScheduleInRange(channeId, date, createScheduleCallback(notificationId, createReminderAction));
	}

	/**
	 * On success the fetched schedule goes to executePostNotificationAction, which ignores null.
	 * On failure nothing is shown.
	 */
	private static GvpRequestListener<LiveSchedule> createScheduleCallback(final int notificationId, final boolean createReminderAction) {
		GvpRequestListener<LiveSchedule >requestListener = new GvpRequestListener<LiveSchedule>() {
			@Override
			public void onGvpRequestSuccess(LiveSchedule result) {
				executePostNotificationAction(result, notificationId, createReminderAction);
			}

			@Override
			public void onGvpRequestFailure(GvpException exception) {
			}
		};
		return requestListener;
	}

	private static void executePostNotificationAction(LiveSchedule liveSchedule, int notificationId, boolean createReminderAction) {
		if (liveSchedule == null) {
			return;
		}

		// Shown when channel-map filtering is off or the schedule is valid for the session's user
		// channel map. Otherwise neither the screen nor the reminder happens.
		if (!AppConfiguration.DefaultImpls.isChannelMapsFilterEnabled(GvpConfigManager.INSTANCE) ||
				liveSchedule.isValidForUserChannelMap(GVPClient.getSession().userChannelMapId)) {

			Breadcrumb.Builder breadcrumbBuilder	= new Breadcrumb.Builder().withEventType(PlayerEventType.BROWSE_NOTIFICATION_LIVE_DETAIL);
			ContentActions.showLiveScheduleAt(liveSchedule, notificationId, breadcrumbBuilder.breadcrumb);

			// The reminder is posted only after the schedule screen was requested, and only for
			// reminder actions.
			if(createReminderAction) {
				BaseActions.postSchedule(liveSchedule, notificationId);
			}
		}
	}
}
