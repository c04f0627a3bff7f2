/*
 * Drops the streams table; IF EXISTS makes the call do nothing when the table is absent.
 */
package com.melvero.mca.gvpclient.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * streams TABLE (created in GvpDatabaseHelper.onCreate).
 */
public final class StreamTable {

    private StreamTable() {
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS streams");
    }
}
