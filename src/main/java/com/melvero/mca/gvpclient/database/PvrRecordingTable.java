/*
 * Describes the SQLite pvrrecording table by its name, columns and two index names, and builds SQL
 * fragments for reading it. dropTable removes the table and those indexes. getProjection selects
 * 22 columns, each aliased as "pvrrecording_<column>", and getDefaultValues returns 22 literal
 * values in the same order for a placeholder row. The two arrays are matched only by position, so
 * a column added to or moved in one must be added or moved at the same place in the other.
 */
package com.melvero.mca.gvpclient.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The Class that keeps PVR recording table data
 */
public final class PvrRecordingTable {

    //Database table
    public static final String TABLE_NAME = "pvrrecording";

    public static final String ID = "_id";
    public static final String SEASON_NUMBER = "season_number";
    public static final String DELETE_TIME = "delete_time";
    public static final String PROGRAM_NAME = "program_name";
    public static final String UX_REFERENCE = "uxReference";
    public static final String START_TIME = "start_time";
    public static final String TRACK_ID = "trackId";
    public static final String TYPE = "type";
    public static final String PROGRAM_ID = "program_id";
    public static final String HIERARCHY = "hierarchy";
    public static final String STATE = "state";
    public static final String SERIES_ID = "series_id";
    public static final String IS_PROTECTED = "is_protected";
    public static final String CHANNEL_REF_ID = "channel_ref_id";
    public static final String AGE_RATING = "ageRating";
    public static final String SCHEDULE_ID = "schedule_id";
    public static final String DURATION = "duration";
    public static final String CHANNEL_ID = "channel_id";
    public static final String PARENT_ID = "parent_id";
    public static final String LAST_MODIFIED = "last_modified";
    public static final String CONFLICTED = "conflicted";
    public static final String END_TIME = "end_time";

    // Indexes
    public static final String SCHEDULE_ID_INDEX = "pvr_schedule_id_index";
    public static final String STATE_INDEX = "pvr_state_index";

    //Drop statement
    public static void dropTable(SQLiteDatabase db) {
        // Dropping the table in SQLite also drops its indexes, so IF EXISTS keeps the two index
        // drops that follow from failing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP INDEX IF EXISTS " + SCHEDULE_ID_INDEX);
        db.execSQL("DROP INDEX IF EXISTS " + STATE_INDEX);
    }

    /**
     * The projection is built on the first getProjection call and returned unchanged on later
     * calls.
     */
    private static String cachedColumns = null;

    // Column list with every column aliased as "pvrrecording_<column>", built once and cached
    public static String getProjection() {
        if (cachedColumns == null) {
            StringBuilder columns = new StringBuilder();

            // This order, not the order of the constants above, sets the result column order and
            // the value positions in getDefaultValues.
            String[] columnsName = {
                    ID,
                    SCHEDULE_ID,
                    STATE,
                    TYPE,
                    LAST_MODIFIED,
                    CONFLICTED,
                    HIERARCHY,
                    PARENT_ID,
                    CHANNEL_ID,
                    PROGRAM_ID,
                    PROGRAM_NAME,
                    START_TIME,
                    END_TIME,
                    DURATION,
                    CHANNEL_REF_ID,
                    SERIES_ID,
                    SEASON_NUMBER,
                    IS_PROTECTED,
                    DELETE_TIME,
                    TRACK_ID,
                    UX_REFERENCE,
                    AGE_RATING
            };

            for (int i = 0; i < columnsName.length; i++) {
                // Example: "state" yields "pvrrecording.state AS pvrrecording_state", and items
                // are joined by ", " with no trailing separator.
                columns.append(TABLE_NAME).append(".").append(columnsName[i]).append(" AS ")
                        .append(TABLE_NAME).append("_").append(columnsName[i]);

                if (i != columnsName.length - 1) {
                    columns.append(", ");
                }
            }

            cachedColumns = columns.toString();
        }

        return cachedColumns;
    }

    // Placeholder row in the same column order as the projection
    public static String getDefaultValues() {
        // This is rebuilt on each call, unlike the cached projection.
        StringBuilder b = new StringBuilder();
        String missingString = null;
        // A null missingString is appended as the text null, which SQL reads as NULL, and integer
        // columns get 0. Unlike the program placeholder, _id here is NULL rather than -1.
        String missingInt = String.valueOf(0);

        // Matching the projection position by position, these are NULL: _id, schedule_id,
        // last_modified, parent_id, program_name, trackId, uxReference and ageRating. The other 14
        // columns, from state through delete_time, are 0.
        String[] values = {
                missingString,
                missingString,
                missingInt,
                missingInt,
                missingString,
                missingInt,
                missingInt,
                missingString,
                missingInt,
                missingInt,
                missingString,
                missingInt,
                missingInt,
                missingInt,
                missingInt,
                missingInt,
                missingInt,
                missingInt,
                missingInt,
                missingString,
                missingString,
                missingString
        };

        // The result starts "null, null, 0, 0, null, 0" and has no trailing comma.
        for(int i = 0; i < values.length;i++) {
            b.append(values[i]);

            if(i != values.length - 1) {
                b.append(", ");
            }
        }

        return b.toString();
    }
}
