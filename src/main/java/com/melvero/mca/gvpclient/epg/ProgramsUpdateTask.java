/*
 * Background loader that fetches program schedules for a set of channels within the given time
 * window. load resolves the channel ids against the database. It then sends one request, or one
 * per page when there are too many ids. fetchProgramPages first looks up when the same request
 * description was last fetched and skips the request if that was under a day ago. Each page that
 * arrives is stored through updater.storePrograms. A full success records the fetch time, and a
 * failure refreshes programs and reports REQUEST_ERROR.
 */
package com.melvero.mca.gvpclient.epg;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.paged.PagedScheduleRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public final class ProgramsUpdateTask extends ValueLoader {
	// one day, in seconds
	private static final long REFRESH_INTERVAL_SECS = 86400L;

	final EpgUpdater updater;
	final List<Long> channelIds;
	final GvpSession session;
	/**
	 * startTime, endTime and maxTime are passed unchanged into each PagedScheduleRequest.
	 */
	final long startTime;
	final long endTime;
	final long maxTime;
	/**
	 * Set on every request this task builds.
	 */
	final int priority;

	public ProgramsUpdateTask(EpgUpdater epgUpdater,
							  List<Long> channelIds, GvpSession gvpSession,
							  long startTime, long endTime, long maxTime,
							  int priority) {
		updater = epgUpdater;
		this.channelIds = channelIds;
		session = gvpSession;
		this.startTime = startTime;
		this.endTime = endTime;
		this.maxTime = maxTime;
		this.priority = priority;
	}

	final void fetchProgramPages(List<Long> chIds) {
		final PagedScheduleRequest request = new PagedScheduleRequest(session.gvpConfiguration, chIds, startTime, endTime, maxTime, false);
		final String description = request.getDescription();
		// Taken before the request is sent, so the recorded time is when the fetch started.
		final long datetime = GvpConfiguration.getServerTimeSeconds();
		boolean fetchNeeded = false;

		request.setPriority(priority);
		EpgDatabase epgDatabase = updater.database;

		// Look up when this request was last fetched
		ContentValues paginatedValues = null;
		// With a null or empty description, no lookup happens and the request is always sent.
		if (description != null && !description.isEmpty()) {
			// The query passes a null projection and reads columns 0 and 1 as the id and datetime,
			// so it depends on the table's column order.
			Cursor cursor = epgDatabase.query(EpgDatabase.paginatedRequestsUri, null, "_id=?", new String[]{description}, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					paginatedValues = new ContentValues();
					paginatedValues.put("_id", cursor.getString(0));
					paginatedValues.put("datetime", cursor.getInt(1));
				}
				cursor.close();
			}
		}

		// Fetch when never fetched or the last fetch is too old
		long lastTime;
		// Example: last fetch at 1000. At 87400 the difference is 86400, so the request is sent;
		// at 87399 it is skipped. A skipped request calls no callback at all.
		if (paginatedValues == null || (lastTime = paginatedValues.getAsLong("datetime")) == 0L
				|| GvpConfiguration.getServerTimeSeconds() - lastTime >= REFRESH_INTERVAL_SECS) {
			fetchNeeded = true;
		}

		if (fetchNeeded) {
			GVPClient.executePaginated(request, 0L, false, new GvpRequestListener() {
				@Override
				public final void onGvpRequestSuccess(Object result) {
					GVPPaginatedList response = (GVPPaginatedList) result;
					// A response with a null list goes through the same path as a request failure.
					if (response == null || response.list == null) {
						onGvpRequestFailure(null);
					} else {
						// Remember when this request was fetched
						GVPClient.insertPaginatedRequest(updater.database, description, datetime);
					}
				}

				@Override
				public final void onGvpPageSuccess(Object result) {
                    GVPPaginatedList response = (GVPPaginatedList) result;
					if (response != null && response.list != null) {
						// Each page is stored as it arrives. The null callback makes storePrograms
						// report through updater.callback, so that callback gets onSuccess once
						// per page.
						updater.storePrograms(response.list, startTime, null);
					}
				}

				@Override
				public final void onGvpRequestFailure(GvpException error) {
					// Programs are refreshed in the background with no callback. The error below
					// is reported without waiting for that refresh.
					updater.runTask(new ValueLoader<Void>() {
						@Override
						public final Void load() {
							updater.database.refreshEpgPrograms();
							return null;
						}
					}, null);

					if (updater.callback != null) {
						updater.callback.onError(UpdateStatus.REQUEST_ERROR);
					}
				}

				// Single page failures are ignored; only a failure of the whole request is
				// reported.
				@Override
				public final void onGvpPageFailure() {
				}

			});
		}
	}

	@Override
	public final Void load() {
		// A local copy is used so the field keeps the caller's original list for the intersection
		// below.
		List<Long> channelIds = this.channelIds;

		// Determine channels to fetch schedules for
		if (channelIds == null) {
			// With no list given, every id from the database query is used.
			channelIds = updater.subscribedOnly ? updater.database.getChannelIdsForSync(false) : updater.database.getSubscribedChannelIdsOrdered();
		}
		else {
			// An empty list gives no ids, which ends in REQUEST_ERROR below.
			if (channelIds == null || channelIds.size() == 0) {
				channelIds = new ArrayList<>();
			} else {
				channelIds = updater.subscribedOnly ? updater.database.getChannelIdsForSync(false) : updater.database.getSubscribedChannelIdsOrdered();
				// Example: the database order is [5, 3, 9] and the given list is [9, 5, 7], so the
				// result is [5, 9]. The database order is kept, and 7 is dropped because it is not
				// stored.
				channelIds.retainAll(this.channelIds); // intersect to maintain order
			}
		}

		// Make requests for channels schedules
		if (channelIds == null || channelIds.isEmpty()) {
			// With no channels to fetch, REQUEST_ERROR is reported.
			if (updater.callback != null) {
				updater.callback.onError(UpdateStatus.REQUEST_ERROR);
			}
		}
		else {
			// Otherwise, indexes 0 to size-1 are filtered down to page starts and each one becomes
			// a fetch. For example, 120 ids with a page size of 50 give fetches for 0–49, 50–99
			// and 100–119, all started from within this call.
			if (channelIds.size() <= RequestConstants.MAX_IDS_PER_REQUEST) {
				fetchProgramPages(channelIds);
			} else {
				// Split the channels into pages, one request per page
				Observable.range(0, channelIds.size()).filter(new PageIndexFilter(ProgramsUpdateTask.this)).subscribe(new ProgramPagesSubscriber(ProgramsUpdateTask.this, channelIds));
			}
		}
        // Always null; outcomes reach the updater's callback instead.
        return null;
    }

}
