/*
 * Holds the SQLite schema for the program table and builds the SQL text used to create, query and
 * fill it. createTable and dropTable run DDL directly. getProjection aliases each selected column
 * as "program_<column>", and the selection builders write conditions against those aliases, so
 * their output only resolves in a query that selects through that projection. buildRowValues emits
 * a literal placeholder row whose 26 values follow the projection order, while bindProgramValues
 * fills an insert statement whose 27 parameters follow the CREATE TABLE column order. Adding or
 * moving a column therefore means changing the create statement, the projection array, the
 * placeholder array and the bind indexes together.
 */
package com.melvero.mca.gvpclient.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvero.mca.gvpclient.model.ProgramFilter;

import java.util.List;

/**
 * The Class that keeps program table data
 */
public final class ProgramTable {

    //Database table
    public static final String TABLE_NAME = "program";

    /**
     * Each constant is an SQLite column name; the query helpers below also refer to it with a
     * "program_" prefix, which is the alias getProjection gives it.
     */
    public static final String ID = "_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String NAME = "name";
    public static final String SHORT_DESCRIPTION = "shortDescription";
    public static final String DETAIL_DESCRIPTION = "detailDescription";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String AGE_RATING = "age_rating";
    public static final String COVER_IMAGE_URL = "cover_image_url";
    public static final String VIDEOFRAME_IMAGE_URL = "videoframe_image_url";
    public static final String BANNER_IMAGE_URL = "banner_image_url";
    public static final String EPG_PROGRAM_ID = "epg_program_id";
    public static final String EPG_NETWORK_DVR = "epg_network_dvr";
    public static final String EPG_SERIES_ID = "epg_series_id";
    public static final String EPG_EPISODE_NUMBER = "epg_episode_number";
    public static final String EPG_SEASON_NUMBER= "epg_season_number";
    public static final String EPG_EPISODE_TITLE = "epg_episode_title";
    public static final String EPG_SERIES_NAME = "epg_series_name";
    public static final String EPG_PROGRAM_TYPE = "epg_program_type";
    public static final String EPG_PROGRAM_GENRE = "epg_program_genre";
    /**
     * Part of the primary key and bound as parameter 27, but left out of getProjection and of the
     * placeholder row.
     */
    public static final String EPG_VERSION = "epg_version";

    public static final String CPVR_DISABLE  = "cpvr_disable";
    public static final String FORBIDDEN_TECHNOLOGY  = "forbiddenTechnology";
    public static final String CHANNEL_MAPS  = "channel_maps";
    public static final String DESCRIPTORS  = "descriptors";
    public static final String BLACKOUT_TARGET = "blackoutTarget";
    public static final String BLACKOUT_AREA = "blackoutArea";

    // Indexes
    public static final String CHANNEL_ID_INDEX = "program_table_channel_id_index";
    public static final String START_TIME_INDEX = "program_table_start_time_index";
    public static final String ID_INDEX = "program_table_id_index";

    //Creation SQLite statement
    private static final String DB_CREATE = "CREATE TABLE "
            +TABLE_NAME +" ( "
            +ID+" INTEGER NOT NULL , "
            +CHANNEL_ID+" INTEGER NOT NULL , "
            +NAME+" TEXT , "
            +SHORT_DESCRIPTION+" TEXT , "
            +DETAIL_DESCRIPTION+" TEXT , "
            +START_TIME+" INTEGER , "
            +END_TIME+" INTEGER , "
            +AGE_RATING+" TEXT , "
            +COVER_IMAGE_URL+" TEXT , "
            +VIDEOFRAME_IMAGE_URL+" TEXT , "
            +BANNER_IMAGE_URL+" TEXT , "
            +EPG_PROGRAM_ID+" INTEGER NOT NULL , "
            +EPG_NETWORK_DVR+" INTEGER , "
            +EPG_SERIES_ID+" INTEGER , "
            +EPG_EPISODE_NUMBER+" INTEGER , "
            +EPG_SEASON_NUMBER+" INTEGER , "
            +EPG_EPISODE_TITLE+" TEXT , "
            +EPG_SERIES_NAME+" TEXT , "
            +EPG_PROGRAM_TYPE+" TEXT , "
            +EPG_PROGRAM_GENRE+" TEXT , "
            +CPVR_DISABLE+" INTEGER , "
            +FORBIDDEN_TECHNOLOGY+" INTEGER , "
            +CHANNEL_MAPS+" TEXT , "
            +DESCRIPTORS+" TEXT , "
            +BLACKOUT_TARGET+" TEXT , "
            +BLACKOUT_AREA+" TEXT , "
            +EPG_VERSION+" INTEGER NOT NULL , "
            +" PRIMARY KEY "
            +" ( "+ID+", "+CHANNEL_ID+", "+EPG_VERSION+", "+EPG_PROGRAM_ID+" ) "
            +" ) ";

    /**
     * The text "0" used as the zero literal in placeholder rows; defaultTime reuses it as both
     * start and end time when no time is given.
     */
    public static final String ZERO = String.valueOf(0);
    public static final String defaultTime = ZERO;

    //Create statement
    public static void createTable(SQLiteDatabase db) {
        // The primary key spans _id, channel_id, epg_version and epg_program_id, so a row is
        // unique only by that whole tuple and the same _id can occur in several rows.
        db.execSQL(DB_CREATE);
        // The indexes are created after the table because each one refers to it.
        db.execSQL("CREATE INDEX " + CHANNEL_ID_INDEX + " ON " + TABLE_NAME + " ( " + CHANNEL_ID + " ) ");
        db.execSQL("CREATE INDEX " + START_TIME_INDEX + " ON " + TABLE_NAME + " ( " + START_TIME + " ) ");
        db.execSQL("CREATE INDEX " + ID_INDEX + " ON " + TABLE_NAME + " ( " + ID + " ) ");
    }

    //Drop statement
    public static void dropTable(SQLiteDatabase db) {
        // Dropping the table in SQLite also removes its indexes, so the IF EXISTS clauses keep the
        // following index drops from failing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP INDEX IF EXISTS " + CHANNEL_ID_INDEX);
        db.execSQL("DROP INDEX IF EXISTS " + START_TIME_INDEX);
        db.execSQL("DROP INDEX IF EXISTS " + ID_INDEX);
    }

    /**
     * Create partial selection statement using given values
     * @param channelId channel id
     * @param fromIso upper bound for the start time, or -1 for none
     * @param tillIso lower bound for the end time, or -1 for none
     * @return created partial selection statement
     */
    public static String buildChannelTimeSelection(long channelId, long fromIso, long tillIso) {
        // Example: channelId 5, fromIso 1000, tillIso 2000 gives "program_channel_id=5 AND
        // program_start_time<=1000 AND program_end_time>=2000", matching programs that start by
        // 1000 and end at or after 2000. With both bounds -1, only the channel condition remains.
        final StringBuilder selection = new StringBuilder();

        selection.append(ProgramTable.TABLE_NAME).append("_").append(ProgramTable.CHANNEL_ID);
        selection.append("=").append(channelId);

        // Returns an empty string, not null, when both bounds are -1, and the empty check then
        // skips the AND.
        String filter = generateAiringFilter(fromIso, tillIso);

        if(filter != null && !filter.isEmpty()) {
            selection.append(" AND ").append(filter);
        }

        return selection.toString();
    }

    /**
     * Create partial selection query according to currently airing program
     * @param channelId channel id
     * @param isoDate time the program must be airing at, or -1 for none
     * @return created query
     */
    public static String buildAiringSelection(long channelId, long isoDate) {
        StringBuilder selection = new StringBuilder();
        selection.append(TABLE_NAME).append("_").append(CHANNEL_ID).append("=").append(channelId);

        // With isoDate -1 only the channel is filtered. Otherwise the start bound is inclusive and
        // the end bound strict. At isoDate 100, a program running 90 to 100 is excluded and one
        // running 100 to 110 is included, so back-to-back programs never both match.
        if(isoDate != -1) {
            selection.append(" AND ").append(TABLE_NAME).append("_").append(START_TIME).append("<=").append(isoDate)
                     .append(" AND ").append(TABLE_NAME).append("_").append(END_TIME).append(">").append(isoDate);
        }

        return selection.toString();
    }

    /**
     * Generates a selection specifier string with the given filters.
     * @param filters the filters to use when generating the selection
     * @return the SQL selection to query the {@link ProgramTable#TABLE_NAME} table with
     */
    public static String buildFilterSelection(List<ProgramFilter> filters) {
        // A null list gives an empty string. An empty list also gives an empty string, because the
        // parentheses are only written when there is at least one filter.
        if(filters != null) {
            StringBuilder selection = new StringBuilder();
            if (filters.size() > 0) {
                selection.append(" ( ");
            }

            // The filters are joined by OR inside one pair of parentheses. For example, two
            // filters give " ( A OR B ) ", where A and B are the fragments
            // ProgramFilter.getSelectionQuery returns.
            for (ProgramFilter programFilter : filters) {
                selection.append(ProgramFilter.getSelectionQuery(programFilter, true));
                // The last-element test compares object references, not equals.
                if (programFilter != filters.get(filters.size()-1)) {
                    selection.append(" OR ");
                }
            }

            if (filters.size() > 0) {
                selection.append(" ) ");
            }

            return selection.toString();
        }
        else{
            return "";
        }
    }

    /**
     * Holds the projection after the first getProjection call; later calls return this same
     * string.
     */
    private static String cachedColumns = null;

    // Column list with every column aliased as "program_<column>", built once and cached
    public static String getProjection() {
        if (cachedColumns == null) {
            StringBuilder columns = new StringBuilder();

            String[] columnsName = {
                    ID,
                    CHANNEL_ID,
                    NAME,
                    SHORT_DESCRIPTION,
                    DETAIL_DESCRIPTION,
                    START_TIME,
                    END_TIME,
                    AGE_RATING,
                    COVER_IMAGE_URL,
                    VIDEOFRAME_IMAGE_URL,
                    BANNER_IMAGE_URL,
                    EPG_PROGRAM_ID,
                    EPG_NETWORK_DVR,
                    EPG_SERIES_ID,
                    EPG_EPISODE_NUMBER,
                    EPG_SEASON_NUMBER,
                    EPG_EPISODE_TITLE,
                    EPG_SERIES_NAME,
                    EPG_PROGRAM_TYPE,
                    EPG_PROGRAM_GENRE,
                    CPVR_DISABLE,
                    FORBIDDEN_TECHNOLOGY,
                    CHANNEL_MAPS,
                    DESCRIPTORS,
                    BLACKOUT_TARGET,
                    BLACKOUT_AREA
            };

            // The order of this array sets the result column order and must match the value order
            // in buildRowValues.
            for (int i = 0; i < columnsName.length; i++) {
                // Example: column "_id" yields "program._id AS program__id". Items are joined by
                // ", " with no trailing separator.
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

    /**
     * Builds the time part for buildChannelTimeSelection. Each bound passed as -1 is omitted, and
     * AND is written only when both bounds are present. Unlike buildAiringSelection, both
     * comparisons here are inclusive.
     */
    private static String generateAiringFilter(long from, long till) {
        StringBuilder b = new StringBuilder();

        if(from != -1){
            b.append(ProgramTable.TABLE_NAME).append("_").append(ProgramTable.START_TIME);
            b.append("<=").append(from);
        }

        if(till != -1){
            if(from != -1){
                b.append(" AND ");
            }

            b.append(ProgramTable.TABLE_NAME).append("_").append(ProgramTable.END_TIME);
            b.append(">=").append(till);
        }

        return b.toString();
    }

    public static String buildRowValues(String channelId) {
        // Placeholder row with start and end time both set to 0.
        return buildRowValues(channelId, defaultTime, defaultTime);
    }

    public static String buildRowValues(String channelId, String time){
        // Uses one time for both start and end, so time "500" puts 500 in both the start_time and
        // end_time positions.
        return buildRowValues(channelId, time, time);
    }

    // Builds a placeholder row in the same column order as the projection
    private static String buildRowValues(String channelId, String from, String till) {
        StringBuilder b = new StringBuilder();
        // The placeholder _id is -1. Appending the null missingString writes the text null, which
        // SQL reads as NULL.
        String missingId = String.valueOf(-1);
        String missingString = null;

        // Positions follow getProjection: 1 is _id, 2 is the channel id, 6 and 7 are start and end
        // time, 12 to 16 and 21 to 22 are the integer columns set to 0, and every text column is
        // null. Values are appended unquoted, so channelId, from and till must already be valid
        // SQL literals.
        String[] values = {
                missingId,
                channelId,
                missingString,
                missingString,
                missingString,
                from,
                till,
                missingString,
                missingString,
                missingString,
                missingString,
                ZERO,
                ZERO,
                ZERO,
                ZERO,
                ZERO,
                missingString,
                missingString,
                missingString,
                missingString,
                ZERO,
                ZERO,
                missingString,
                missingString,
                missingString,
                missingString
        };

        // Example: buildRowValues("7") starts "-1, 7, null, null, null, 0, 0, null" and has 26
        // comma-separated values.
        for(int i = 0; i < values.length;i++) {
            b.append(values[i]);

            if(i != values.length - 1) {
                b.append(", ");
            }
        }

        return b.toString();
    }

    public static void bindProgramValues(SQLiteStatement statement, ContentValues values) {

        // The indexes follow the CREATE TABLE column order (1 is _id, 26 is blackoutArea, 27 is
        // epg_version), so the statement must list its 27 parameters in that order; the order of
        // these calls does not matter. Every key must be present: a missing integer fails when the
        // null from getAsInteger is unboxed, and bindString rejects null with an
        // IllegalArgumentException.
        statement.bindLong(1, values.getAsInteger(ID));
        statement.bindLong(2, values.getAsInteger(CHANNEL_ID));
        statement.bindString(3, values.getAsString(NAME));

        statement.bindLong(27, values.getAsInteger(EPG_VERSION));

        statement.bindLong(6, values.getAsInteger(START_TIME));
        statement.bindLong(7, values.getAsInteger(END_TIME));
        statement.bindLong(8, values.getAsInteger(AGE_RATING));

        statement.bindString(4, values.getAsString(SHORT_DESCRIPTION));
        statement.bindString(5, values.getAsString(DETAIL_DESCRIPTION));

        statement.bindString(9, values.getAsString(COVER_IMAGE_URL));
        statement.bindString(10, values.getAsString(VIDEOFRAME_IMAGE_URL));
        statement.bindString(11, values.getAsString(BANNER_IMAGE_URL));

        statement.bindLong(12, values.getAsInteger(EPG_PROGRAM_ID));
        statement.bindLong(13, values.getAsInteger(EPG_NETWORK_DVR));
        statement.bindLong(14, values.getAsInteger(EPG_SERIES_ID));
        statement.bindLong(15, values.getAsInteger(EPG_EPISODE_NUMBER));
        statement.bindLong(16, values.getAsInteger(EPG_SEASON_NUMBER));

        statement.bindString(17, values.getAsString(EPG_EPISODE_TITLE));
        statement.bindString(18, values.getAsString(EPG_SERIES_NAME));
        statement.bindString(19, values.getAsString(EPG_PROGRAM_TYPE));
        statement.bindString(20, values.getAsString(EPG_PROGRAM_GENRE));

        statement.bindLong(21, values.getAsInteger(CPVR_DISABLE));
        statement.bindLong(22, values.getAsInteger(FORBIDDEN_TECHNOLOGY));
        statement.bindString(23, values.getAsString(CHANNEL_MAPS));
        statement.bindString(24, values.getAsString(DESCRIPTORS));
        statement.bindString(25, values.getAsString(BLACKOUT_TARGET));
        statement.bindString(26, values.getAsString(BLACKOUT_AREA));
    }
}
