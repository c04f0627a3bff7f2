/*
 * Singleton that keeps the EPG database, the local EPG version and the load flags, and drives the
 * sync chain. startEpgSync signs in, checkEpgVersion fetches the remote version, and updateEpg
 * either runs CleanupTask followed by EpgCleanupCallback or goes straight to updateLiveChannels.
 * Channel results then pass through ChannelsResultCallback, updateLiveStreams and
 * LiveStreamsResultCallback into EpgSaveCallback, which stores them and may call
 * updateSchedulesForLiveChannelsToday. Progress goes out as broadcast Intents whose action names
 * the request and whose EPGEvent extra carries an EpgEventType. Static helpers align timestamps in
 * seconds to half-hour marks or to a daily slot start shifted by timeZoneOffset, and
 * updateSchedules walks a range in day-long slots.
 */
package com.melvero.mca.gvpclient.cache;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;
import com.melvero.mca.gvpclient.epg.EpgUpdater;
import com.melvero.mca.gvpclient.epg.LiveStreamsUpdateTask;
import com.melvero.mca.gvpclient.epg.ProgramsUpdateTask;
import com.melvero.mca.gvpclient.epg.UpdateStatus;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveStream;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.PlaybackType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.epg.EpgVersionRequest;
import com.melvero.mca.gvpclient.request.itaas.LiveChannelRequest;
import com.melvero.mca.gvpclient.request.itaas.ScheduleRequest;
import com.melvero.mca.gvpclient.request.paged.PagedScheduleRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Manage the EPG updating, allowing clients to access data.
 * This includes channels, programs and streams information.
 * It also handles saving and retrieving information.
 * <br/>
 * Workflow:
 * <pre>
 *     EpgManager.startEpgSync
 *         --> EpgManager.updateEpg: updates if a new version is available.
 *             Broadcasts events of type EpgEventType
 * </pre>
 */
public class EpgManager {

    /**
     * Default playback type.
     */
    public static final PlaybackType defaultPlaybackType = PlaybackType.Both;

    static final String TAG = EpgManager.class.getSimpleName();

    /**
     * Hour of the day (UTC) at which a schedule time slot starts.
     */
    private static final int SCHEDULE_BLOCK_HOURS = 3;

    /**
     * Seconds in a day; every timestamp in this class is in seconds and is multiplied by 1000 only
     * when handed to Calendar or TimeZone.
     */
    private static final long ONE_DAY = 86400L;

    /**
     * Current EPG singleton instance.
     */
    private static EpgManager instance = null;

    /**
     * Current EPG data version.
     */
    long epgVersion = 0;

    /**
     * Local database instance.
     */
    private EpgDatabase database = null;

    /**
     * Client application context.
     */
    private Context context = null;

    /**
     * Changed only through setPageSize, which ignores values that are not positive.
     */
    private static int pageSize = 100;

    /**
     * configurable length in seconds of live schedule
     */
    public static long scheduleWindowSeconds = ONE_DAY
                                               * 3
                                               * 2;

    /**
     * Seconds added to a UTC-aligned time so it lands on the same wall-clock time in the service
     * zone. It stays 0 until updateTimeZoneOffset runs. For a zone at UTC+2 it is -7200, so a
     * 03:00 UTC alignment becomes 01:00 UTC, which is 03:00 local.
     */
    private static long timeZoneOffset = 0;

    /**
     * Flag handed to every created updater.
     */
    public boolean enabled = false;

    /**
     * Set together with channelsLoaded by ChannelsResultCallback and cleared by resetEpgState; it
     * is only meaningful once channelsLoaded is true.
     */
    public boolean channelsFailed = false;

    public boolean channelsLoaded = false;

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold a
     * shorter-lived context. It loads the highest stored version so that updateEpg can skip the
     * cleanup when the remote version is unchanged.
     */
    private EpgManager(Context context) {

        this.context = context.getApplicationContext();
        EpgDatabase db = this.getDatabase();
        this.epgVersion = db.getMaxEpgVersion();
    }

    /**
     * Created on first use with the application context and then reused, which also lets the
     * constructor use it before any other call.
     */
    public final EpgDatabase getDatabase() {
        if (database == null) {
            database = new EpgDatabase(context);
        }

        return database;
    }

    /*
     ***********************************************************************************************************
     * Public static methods
     ***********************************************************************************************************
     */

    public static EpgManager getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null)
            instance = new EpgManager(context);

        return instance;
    }

    /**
     * nowTimestamp is in seconds, and both offsets are taken at that instant, so daylight-saving
     * rules apply as of that moment. An unknown zone id yields GMT from TimeZone.getTimeZone,
     * which gives an offset of 0.
     */
    public static void updateTimeZoneOffset(String serviceTimezone, long nowTimestamp) {
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        TimeZone gvpTimeZone = TimeZone.getTimeZone(serviceTimezone);

        long gmtFix = utcTimeZone.getOffset(nowTimestamp * 1000L) - gvpTimeZone.getOffset(nowTimestamp * 1000L);
        timeZoneOffset = gmtFix / 1000L;
    }

    /**
     * Returns the slot start of the UTC day containing the timestamp, shifted by timeZoneOffset.
     * For example, 10:47 UTC with offset 0 gives 03:00 of that same day, and 01:15 UTC gives the
     * later 03:00 of the same day.
     */
    protected static long toTimeSlotStart(long utcTimeStamp) {
        return alignTimestamp(utcTimeStamp, SCHEDULE_BLOCK_HOURS, true);
    }

    /**
     * With roundHoursBlock >= 0, the hour is set to that value on the same UTC day and the minutes
     * become 0. Otherwise the time is rounded down to :00 or :30 of its own hour, so 10:47:12
     * becomes 10:30:00. returnLocal adds timeZoneOffset to the result.
     */
    @VisibleForTesting
    public static long alignTimestamp(long utcTimeStamp, int roundHoursBlock, boolean returnLocal) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(utcTimeStamp * 1000L);
        int roundMinutes = cal.get(Calendar.MINUTE) < 30 ? 0 : 30;

        if (roundHoursBlock >= 0) {
            cal.set(Calendar.HOUR_OF_DAY, roundHoursBlock);
            roundMinutes = 0;
        }

        cal.set(Calendar.MINUTE, roundMinutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time = cal.getTimeInMillis()/1000L;
        if (returnLocal) {
            time += timeZoneOffset;
        }

        return time;
    }

    /**
     * Clamps the start to now and the length so the range does not pass now +
     * scheduleWindowSeconds, then aligns the start down to the half hour and adds the length to
     * that aligned start. With a start 10 minutes before now (now 10:47), a length of 7200 and a
     * large window, the result is {10:30, 12:30}.
     */
    @VisibleForTesting
    public static long[] getSlotRange(
            long rangeStart, long rangeLenth, long nowTimeStamp, final long scheduleWindowSeconds) {

        if (rangeStart < nowTimeStamp) {
            rangeStart = nowTimeStamp;
        }

        long windowEnd = nowTimeStamp + scheduleWindowSeconds;
        long endTime;
        // The length is cut before alignment, so the returned end can sit up to 29:59 before the
        // window end.
        if (rangeStart + rangeLenth > windowEnd) {
            endTime = windowEnd - rangeStart;
        } else {
            endTime = rangeLenth;
        }

        long startTime = alignTimestamp(rangeStart, -1, false);
        endTime += startTime;

        return new long[] {startTime, endTime};
    }

    public static EpgManager peekInstance() {
        return instance;
    }

    /*
     ***********************************************************************************************************
     * Public methods
     ***********************************************************************************************************
     */

    public static void setPageSize(int size) {
        // Non-positive sizes leave the current value unchanged.
        if (size > 0) {
            pageSize = size;
        }
    }

    /**
     * The default is ONE_DAY * 3 * 2, six days (518400 s); values that are not positive are
     * ignored.
     */
    public static void setScheduleWindowSeconds(long scheduleWindowSeconds) {
        if (scheduleWindowSeconds > 0) {
            EpgManager.scheduleWindowSeconds = scheduleWindowSeconds;
        }
    }

    /**
     * Signs in and checks the remote EPG version.
     *
     */
    private void checkAndSyncEpg(final GvpRequestListener<List<Long>> listener) {
        // Without an active session nothing is requested and the listener is not called.
        if (GVPClient.hasActiveSession()) {
            GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
                @Override
                public void onSessionReady(final GvpSession session) {
                    EpgManager.this.checkEpgVersion(session, listener);
                }

                @Override
                public void onSessionError(GvpException exception) {
                    if (listener != null) {
                        listener.onGvpRequestFailure(exception);
                    }
                }
            });
        }
    }

    /**
     * Builds an updater whose callback passes the remote version to updateEpg. The
     * EpgVersionRequest is executed through CheckEpgVersionCallback, which receives both the
     * updater and that same callback.
     */
    @VisibleForTesting
    protected final void checkEpgVersion(final GvpSession session, final GvpRequestListener<List<Long>> listener) {
        if (GVPClient.hasActiveSession()) {
            EpgUpdater<Object> updater = createRequest();

            updater.callback = new EpgUpdateCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The callback expects a Long; any other type throws ClassCastException here.
                    final long gvpEpgVersion = (Long) data;
                    updateEpg(session, gvpEpgVersion, listener);
                }

                @Override
                public void onError(UpdateStatus status) {
                    if (listener != null) {
                        // The UpdateStatus name becomes the exception message.
                        listener.onGvpRequestFailure(new GvpException(status.name()));
                    }
                }
            };

            GVPClient.executeRequest(new EpgVersionRequest(session), new com.melvero.mca.gvpclient.epg.CheckEpgVersionCallback
                    (updater, updater.callback), -1L);
        }
    }

    /**
     * Clears the load flags and asks the database to drop data tagged -1, 0 and the current
     * version. epgVersion must be read for the third clear before it is zeroed.
     */
    public final void resetEpgState() {
        channelsLoaded = false;
        channelsFailed = false;

        getDatabase().clearEpgVersion(-1L);
        getDatabase().clearEpgVersion(0L);
        getDatabase().clearEpgVersion(epgVersion);

        epgVersion = 0L;
    }

    /**
     * A negative id fails at once without signing in. Otherwise the id is sent as "LSC" + id (42
     * becomes "LSC42"), only the first returned schedule is passed on, and an empty result fails
     * with "no program found". The listener must be non-null on every path.
     */
    public final void getLiveSchedule(final long scheduleId, final GvpRequestListener<LiveSchedule> listener) {
        if (scheduleId >= 0) {
            GVPClient.signInTrustedDevice(this.context, new GvpSessionListener() {
                @Override
                public void onSessionReady(final GvpSession session) {
                    List<String> idList = new ArrayList<String>();
                    idList.add("LSC" + scheduleId);

                    GVPClient.executeRequest(new ScheduleRequest(session.gvpConfiguration, idList),
                            new GvpRequestListener() {
                                @Override
                                public void onGvpRequestSuccess(final Object _data) {
                                    List<ItaasSchedule> liveSchedules = (List<ItaasSchedule>) _data;
                                    if (liveSchedules.size() > 0) {
                                        ItaasSchedule schedule = liveSchedules.get(0);
                                        listener.onGvpRequestSuccess(schedule);
                                    } else {
                                        listener.onGvpRequestFailure(new GvpException("no program found"));
                                    }
                                }

                                @Override
                                public void onGvpRequestFailure(final GvpException failureException) {
                                    listener.onGvpRequestFailure(failureException);
                                }
                            }, 300000L);
                }

                @Override
                public void onSessionError(GvpException exception) {
                    listener.onGvpRequestFailure(exception);
                }
            });
        } else {
            listener.onGvpRequestFailure(new GvpException("schedule id not valid!"));
        }
    }

    /**
     * Whether the local database holds any EPG version.
     */
    public final boolean hasStoredEpg() {
        // A maximum of 0 is read as nothing stored, the same value the constructor then takes as
        // epgVersion.
        return getDatabase().getMaxEpgVersion() != 0L;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(final boolean pEnabled) {
        enabled = pEnabled;
    }

    /**
     * Public entry point of the sync chain described on the class.
     */
    public final void startEpgSync(final GvpRequestListener<List<Long>> listener) {
        checkAndSyncEpg(listener);
    }

    public static void clearCaches() {
        // Only cancels pending requests; the database and the version are left as they are.
        GVPClient.cancelAllRequests();
    }

    /**
     * Refresh the EPG data.
     *
     */
    public final void updateEpg(final GvpSession session, final long gvpEpgVersion,
                                final GvpRequestListener<List<Long>> listener) {
        // START is broadcast before the local check, so every sync attempt that gets this far
        // announces itself.
        this.notifyEpgEvent("com.melvero.mca.gvpclient.request.epg.channels", EpgEventType.START);

        EpgDatabase db = getDatabase();
        // Selects the active channels of the newest stored version. Only their count is used
        // below, to decide whether the local EPG is empty.
        String where = "epg_version= (SELECT MAX(epg_version) FROM channel)";
        where += " AND is_active=1";
        Cursor c = db.query(EpgDatabase.channelUri, null, where, null, "channel_number ASC , is_playback DESC");

        List<Long> ids = new ArrayList<Long>();
        if (c != null) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                ids.add(id);
            }
            c.close();
        }

        boolean isEPGEmpty = ids.size() == 0;

        // A cleanup runs when the versions differ or no active channel is stored. With local 5 and
        // remote 6 it runs, and EpgCleanupCallback then sets 6. With 6 and 6 and stored channels
        // it is skipped.
        final boolean clearEpg = (gvpEpgVersion != epgVersion || isEPGEmpty);
        if (clearEpg) {
            GVPClient.runTask(new CleanupTask(this),
                           new EpgCleanupCallback(this, gvpEpgVersion, session, listener));
        } else {
            epgVersion = gvpEpgVersion;
            updateLiveChannels(session, listener);
        }
    }

    /**
     * Updates the stream information for the given Live Channels.
     *
     * @param itaasLiveChannels     Provided channels to get the stream for.
     */
    protected final boolean updateLiveStreams(final GvpSession session,
                                              final List<ItaasLiveChannel> itaasLiveChannels ,
                                              final GvpRequestListener<List<ItaasLiveStream>> listener) {
        // An empty list completes at once with null and no broadcast, so listener must be non-null
        // in that case. Without an active session it returns false and the listener is not called.
        if (itaasLiveChannels.size() == 0) {
            listener.onGvpRequestSuccess(null);
            return true;
        } else if (GVPClient.hasActiveSession()) {
            this.notifyEpgEvent("com.melvero.mca.gvpclient.request.epg.streams", EpgEventType.START);


            // The callback is set on the updater before runTask, so the task can report through
            // it; it broadcasts END or ERROR for streams before telling the listener.
            final EpgUpdater<Object> updater = createRequest();
            updater.callback = new EpgUpdateCallback() {

                @Override
                public void onSuccess(Object data) {
                    ArrayList<ItaasLiveStream> streams = (ArrayList<ItaasLiveStream>) data;
                    notifyEpgEvent("com.melvero.mca.gvpclient.request.epg.streams", EpgEventType.END);

                    if (listener != null) {
                        listener.onGvpRequestSuccess(streams);
                    }
                }

                @Override
                public void onError(UpdateStatus status) {
                    notifyEpgEvent("com.melvero.mca.gvpclient.request.epg.streams", EpgEventType.ERROR);

                    if (listener != null) {
                        listener.onGvpRequestFailure(new GvpException(status.name()));
                    }
                }
            };

            updater.runTask(new LiveStreamsUpdateTask(updater, itaasLiveChannels, session), null);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Receivers filter on the action name; the EpgEventType goes in as a Serializable extra under
     * "EPGEvent".
     */
    public final void notifyEpgEvent(final String eventName, final EpgEventType eventType) {
        Intent intent = new Intent();
        intent.setAction(eventName);
        intent.putExtra("EPGEvent", eventType);
        context.sendBroadcast(intent);
    }

        /*
         ***********************************************************************************************************
         * Protected methods
         ***********************************************************************************************************
         */

    /**
     * Creates a new EPGUpdater to access and update data.
     *
     * @param <T>       Type of data to be stored in the updater.
     * @return          The updater instance.
     */
    protected final <T> EpgUpdater<T> createRequest() {
        // Each call makes a new updater with the current enabled value, so changing enabled
        // affects only updaters created afterwards.
        return new EpgUpdater<T>(getDatabase(), enabled);
    }

    /**
     * True when no subscribed channel ids are stored.
     */
    public final boolean isEpgEmpty() {
        List<Long> subIds = database.getSubscribedChannelIds();
        return subIds.isEmpty();
    }

    public final long updateSchedulesForLiveChannelsToday(List<Long> channelIds, String event) {
        long now = GvpConfiguration.getServerTimeSeconds();
        // Length from now, rounded down to the half hour, to the next day's slot start. At 10:47
        // UTC with offset 0 this is 03:00 next day minus 10:30, so 59400 s.
        long endTime = (toTimeSlotStart(now) + ONE_DAY) - alignTimestamp(now, -1, false);
        // When 3 hours or less remain, which can happen once timeZoneOffset shifts the slot, a day
        // is added. With offset -7200 at 23:10 UTC, the slot is 01:00 next day, the length 7200
        // becomes 93600.
        if (endTime <= SCHEDULE_BLOCK_HOURS * 60 * 60) {
            endTime += ONE_DAY;
        }
        // Passing now as both start and current time keeps the start at now; the window can still
        // shorten the end.
        long[] range = getSlotRange(now, endTime, now, scheduleWindowSeconds);
        long startTime = range[0];
        endTime = range[1];

        updateSchedules(channelIds, 0, startTime, endTime, event);

        // The returned value is the absolute end time that was requested, after window clamping.
        return endTime;
    }

    /**
     * Asks for the channel's schedules in the one-second range [time, time + 1), so the program
     * airing at time is the one expected. The first entry is passed to the listener.
     */
    public final void getLiveScheduleInRange(final long channelId, final long time,
                                             final GvpRequestListener<LiveSchedule> listener) {
        GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
            @Override
            public void onSessionReady(final GvpSession session) {
                GvpRequestListener requestListener = new GvpRequestListener() {
                    @Override
                    public void onGvpRequestSuccess(Object _data) {
                        GVPPaginatedList schedules = (GVPPaginatedList) _data;
                        if (schedules != null && schedules.list.size() > 0) {
                            ItaasSchedule itaasSchedule = (ItaasSchedule) schedules.list.get(0);
                            listener.onGvpRequestSuccess(itaasSchedule);
                        }
                    }

                    @Override
                    public void onGvpRequestFailure(GvpException failureException) {
                        listener.onGvpRequestFailure(failureException);
                    }
                };

                List<Long> ids = new ArrayList<Long>();
                ids.add(channelId);

                GVPClient.executeRequest(new
                        PagedScheduleRequest(session.gvpConfiguration, ids, time, time + 1),
                        requestListener, 300000L);
            }

            @Override
            public void onSessionError(GvpException exception) {
                listener.onGvpRequestFailure(exception);
            }
        });
    }

    /**
     * Only -1 is rejected up front; the id is sent as "LCH" + id and the first returned channel is
     * passed on, with an empty result failing with "no channel found".
     */
    public final void getLiveChannel(final long channelId, final GvpRequestListener<ItaasLiveChannel> listener) {
        if (channelId != -1) {
            GVPClient.signInTrustedDevice(this.context, new GvpSessionListener() {
                @Override
                public void onSessionReady(final GvpSession session) {
                    List<String> idList = new ArrayList<String>();
                    idList.add("LCH" + channelId);

                    GVPClient.executeRequest(new LiveChannelRequest(session.gvpConfiguration, idList),
                            new GvpRequestListener() {
                                @Override
                                public void onGvpRequestSuccess(final Object _data) {
                                    List<ItaasLiveChannel> liveChannels = (List<ItaasLiveChannel>) _data;

                                    if (liveChannels.size() > 0) {
                                        ItaasLiveChannel schedule = liveChannels.get(0);
                                        listener.onGvpRequestSuccess(schedule);
                                    } else {
                                        listener.onGvpRequestFailure(new GvpException("no channel found"));
                                    }
                                }

                                @Override
                                public void onGvpRequestFailure(final GvpException failureException) {
                                    listener.onGvpRequestFailure(failureException);
                                }
                            }, 300000L);
                }

                @Override
                public void onSessionError(GvpException exception) {
                    listener.onGvpRequestFailure(exception);
                }
            });
        } else {
            listener.onGvpRequestFailure(new GvpException("channel id not valid!"));
        }
    }

    /**
     * Saves all the live channels.
     *
     */
    protected final boolean updateLiveChannels(final GvpSession session,
                                               final GvpRequestListener<List<Long>> finishListener) {
        // Without an active session it returns false and finishListener is not called. Otherwise
        // ChannelsResultCallback continues the chain once the updater reports.
        if (GVPClient.hasActiveSession()) {
            final ArrayList<ItaasLiveChannel> channels = new ArrayList<ItaasLiveChannel>();
            EpgUpdater<Object> updater = createRequest();
            final EpgUpdateCallback onComplete = new ChannelsResultCallback(this, session, finishListener);
            updater.updateLiveChannels(this.context, session, onComplete);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Broadcasts START for event, then fetches schedules for the channels from startTime to
     * endTime in day-long slots once sign-in succeeds. A sign-in error broadcasts ERROR.
     */
    public final boolean updateSchedules(final List<Long> channels, final int page, final long startTime, final long endTime, final String event) {
        if (GVPClient.hasActiveSession()) {
            notifyEpgEvent(event, EpgEventType.START);
            // The version is captured now, so every slot is tagged with the version current at
            // call time even if a sync changes it during sign-in.
            final long epgVersionVal = epgVersion;
            final long now = GvpConfiguration.getServerTimeSeconds();
            // If either time is negative, no sign-in happens and no END or ERROR follows the
            // START.
            if (startTime > -1 && endTime > -1) {
                GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
                    @Override
                    public void onSessionReady(final GvpSession session) {

                        long start = startTime;
                        int pageNumber = page;
                        for(;;) {
                            // Each slot ends at the slot start of the day after start. A start of
                            // 10:30 gives an end of 03:00 next day, and the next slot runs to
                            // 03:00 the day after.
                            long end = toTimeSlotStart(ONE_DAY + start);

                            // A slot is skipped when the session has gone, but the loop still
                            // advances to the following slots.
                            if (GVPClient.hasActiveSession()) {
                                final ArrayList<ItaasLiveChannel> channelsWithSchedule = new ArrayList<ItaasLiveChannel>();

                                EpgUpdater<Object> updater = createRequest();
                                // Each slot gets its own updater and ScheduleSlotCallback, so one
                                // START can be followed by several END or ERROR broadcasts.
                                updater.callback = new ScheduleSlotCallback(EpgManager.this, event);

                                updater.runTask(
                                        new ProgramsUpdateTask(updater, channels, session, epgVersionVal,
                                                start, end, pageNumber), null);
                            }

                            pageNumber = 100;
                            // The loop stops once a slot reaches endTime or the schedule window,
                            // so the last slot can extend past endTime.
                            if (end >= endTime || end >= now + scheduleWindowSeconds) {
                                break;
                            }
                            start = end;
                        }
                    }

                    @Override
                    public void onSessionError(GvpException exception) {
                        notifyEpgEvent(event, EpgEventType.ERROR);
                    }
                });
            }
            // True means a sign-in was attempted, not that any schedule was fetched; a sign-in
            // error is broadcast as ERROR.
            return true;
        }
        return false;
    }

    /**
     * Values carried in the "EPGEvent" extra of every broadcast sent by notifyEpgEvent.
     */
    public enum EpgEventType {START, PROGRESS, END, ERROR};

}
