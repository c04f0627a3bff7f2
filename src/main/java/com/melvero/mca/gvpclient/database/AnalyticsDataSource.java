/*
 * Stores analytics events through a ContentResolver and reads them back, counts them and prunes
 * them by time. Every public method first asks resolveUri for the content URI. When no URI can be
 * built, the method does nothing, returns null or returns 0, so an event passed to addEvent is
 * then dropped silently. The URI is cached in a static field shared by all instances, so it is
 * built once per process. Events are written as three named columns and read back by column
 * position, with the data JSON parsed into a map.
 */
package com.melvero.mca.gvpclient.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvero.mca.gvpclient.model.param.AnalyticsEvent;
import com.melvero.mca.gvpclient.model.type.EventCollection;
import com.melvero.mca.gvpclient.json.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AnalyticsDataSource {

    private final static String TAG = "b";

    private static Uri cachedUri;

    WeakReference<Context> contextRef;
    private final ContentResolver resolver;

    public AnalyticsDataSource(Context context) {
        resolver = context.getContentResolver();
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public final void addEvent(AnalyticsEvent event) {
        if (resolveUri() != null) {
            ContentValues values = new ContentValues();
            values.put("_eventtype", event.event);
            values.put("_datetime", event.timestamp);
            values.put("_data", event.dataStr);
            resolver.insert(resolveUri(), values);
        }
    }

    private Uri resolveUri() {
        if (EPGDBProvider.authority == null) {
            EPGDBProvider.buildAuthority(contextRef.get());
        }
        if (cachedUri == null && EPGDBProvider.authority != null) {
            String auth = AnalyticsDBProvider.authority;
            cachedUri = Uri.parse("content://" + auth + "/" + "analytics");
        }
        return cachedUri;
    }

    public final List<AnalyticsEvent> getEvents() {
        if (resolveUri() != null) {
            Cursor cursor = this.resolver.query(resolveUri(), null, null, null, null);
            if (cursor != null) {
                List<AnalyticsEvent> events = readEvents(cursor);
                cursor.close();
                return events;
            }
        }
        // Null, not an empty list, means the provider could not be reached; an empty table yields
        // an empty list.
        return null;
    }

    private static List<AnalyticsEvent> readEvents(Cursor cursor) {
        List<AnalyticsEvent> events = new ArrayList<>();

        // Columns are read by index (1 as type, 0 as time, 2 as data), so the provider's column
        // order must match these positions.
        while (cursor.moveToNext()) {
            // EVENT TYPE
            String eventType = cursor.getString(1);

            // TIMESTAMP
            long timestamp = cursor.getLong(0);

            // DATA
            String dataStr = cursor.getString(2);
            WeakHashMap data;

            try {
                data = JsonUtil.parseJson(dataStr, WeakHashMap.class);
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed data string still yields an event, only with null data.
                data = null;
            }

            events.add(new AnalyticsEvent(EventCollection.fromString(eventType), timestamp, data));
        }

        return events;
    }

    public final int getEventCount() {
        Cursor query;
        // COUNT of a column skips NULLs, so rows whose _eventtype is NULL are not counted; a
        // missing URI, a null cursor or an empty result all give 0.
        if (resolveUri() != null && (query = resolver.query(resolveUri(), new String[]{"count(_eventtype)"}, null, null, null)) != null) {
            int count = query.moveToFirst() ? query.getInt(0) : 0;
            query.close();
            return count;
        }
        return 0;
    }

    public final void deleteEventsBefore(long timestamp) {
        if (resolveUri() != null) {
            // The bound is inclusive: with timestamp 1000, a row stamped exactly 1000 is deleted
            // too.
            resolver.delete(resolveUri(), "_datetime" + " <= " + timestamp, null);
        }
    }
}
