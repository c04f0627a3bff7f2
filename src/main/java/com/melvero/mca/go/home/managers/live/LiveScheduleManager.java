/*
 * Builds the now-playing schedule list for the live card and reports it to one weakly held
 * listener. loadSchedules first checks EpgManager state and then calls downloadPagedSchedules.
 * That method either merges now-playing programs from the local EPG database or, when
 * recommendations are enabled, fetches the user and asks the server for the current quarter hour.
 * Every outcome goes through the notify methods, which keep the last list reported in schedules.
 * The singleton's lastRequestKey and inProgressKey let repeated calls reuse that list or skip a
 * request that is still running.
 */
package com.melvero.mca.go.home.managers.live;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.home.managers.live.listener.LiveScheduleListener;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.livechannel.LiveScheduleRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LiveScheduleManager
{
	static final String TAG = "a";

	/**
	 * getInstance creates this on the first call; later calls only swap the listener, so their
	 * Context is not used.
	 */
	private static LiveScheduleManager instance;

	public BroadcastReceiver epgReceiver;

	/**
	 * Held weakly; every notify method checks get() and drops the event once the listener has been
	 * cleared.
	 */
	private WeakReference<LiveScheduleListener> listener;
	private EpgDatabase database;

	/**
	 * Cache key of the server request now running, or empty when none; both request callbacks
	 * clear it.
	 */
	public String inProgressKey = "";
	/**
	 * Key of the last fetchSchedules call; a match, together with a non-empty schedules list,
	 * reports the cached list again.
	 */
	public String lastRequestKey = "";
	public List<? extends LiveSchedule> schedules = null;

	private LiveScheduleManager(Context context, LiveScheduleListener listener)
	{
		this.database = new EpgDatabase(context);
		this.setListener(listener);
	}

	private void setListener(LiveScheduleListener listener)
	{
		this.listener = new WeakReference<>(listener);
	}

	public static LiveScheduleManager getInstance(@NonNull Context context, LiveScheduleListener listener)
	{
		if (instance == null)
		{
			instance = new LiveScheduleManager(context, listener);
		}
		else
		{
			instance.setListener(listener);
		}

		return instance;
	}


	public final void loadSchedules(@Nullable Context context)
	{
		if (context == null)
			return;

		// Order matters: a failed channel load with an empty EPG shows the failure panel, and an
		// empty EPG with neither stored EPG nor loaded channels reports nothing at all.
		if (EpgManager.peekInstance().channelsFailed && EpgManager.peekInstance().isEpgEmpty())
		{
			this.notifyOnFailure(true);
		}
		else if (EpgManager.peekInstance().isEpgEmpty())
		{
			if (EpgManager.peekInstance().hasStoredEpg() || EpgManager.peekInstance().channelsLoaded)
			{
				this.notifyError(R.string.card_live_no_contents);
			}
		}
		else
		{
			downloadPagedSchedules(context);
		}
	}


	void notifyOnFailure(boolean failurePanel)
	{
		if (this.listener.get() != null)
		{
			this.listener.get().onFailure(failurePanel);
		}

		// Clearing the list makes the next fetchSchedules miss its cache even when its key
		// matches.
		this.schedules = null;
	}


	void notifyError(int message)
	{
		if (this.listener.get() != null)
		{
			this.listener.get().onError(message);
		}
	}

	public final void downloadPagedSchedules(@Nullable Context context)
	{
		if (context == null)
		{
			return;
		}

		boolean useContentWise = GvpConfigManager.INSTANCE.isRecommendationEnabled();

		if (useContentWise)
		{
			final ArrayList<Long> liveChannelPids = getChannelIds();
			if (liveChannelPids == null || liveChannelPids.isEmpty())
			{
				notifyError(R.string.card_live_no_contents);
			}
			else
			{
				// The server request is made whether the user lookup succeeds or fails; on failure
				// it goes without a user and with id -1.
				requestWithUser(liveChannelPids);
			}
		}
		else
		{
			loadSchedulesFromDatabase();
		}
	}

	final ArrayList<Long> getChannelIds()
	{
		return (ArrayList<Long>) this.database.getChannelIdsForSync(true);
	}

	private void requestWithUser(final ArrayList<Long> channelIds)
	{
		UserCallback callback = new UserCallback()
		{
			@Override
			public void onGetUserFailure(GvpException gvpException)
			{
				fetchSchedules(channelIds, null);
			}

			@Override
			public void onGetUserSuccess(User user)
			{
				fetchSchedules(channelIds, user);
			}
		};

		Analytics.getInstance().getUser(callback);
	}

	final void loadSchedulesFromDatabase()
	{
		// A null channel list ends the load without notifying the listener.
		List<LiveChannel> liveChannels = this.database.getNowPlayingChannels();
		if (liveChannels == null)
		{
			return;
		}


		List<Long> allChannels = this.database.getPlayableChannelIds();

		if (allChannels.isEmpty())
		{
			notifyError(R.string.card_live_no_contents);
			return;
		}

		List<LiveSchedule> schedules = mergeSchedules(liveChannels, allChannels);

		if (schedules.isEmpty())
		{
			notifyError(R.string.card_live_no_contents_in_channels);
		}
		else
		{
			notifyOnSuccess(schedules);
		}
	}

	/**
	 * The LinkedHashMap keeps the playable-channel order. Each playable id starts as null, and
	 * each live channel overwrites its slot with its now program; a live id that is not playable
	 * is appended at the end. Example: playable [5, 7] and live channel 7 with program P give
	 * [null, P].
	 */
	private static List<LiveSchedule> mergeSchedules(List<LiveChannel> liveChannels, List<Long> cwChannels)
	{
		// crear mapa con todos los canales
		Map<Long, LiveSchedule> schedules = new LinkedHashMap<>();
		for (final Long channelId : cwChannels)
		{
			schedules.put(channelId, null);
		}

		// agregar los canales con schedules existentes
		for (LiveChannel channel : liveChannels)
		{
			schedules.put(channel.id, channel.getNowProgram());
		}

		// convertir mapa a lista
		return new ArrayList<>(schedules.values());
	}

	private void notifyOnSuccess(List<? extends LiveSchedule> liveSchedules)
	{
		if (this.listener.get() != null)
		{
			ArrayList<LiveSchedule> liveSchedulesLimited = null;

			if (liveSchedules != null)
			{
				// The list is cut to its first 20 entries and copied, and schedules is updated
				// only while a listener is present.
				if (liveSchedules.size() > 20)
				{
					liveSchedulesLimited = new ArrayList<>(liveSchedules.subList(0, 20));
				}
				else
				{
					liveSchedulesLimited = new ArrayList<>(liveSchedules);
				}
			}

			this.schedules = liveSchedulesLimited;

			this.listener.get().onSuccess(this.schedules);
		}
	}

	public static String getSessionId()
	{
		return GvpConfigManager.INSTANCE.getUxLiveNow();
	}


	private void fetchSchedules(List liveChannelPids, User user)
	{
		Calendar gc = Calendar.getInstance();
		gc.setTimeInMillis(GvpConfiguration.getServerTimeMillis());

		int minute = gc.get(Calendar.MINUTE);

		// Example: minute 7 gives delta 7, rounded down to :00; minute 8 adds 7 and gives :15;
		// minute 52 gives :45. Milliseconds drop out in the division by 1000.
		int delta = minute % 15;

		// round to the nearest quarter of an hour
		if (delta < 8)
		{
			gc.add(Calendar.MINUTE, -delta);
		}
		else
		{
			gc.add(Calendar.MINUTE, 15 - delta);
		}

		gc.set(Calendar.SECOND, 0);

		long start = gc.getTimeInMillis() / 1000;

		// The key joins the channel ids, the literal true, the start in seconds and the user id
		// (or an empty string), so a new quarter hour or another user forces a new request.
		String requestKey = ChannelIdParser.join(liveChannelPids) + true + start + (user != null ? user.id : "");

		if (lastRequestKey.equals(requestKey) && schedules != null && !schedules.isEmpty())
		{
			notifyOnSuccess(schedules);
		}
		else
		{
			// Cleared before the request so that a failure or placeholder path cannot serve a
			// stale list.
			schedules = null;

			lastRequestKey = requestKey;

			GvpConfiguration configuration = GvpConfigManager.INSTANCE.getConfiguration();
			if (configuration == null)
			{
				notifyOnFailure(false);
			}
			else
			{
				GvpRequest request;

				// The request covers 900 seconds, one quarter hour from the rounded start.
				final long end = start + 900L;

				final long userId = (user != null ? user.id : -1);
				RecommType mode = (RecommType.RECOMM);

				request = new LiveScheduleRequest(configuration, mode, getSessionId(), userId, liveChannelPids, start, end);

				final int requestHash = request.hashCode();

				// A repeat call while the same request is running returns without notifying; the
				// running request's callback does the reporting.
				if (inProgressKey.equals(request.getCacheKey()))
				{
					return;
				}

				inProgressKey = request.getCacheKey();

				GvpRequestListener requestListener = new GvpRequestListener()
				{
					@Override
					public void onGvpRequestSuccess(Object result)
					{
						//noinspection unchecked
						GVPPaginatedList<LiveSchedule> schedules = (GVPPaginatedList<LiveSchedule>) result;

						if (schedules == null || schedules.list == null)
						{
							// A missing or empty result, or one with no on-now programs, falls
							// back to one placeholder for each sync channel.
							notifyChannelPlaceholders();
						}
						else if (schedules.list.isEmpty())
						{
							notifyChannelPlaceholders();
						}
						else
						{
							//noinspection unchecked
							ArrayList<LiveSchedule> liveSchedules = (ArrayList<LiveSchedule>) schedules.list;

							List<LiveSchedule> onNowLivePrograms = DeviceUtils.getOnNowPrograms(liveSchedules, 20);

							if (onNowLivePrograms.isEmpty())
							{
								notifyChannelPlaceholders();
							}
							else
							{
								notifyOnSuccess(onNowLivePrograms);
							}
						}

						inProgressKey = "";
					}

					@Override
					public void onGvpRequestFailure(GvpException gvpException)
					{
						notifyChannelPlaceholders();

						inProgressKey = "";
					}
				};

				GVPClient.executeRequest(request, requestListener, 3600000L);
			}
		}
	}

	private void notifyChannelPlaceholders()
	{
		List<Long> channelIds = getChannelIds();

		List<LiveSchedule> placeholders = new ArrayList<>();
		for (long channelId : channelIds)
		{
			final ItaasSchedule schedule = new ItaasSchedule();
			// Each placeholder holds only its channel id and a schedule id of -1.
			schedule.id = -1L;
			schedule.channelId = channelId;
			placeholders.add(schedule);
		}

		notifyOnSuccess(placeholders);
	}
}
