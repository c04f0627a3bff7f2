/*
 * Exposes one SQLite table of analytics rows to content resolvers, and every operation goes to
 * that table whatever the Uri, with selection, arguments and sort order passed straight through to
 * SQLite. onCreate must run before any query or write, because it sets the static authority string
 * and creates the open helper that every other method uses. The database file itself is opened
 * only on the first read or write, through the helper's getReadableDatabase or
 * getWritableDatabase.
 */
package com.melvero.mca.gvpclient.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Locale;

/**
 * Stored analytics events waiting to be sent: one "analytics" table of (_datetime, _eventtype,
 * _data), read and written through content://&lt;package&gt;.database.analyticsdbprovider/analytics.
 */
public class AnalyticsDBProvider extends ContentProvider {
    /**
     * Null until buildAuthority runs, which onCreate does; being public and static, it can also be
     * built from any Context before a resolver call.
     */
    public static String authority;
    private static final String TABLE = "analytics";

    private SQLiteOpenHelper helper;

    public static String buildAuthority(Context context) {
        // Package name, then ".database.", then the lower-cased simple class name, so a package
        // a.b gives "a.b.database.analyticsdbprovider"; Locale.US keeps the lower-casing the same
        // on every device locale.
        authority = context.getApplicationContext().getPackageName() + ".database."
                + AnalyticsDBProvider.class.getSimpleName().toLowerCase(Locale.US);
        return authority;
    }

    @Override
    public boolean onCreate() {
        buildAuthority(getContext());
        // Version 1 of analytics.db; the helper's onCreate runs only when the database file is
        // first created, and that is where the table gets made.
        helper = new SQLiteOpenHelper(getContext(), "analytics.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_datetime INTEGER, _eventtype TEXT, _data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that number is
        // appended to the caller's Uri as it is.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
