/*
 * Stores live channel lists and program schedules in EpgDatabase and starts the server fetch of
 * live channels. Each public entry point first sets the shared callback field. The work then runs
 * off the caller's thread, either as a ValueLoader through GVPClient.runTask or as a paginated
 * request with a listener. The package's task and listener classes read this updater's callback
 * and database fields directly. Because of that, a new store or update call also redirects where
 * any work still in flight reports.
 */
package com.melvero.mca.gvpclient.epg;

import android.content.Context;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;
import com.melvero.mca.gvpclient.async.LoadCallback;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.contents.LiveChannelRequest;

import java.util.ArrayList;
import java.util.List;

public class EpgUpdater<T> {
    static final String LOG_TAG = "a";
    EpgDatabase database;
    /**
     * Shared with every task and listener built around this updater. storeLiveChannels and
     * updateLiveChannels overwrite it, so results go to whichever callback was set last.
     */
    public EpgUpdateCallback<T> callback;
    /**
     * Picks which id query ProgramsUpdateTask uses: getChannelIdsForSync(false) when true,
     * getSubscribedChannelIdsOrdered when false.
     */
    boolean subscribedOnly;

    public EpgUpdater(EpgDatabase database, boolean subscribedOnly) {
        this.database = database;
        this.subscribedOnly = subscribedOnly;
    }

    /**
     * Reads the callback field when this is called, so a later overwrite does not change where
     * this loader reports.
     */
    private <R> void runWithCallback(final ValueLoader<R> valueLoader) {
        runTask(valueLoader, callback);
    }

    /**
     * Reports to the callback argument, not the field. When the argument is null, both the result
     * and the error are dropped. Any load failure is reported as DB_ERROR, whatever caused it.
     */
    public final <R> void runTask(final ValueLoader<R> valueLoader, final EpgUpdateCallback callback) {
        GVPClient.runTask(valueLoader, new LoadCallback<R>() {
            @Override
            public final void onSuccess(R result) {
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public final void onError() {
                if (callback != null)
                    callback.onError(UpdateStatus.DB_ERROR);
            }
        });
    }

    public final void storeLiveChannels(final List<? extends LiveChannel> channels, final long userChannelMapId, EpgUpdateCallback<T> epgUpdateCb) {
        // Must be set before the background task starts, since runWithCallback reads the field.
        callback = epgUpdateCb;
        storeLiveChannelsInBackground(channels, userChannelMapId);
    }

    private void storeLiveChannelsInBackground(final List<? extends LiveChannel> channels, final long userChannelMapId) {
        runWithCallback(new ValueLoader<List<Long>>() {
            @Override
            public final List<Long> load() {
                // Read before the clears below, so the comparison at the end is made against the
                // channel ids stored before this sync.
                List<Long> dbChannelIds = database.getChannelIdsForSync(false);
                database.clearChannelsForVersion(0);
                database.clearChannelsForVersion(userChannelMapId);

                // Only subscribed channel ids are saved to the subscriptions table, while all
                // channels are saved below.
                List<Long> channelIds = new ArrayList<>();
                for (LiveChannel channel : channels) {
                    if (channel.isSubscribed()) {
                        channelIds.add(channel.id);
                    }
                }
                database.saveSubscribedChannels(channelIds);

                database.saveChannels(channels, userChannelMapId);

                // Channels that were not stored before still need their programs
                List<Long> programsToFetch = new ArrayList<>();
                // Example: the database held 1 and 2 and the new list has 2 and 3, so the result
                // is [3]. That list reaches callback.onSuccess as the ids needing programs.
                for (LiveChannel channel : channels) {
                    if (!dbChannelIds.contains(channel.id))
                        programsToFetch.add(channel.id);
                }
                return programsToFetch;
            }
        });
    }

    public final void updateLiveChannels(Context context, final GvpSession gvpSession, EpgUpdateCallback<T> epgUpdateCb) {
        // The callback is set before the request is sent, because LiveChannelsUpdateCallback and
        // UserSubscriptionsCallback report through this field.
        callback = epgUpdateCb;

        fetchLiveChannels(context, gvpSession);
    }

    private void fetchLiveChannels(Context context, final GvpSession session) {
        // Results and failures go to LiveChannelsUpdateCallback, which keeps this updater to reach
        // the callback.
        GVPClient.executePaginated(new LiveChannelRequest(GVPClient.getConfiguration(), RequestConstants.MAX_LIMIT), -1L,
                true, new LiveChannelsUpdateCallback(this, session, context));
    }


    public final void storePrograms(final List<LiveSchedule> programs, final long userChannelMapId, EpgUpdateCallback<T> epgUpdateCb) {
        // A null argument falls back to the shared field. ProgramsUpdateTask relies on this when
        // it stores each page.
        EpgUpdateCallback<T> cb = (epgUpdateCb == null) ? callback : epgUpdateCb;
        ValueLoader<List<LiveSchedule>> saveProgramsVL = new ValueLoader<List<LiveSchedule>>() {
            @Override
            public final List<LiveSchedule> load() {
                // For a null or empty list, nothing is saved, but refreshEpgPrograms still runs.
                // The loader returns the same list it was given, null included.
                if (programs != null && programs.size() > 0) {
                    database.saveSchedules(programs, userChannelMapId);
                }

                database.refreshEpgPrograms();

                return programs;
            }
        };
        runTask(saveProgramsVL, cb);
    }


}
