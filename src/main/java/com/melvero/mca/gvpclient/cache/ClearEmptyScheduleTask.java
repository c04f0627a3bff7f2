/*
 * Counts the stored paginated requests whose id is non-empty and whose datetime is 0. When that
 * count is zero, it writes epg_status 1 to the channel table. ScheduleSlotCallback runs it after
 * each schedule slot succeeds.
 */
package com.melvero.mca.gvpclient.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.async.ValueLoader;

/**
 * Resets the channels' EPG status when no matching schedule request is stored.
 */
final class ClearEmptyScheduleTask extends ValueLoader {
    final EpgManager manager;

    ClearEmptyScheduleTask(final EpgManager manager) {
        this.manager = manager;
    }

    @Override
    public Object load() {
        boolean noSchedules = false;

        // In SQL LIKE, '_' matches exactly one character, so '%_%' matches any id that is at least
        // one character long.
        Cursor c = manager.getDatabase().query( EpgDatabase.paginatedRequestsUri,
                new String[]{"COUNT(*)"},
                "_id LIKE ? AND datetime=?",
                new String[]{"%_%", String.valueOf(0L)}, null);
        if (c != null) {
            // A null cursor or a cursor with no row leaves noSchedules false, so the channel table
            // is left alone.
            noSchedules = c.moveToFirst() && (c.getInt(0) == 0);
            c.close();
        }

        if (noSchedules) {
            EpgDatabase db = manager.getDatabase();
            ContentValues vals = new ContentValues();
            vals.put("epg_status", 1);
            db.update(EpgDatabase.channelUri, vals);
        }

        return null;
    }

}
