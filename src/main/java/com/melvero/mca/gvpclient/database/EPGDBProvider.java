/*
 * Serves an electronic program guide database (programs, channels, streams, favorites, subscribed
 * channels, PVR recordings and paginated requests) through Android's ContentProvider calls,
 * dispatching each URI-based call through one UriMatcher built in onCreate. onCreate must run
 * first: it fixes the static authority, builds the shared EpgQueries strings, opens the single
 * writable database and compiles the program insert statement that bulkInsert reuses. Plain table
 * URIs map straight to SQLiteDatabase calls, while the struct, time and range URIs assemble raw
 * SQL from EpgQueries templates, splicing the caller's selection in at a ?0 marker and filling the
 * other ? marks with times. Two derived tables, epg_channels_view and epg_programs_view, are
 * rebuilt from those queries by createViews or by an update on their URIs, and the joined and view
 * queries read from them. Batched writes run in one transaction with synchronous disk writes
 * turned off until it ends.
 */
package com.melvero.mca.gvpclient.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.melvero.mca.gvpclient.model.LiveChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EPGDBProvider extends ContentProvider {

    private final static String logTag = EPGDBProvider.class.getSimpleName();

    /**
     * Empty until buildAuthority runs with a context; the URI patterns registered in onCreate and
     * the MIME strings from getType are built from whatever it holds at that moment.
     */
    public static String authority = "";

    /**
     * Codes returned by uriMatcher.match for the paths registered in onCreate; the values only
     * need to be distinct, and programsOnly is shared by three path patterns.
     */
    private final static int program = 1;
    private final static int channel = 3;
    private final static int stream = 5;
    private final static int streamId = 6;
    private final static int channelStructs = 7;
    private final static int channelStructId = 8;
    private final static int channelIds = 9;

    private final static int favorites = 11;

    private final static int userchannels = 12;
    private final static int channelStructNowUpcomingTime = 13;
    private final static int channelStructNowTime = 16;
    private final static int channelsOnly = 14;
    private final static int programsOnly = 15;
    private final static int pvrrecordings = 18;
    private final static int programMinMaxEndTime = 19;
    private final static int paginatedRequests = 21;
    private final static int programsView = 22;
    private final static int channelsView = 23;
    private final static int pvr_recordings_filtered = 24;

    private GvpDatabaseHelper dbHelper;
    /**
     * The single connection opened in onCreate; it stays null if opening fails, applyBatch checks
     * for that, and query's catch turns the resulting exception into a null cursor.
     */
    protected SQLiteDatabase database;
    /**
     * Compiled once from EpgQueries.INSERT_PROGRAM in onCreate and reused for every program row in
     * bulkInsert.
     */
    @VisibleForTesting
    protected SQLiteStatement insertStatement;
    /**
     * Created with NO_MATCH, so a path that was never registered matches as NO_MATCH and falls
     * into each switch's default case, or through the switch where there is none.
     */
    private UriMatcher uriMatcher;

    /**
     * Rebuilds the channels table first, then the programs table; each runs in its own
     * transaction, so a failure in the second still leaves the first rebuilt.
     */
    protected static void createViews(SQLiteDatabase db) {
        createChannelsView(db);
        createProgramsView(db);
    }

    /**
     * Replaces epg_channels_view with a real table holding a snapshot of the channels query, so it
     * reflects channel data only as of this call. Returns true only when the transaction commits;
     * an SQLException rolls it back and gives false, and a null db gives false without touching
     * anything.
     */
    private static boolean createChannelsView(SQLiteDatabase db) {
        boolean ret = false;
        if (db != null) {
            try {
                db.beginTransactionNonExclusive();
                // Dropping first makes the IF NOT EXISTS create below produce a fresh copy rather
                // than keep the stale one.
                db.execSQL("DROP TABLE IF EXISTS epg_channels_view");
                db.execSQL("CREATE TABLE IF NOT EXISTS epg_channels_view AS " + " SELECT *" + EpgQueries.channelsFromClause);

                db.setTransactionSuccessful();
                ret = true;
            } catch (SQLException ex) {
            } finally {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Same drop-and-recreate pattern for epg_programs_view, plus indexes on its schedule id,
     * state, channel id, start time and id columns. Dropping the table also drops its indexes in
     * SQLite, so the IF NOT EXISTS index statements recreate them on each rebuild, all inside the
     * same transaction.
     */
    private static boolean createProgramsView(SQLiteDatabase db) {
        boolean ret = false;
        if (db != null) {
            try {
                db.beginTransactionNonExclusive();
                db.execSQL("DROP TABLE IF EXISTS epg_programs_view");
                db.execSQL("CREATE TABLE IF NOT EXISTS epg_programs_view" +
                        " AS " + EpgQueries.programsSelectClause);

                // indexes on the programs view
                db.execSQL("CREATE INDEX IF NOT EXISTS pvrrecording_pvr_schedule_id_index ON epg_programs_view ( pvrrecording_schedule_id ) ");
                db.execSQL("CREATE INDEX IF NOT EXISTS pvrrecording_pvr_state_index ON epg_programs_view ( pvrrecording_state ) ");
                db.execSQL("CREATE INDEX IF NOT EXISTS program_program_table_channel_id_index ON epg_programs_view ( program_channel_id ) ");
                db.execSQL("CREATE INDEX IF NOT EXISTS program_program_table_start_time_index ON epg_programs_view ( program_start_time ) ");
                db.execSQL("CREATE INDEX IF NOT EXISTS program_program_table_id_index ON epg_programs_view ( program__id ) ");

                db.setTransactionSuccessful();
                ret = true;
            } catch (SQLException ex) {
            } finally {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Removes both derived tables and the programs-table indexes with no transaction and no null
     * check, so db must be non-null; the index drops use IF EXISTS, so they do nothing once the
     * table drop has already removed them.
     */
    protected static void dropViews(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS epg_channels_view");
        db.execSQL("DROP TABLE IF EXISTS epg_programs_view");
        db.execSQL("DROP INDEX IF EXISTS pvrrecording_pvr_schedule_id_index");
        db.execSQL("DROP INDEX IF EXISTS pvrrecording_pvr_state_index");
        db.execSQL("DROP INDEX IF EXISTS program_program_table_channel_id_index");
        db.execSQL("DROP INDEX IF EXISTS program_program_table_start_time_index");
        db.execSQL("DROP INDEX IF EXISTS program_program_table_id_index");
    }

    /**
     * The authority is set before the URI patterns are registered, and EpgQueries is built before
     * any of its strings are read here or in later calls. Returns false when the database cannot
     * be opened, yet still registers the patterns so matching and getType keep working.
     */
    @Override
    public boolean onCreate() {
        buildAuthority(getContext());
        // build queries
        EpgQueries.buildQueries();

        dbHelper = new GvpDatabaseHelper(getContext());

        boolean ret = true;
        try {
            // Any failure while opening is caught here, so the provider still starts, with
            // database left null.
            database = dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ret = false;
        }

        if (null != database) {
            // Compiled only when the database opened; bulkInsert's program path depends on it.
            insertStatement = database.compileStatement(EpgQueries.INSERT_PROGRAM);
        }

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "program", program);
        uriMatcher.addURI(authority, "channel", channel);
        uriMatcher.addURI(authority, "stream", stream);
        // # matches one numeric segment only, so stream/abc does not match streamId, and the
        // numeric id is safe to parse or bind later.
        uriMatcher.addURI(authority, "stream" + "/#", streamId);
        uriMatcher.addURI(authority, "channelStruct", channelStructs);
        uriMatcher.addURI(authority, "channelStruct" + "/#", channelStructId);
        // channel/ids is its own two-segment pattern and does not collide with the one-segment
        // channel path.
        uriMatcher.addURI(authority, "channel/ids", channelIds);
        uriMatcher.addURI(authority, "favorites", favorites);
        uriMatcher.addURI(authority, "subscribedChannels", userchannels);
        uriMatcher.addURI(authority, "channelStructNowUpcomingTime" + "/#", channelStructNowUpcomingTime);
        uriMatcher.addURI(authority, "channelStructNowTime" + "/#", channelStructNowTime);
        uriMatcher.addURI(authority, "channelsOnlyStructEpg", channelsOnly);
        uriMatcher.addURI(authority, "programsOnlyStructEpg", programsOnly);
        // Three patterns share the programsOnly code: with no extra segment it reads the programs
        // table directly, with one number that number is the start of the window, and with two
        // numbers they are start and end.
        uriMatcher.addURI(authority, "programsOnlyStructEpg" + "/#", programsOnly);
        uriMatcher.addURI(authority, "programsOnlyStructEpg" + "/#/#", programsOnly);
        uriMatcher.addURI(authority, "pvr_recordings", pvrrecordings);
        uriMatcher.addURI(authority, "programMinMaxEndTime", programMinMaxEndTime);
        uriMatcher.addURI(authority, "paginatedRequests", paginatedRequests);
        uriMatcher.addURI(authority, "epgProgramsView", programsView);
        uriMatcher.addURI(authority, "epgChannelsView", channelsView);
        uriMatcher.addURI(authority, "pvr_recordings_filtered", pvr_recordings_filtered);

        return ret;
    }

    /**
     * Sets the shared authority to the application package name plus .database.epgdbprovider, e.g.
     * package com.example.app gives com.example.app.database.epgdbprovider. With a null context it
     * keeps the current value, empty by default, and returns that.
     */
    public static String buildAuthority(Context c) {
        if (null != c) {
            authority = c.getApplicationContext().getPackageName()
                    + ".database." + EPGDBProvider.class.getSimpleName().toLowerCase(Locale.US);
        }
        return authority;
    }

    /**
     * Dispatches on the matched URI. Any exception thrown while building or running a query is
     * caught and yields a null cursor, as does an unmatched URI, so callers must handle null.
     */
    @Override
    public final Cursor query(android.net.Uri Uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        try {
            switch (uriMatcher.match(Uri)) {
                case program:
                    // A missing or empty sort order falls back to ascending _id.
                    if(sortOrder == null || sortOrder.compareTo("") == 0) {
                        sortOrder = BaseColumns._ID + " ASC";
                    }
                    cursor = database.query("program", projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case channel:
                    // mark each channel's playback mode from its subscription and playback flags
                    StringBuilder modeCase = new StringBuilder("CASE WHEN ");
                    // The WHEN branches are tested in order: subscribed, active and playable
                    // first, then active but not subscribed, then subscribed, active and
                    // is_playback 0. An inactive channel, or a subscribed active one whose
                    // is_playback is neither 1 nor 0, gets NONE.
                    modeCase.append("_id").append(" IN ")
                            .append("subscribedChannel").append(" AND ")
                            .append("is_active").append("=1").append(" AND ")
                            .append("is_playback").append("=1").append(" THEN ").append("'").append(LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE).append("'")
                            .append(" WHEN ")
                            .append("_id").append(" NOT ").append(" IN ")
                            .append("subscribedChannel").append(" AND ")
                            .append("is_active").append("=1").append(" THEN ").append("'").append(LiveChannel.LiveChannelMode.NON_SUBSCRIBED).append("'")
                            .append(" WHEN ")
                            .append("_id").append(" IN ")
                            .append("subscribedChannel").append(" AND ")
                            .append("is_active").append("=1").append(" AND ")
                            .append("is_playback").append("=").append("0").append(" THEN ").append("'").append(LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE).append("'")
                            .append(" ELSE ").append("'").append(LiveChannel.LiveChannelMode.NONE).append("'")
                            .append(" END ").append(" AS ").append("mode");
                    // The mode column is added only when the caller passes no projection; a
                    // caller's own projection gets no mode column.
                    if(projection == null) {
                        projection = new String[]{"*", modeCase.toString()};
                    }
                    cursor = database.query("channel", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case stream:
                    cursor = database.query("streams", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case streamId:
                    // The # pattern guarantees a numeric last segment, which is bound as the only
                    // argument; the caller's projection, selection and sort order are ignored.
                    String id = Uri.getLastPathSegment();
                    String whereClause = BaseColumns._ID + "=?";
                    String []whereArgs = {id};
                    // Append the ID to the WHERE clause.
                    cursor = database.query("streams", null, whereClause, whereArgs, null, null, BaseColumns._ID + " ASC");
                    break;
                case channelStructs:
                    // All channels joined with their programs, filtered by the caller's selection;
                    // the projection and sort order are ignored.
                    cursor = queryChannelsWithPrograms(null, selection, selectionArgs);
                    break;
                case channelStructId:
                    // The # pattern guarantees a numeric id, which queryChannelsWithPrograms
                    // appends to the SQL text; the caller's selection and arguments are ignored
                    // for this URI.
                    String primaryId = Uri.getLastPathSegment();
                    cursor = queryChannelsWithPrograms(primaryId, null, null);
                    break;
                case channelIds:
                    // construct query
                    String cQuery = "SELECT " + "DISTINCT" + " " + BaseColumns._ID + " FROM " + "channel" +
                            (selection != null ? " WHERE " + selection : "") + " ORDER BY " + BaseColumns._ID + " ASC";
                    cursor = database.rawQuery(cQuery, selectionArgs);
                    break;
                case favorites:
                    if(sortOrder == null || sortOrder.isEmpty()) {
                        sortOrder = BaseColumns._ID + " ASC";
                    }
                    cursor = database.query("favorites", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case userchannels:
                    cursor = database.query("subscribedChannel", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case channelStructNowUpcomingTime:
                    // Each requested column is prefixed with EPG., e.g. {"title","start"} becomes
                    // "EPG.title, EPG.start"; with no projection every EPG column is returned.
                    String columns = "EPG.*";

                    if (projection != null) {
                        String[] withTable = prefixColumns(projection, "EPG.");
                        columns = TextUtils.join(", ", withTable);
                    }
                    // The # pattern ensures a numeric segment, so parseLong fails only on a value
                    // too large for a long, and the catch turns that into a null cursor.
                    long valNow = Long.parseLong(Uri.getLastPathSegment());
                    cursor = queryEpgAtTime(valNow, EpgQueries.programsAllChannelsClause, columns, selection, selectionArgs);
                    break;
                case channelsOnly:
                    // Reads the channels table directly, joining the projection without any table
                    // prefix.
                    columns = "*";
                    if (projection != null) {
                        columns = TextUtils.join(", ", projection);
                    }
                    cursor = queryChannelsView(columns, selection, selectionArgs);
                    break;
                case programsOnly:
                    // For programsOnlyStructEpg/1000 the segments are
                    // ["programsOnlyStructEpg","1000"], so the size check separates the ranged
                    // forms from the bare path.
                    List<String> segments = Uri.getPathSegments();
                    if (segments.size() > 1) {
                        long min = Long.parseLong(segments.get(1));

                        // Without an end segment the window spans one week of seconds after min,
                        // e.g. min 1000 gives max 605800.
                        long delta = 604800L; // 1 week
                        long max = min + delta;

                        // truncate max time
                        if (segments.size() == 3) {
                            // A third segment replaces the one-week default entirely.
                            max = Long.parseLong(segments.get(2));
                        }

                        //default case
                        if (projection == null) {
                            cursor = queryProgramsInRange(min, max, "*", selection, sortOrder, selectionArgs);
                        }
                        //customized projection
                        else {
                            // An empty table name makes prefixColumns a plain copy, so the
                            // projection is joined unchanged.
                            String[] withTable = prefixColumns(projection, "");
                            columns = TextUtils.join(", ", withTable);
                            cursor = queryProgramsInRange(min, max, columns, selection, sortOrder, selectionArgs);
                        }
                    }
                    else {
                        // The bare path reads the programs table directly, sorted by program__id
                        // unless a sort order is given.
                        if(sortOrder == null || sortOrder.compareTo("") == 0) {
                            sortOrder = "program__id" + " ASC";
                        }
                        cursor = database.query("epg_programs_view", projection, selection, selectionArgs, null, null, sortOrder);
                    }
                    break;
                case channelStructNowTime:
                    // Same column handling as channelStructNowUpcomingTime, but built on
                    // EpgQueries.epgFromClause instead of programsAllChannelsClause.
                    columns = "EPG.*";
                    if (projection != null) {
                        String[] withTable = prefixColumns(projection, "EPG.");
                        columns = TextUtils.join(", ", withTable);
                    }
                    long valMax = Long.parseLong(Uri.getLastPathSegment());
                    cursor = queryEpgAtTime(valMax, EpgQueries.epgFromClause, columns, selection, selectionArgs);
                    break;
                case pvrrecordings:
                    // PVR recordings default to ascending state order.
                    if(sortOrder == null || sortOrder.compareTo("") == 0) {
                        sortOrder = "state" + " ASC";
                    }
                    cursor = database.query("pvrrecording", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case programMinMaxEndTime:
                    // The inner query takes each channel's latest program end_time among programs
                    // whose epg_version equals the highest channel epg_version, and the outer MIN
                    // picks the earliest of those, e.g. channels ending at 500 and 800 give 500,
                    // in a single-row cursor.
                    String query = "SELECT MIN(M) " +
                        "FROM (SELECT MAX(program.end_time) AS M " +
                            "FROM program " +
                            "WHERE " +
                            "program.epg_version" +
                            "= (SELECT MAX(channel.epg_version )  FROM channel )  " +
                            "GROUP BY program.channel_id " +
                        "UNION " +
                        "SELECT 0 AS M FROM channel, program " +
                        "WHERE channel._id NOT IN " +
                            "( SELECT channel._id FROM channel )" +
                        "  ) ";
                    if (selection != null) {
                        // With a selection, the version filter instead compares against the
                        // highest epg_version found in program, and the selection is ANDed into
                        // both branches of the UNION.
                        query = "SELECT MIN(M) " +
                            "FROM (SELECT MAX(program.end_time) AS M " +
                                "FROM program " +
                                "WHERE " +
                                "program.epg_version" + "= " +
                                    "(  SELECT  MAX  ( program.epg_version )  " +
                                    "FROM program" +
                                ") " +
                                "AND " + selection + " " +
                                "GROUP BY program.channel_id " +
                            "UNION " +
                            "SELECT 0 AS M FROM channel, program " +
                            "WHERE channel._id NOT IN " +
                                "( SELECT channel._id FROM channel) AND " + selection + " " +
                            ") ";
                    }
                    // e.g. selectionArgs {"7"} become {"7","7"}, one copy for each place the
                    // selection appears; without a selection any arguments are dropped.
                    String[] minMaxArgs = null;
                    if (selection != null && selectionArgs != null) {
                        // the selection appears twice in the query
                        minMaxArgs = new String[selectionArgs.length * 2];
                        System.arraycopy(selectionArgs, 0, minMaxArgs, 0, selectionArgs.length);
                        System.arraycopy(selectionArgs, 0, minMaxArgs, selectionArgs.length, selectionArgs.length);
                    }
                    cursor = database.rawQuery(query, minMaxArgs);
                    break;
                case paginatedRequests:
                    cursor = database.query("paginated_requests", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case pvr_recordings_filtered:
                    if(sortOrder == null || sortOrder.compareTo("") == 0) {
                        sortOrder = "state" + " ASC";
                    }
                    // The selection becomes a WHERE over the rows of EpgQueries.pvrRecordingsQuery
                    // wrapped as a subquery, so it can refer to that query's result column names,
                    // and the sort order applies to the outer query.
                    if(selection!=null) {
                        selection = "WHERE " + selection + " ";
                    }else{
                        selection = "";
                    }
                    String filteredColumns = "*";
                    // SQLiteQueryBuilder.appendColumns joins the projection with commas; a null or
                    // empty projection selects every column.
                    if(projection!=null && projection.length!=0){
                        StringBuilder sb = new StringBuilder();
                        SQLiteQueryBuilder.appendColumns(sb, projection);
                        filteredColumns = sb.toString();
                    }
                    String queryText = " SELECT "+filteredColumns+" FROM ( "+
                            EpgQueries.pvrRecordingsQuery+" ) "+selection + " ORDER BY " +
                            sortOrder;

                    // The arguments go through plain rawQuery here, so they are bound as text
                    // rather than through rawQueryNumbersAsIntegers.
                    cursor = database.rawQuery(queryText, selectionArgs);
                    break;

                // Unregistered paths return null, as do epgProgramsView and epgChannelsView, which
                // only update handles.
                default:
                    return null;
            }
        }catch (Exception e) {
        }
        return cursor;
    }

    /**
     * Builds a vnd.android.cursor MIME string from the current authority: dir for collections,
     * item only for a single stream by id. channelStructId shares channelStructs' dir type, while
     * paginatedRequests and unmatched URIs get null.
     */
    @Override
    public final String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case program:
                return "vnd.android.cursor.dir/content://" + authority + "/program";
            case channel:
                return "vnd.android.cursor.dir/content://" + authority + "/channel";
            case stream:
                return "vnd.android.cursor.dir/content://" + authority + "/stream";
            case streamId:
                return "vnd.android.cursor.item/content://" + authority + "/stream";
            case channelStructs:
            case channelStructId:
                return "vnd.android.cursor.dir/content://" + authority + "/channelStruct";
            case channelIds:
                return "vnd.android.cursor.dir/content://" + authority + "/channel/ids";
            case favorites:
                return "vnd.android.cursor.dir/content://" + authority + "/favorites";
            case userchannels:
                return "vnd.android.cursor.dir/content://" + authority + "/subscribedChannels";
            case channelStructNowUpcomingTime:
                return "vnd.android.cursor.dir/content://" + authority + "/channelStructNowUpcomingTime";
            case channelsOnly:
                return "vnd.android.cursor.dir/content://" + authority + "/channelsOnlyStructEpg";
            case programsOnly:
                return "vnd.android.cursor.dir/content://" + authority + "/programsOnlyStructEpg";
            case programsView:
                return "vnd.android.cursor.dir/content://" + authority + "/epgProgramsView";
            case channelsView:
                return "vnd.android.cursor.dir/content://" + authority + "/epgChannelsView";
            case channelStructNowTime:
                return "vnd.android.cursor.dir/content://" + authority + "/channelStructNowTime";
            case pvrrecordings:
                return "vnd.android.cursor.dir/content://" + authority + "/pvr_recordings";
            case programMinMaxEndTime:
                return "vnd.android.cursor.dir/content://" + authority + "/programMinMaxEndTime";
            case pvr_recordings_filtered:
                return "vnd.android.cursor.dir/content://" + authority + "/pvr_recordings_filtered";
            default:
                return null;
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;

        switch (uriMatcher.match(uri)) {
            case program:
                long id = database.insertWithOnConflict("program", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if(id != -1) {
                    ret = Uri.parse(uri + "/" + id);
                }
                break;
            case channel:
                // channels are written with an INSERT OR REPLACE statement built from the values
                String query = buildInsertSql(values);
                database.execSQL(query);

                // execSQL reports no row id, so the returned URI carries the constant 1 whichever
                // channel row was written.
                ret = Uri.parse(uri + "/1");
                break;
            case stream:
                id = database.insertWithOnConflict("streams", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if(id != -1) {
                    ret = Uri.parse(uri + "/" + id);
                }
                break;
            case pvrrecordings:
                id = database.insertWithOnConflict("pvrrecording", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if(id != -1) {
                    ret = Uri.parse(uri + "/" + id);
                }
                break;
            case paginatedRequests:
                id = database.insertWithOnConflict("paginated_requests", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if(id != -1) {
                    ret = Uri.parse(uri + "/" + id);
                }
                break;
            case favorites:
                id = database.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if(id != -1) {
                    ret = Uri.parse(uri + "/" + id);
                }
                break;
            case userchannels:
                id = database.insertWithOnConflict("subscribedChannel", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if(id != -1) {
                    ret = Uri.parse(uri + "/" + id);
                }
                break;
        }

        return ret;
    }

    /**
     * Only program rows take the fast path; other URIs fall back to ContentProvider.bulkInsert,
     * which calls insert once per value. Per-row failures are counted rather than aborting, so the
     * transaction commits the rows that succeeded and the result is values.length minus failures,
     * e.g. 100 values with 3 failures return 97.
     */
    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        int match = uriMatcher.match(uri);
        int ret = 0;

        switch (match) {
            case program:
                // 1.- disable synchronous mode
                database.execSQL("PRAGMA synchronous=OFF");

                // 2.- begin transaction
                database.beginTransactionNonExclusive();

                try {
                    // 3.- insert all values
                    int failed = 0;
                    for (ContentValues value : values) {
                        try {
                            // The statement is reused, so any parameter that bindProgramValues
                            // leaves unbound for this row would otherwise keep the previous row's
                            // value.
                            insertStatement.clearBindings();
                            ProgramTable.bindProgramValues(insertStatement, value);
                            // executeInsert returns -1 when no row was inserted; that and an
                            // SQLException each count as one failure, and the loop moves on to the
                            // next row.
                            if (insertStatement.executeInsert() == -1) {
                                failed++;
                            }
                        } catch (SQLException ex) {
                            failed++;
                        }
                    }
                    ret = values.length - failed;

                    // 4.- set transaction as successful
                    database.setTransactionSuccessful();
                } finally {
                    // 5.- end transaction
                    database.endTransaction();
                    // 6.- enable synchronous mode
                    database.execSQL("PRAGMA synchronous=NORMAL");
                }
                break;
            default:
                ret = super.bulkInsert(uri, values);
                break;
        }
        return ret;
    }

    /**
     * Deletes from the matched table and returns the number of rows removed; no matching rows and
     * unsupported URIs both return 0. A null selection removes every row of the table.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);

        switch (match) {

            case program: {
                int ret = database.delete("program", selection, selectionArgs);
                if (ret != 0) {
                    return ret;
                }
                break;
            }
            case channel: {
                int ret = database.delete("channel", selection, selectionArgs);
                if (ret != 0) {
                    return ret;
                }
                break;
            }
            case stream: {
                int ret = database.delete("streams", selection, selectionArgs);
                if (ret != 0) {
                    return ret;
                }
                break;
            }
            case streamId: {
                // The id comes from the numeric last segment and replaces any selection the caller
                // passed.
                String id = uri.getLastPathSegment();
                String where = BaseColumns._ID + "=?";
                String args[] = {id};
                int ret = database.delete("streams", where, args);
                if (ret != 0) {
                    return ret;
                }
                break;
            }
            case favorites:
                return database.delete("favorites", selection, selectionArgs);
            case userchannels:
                return database.delete("subscribedChannel", selection, selectionArgs);
            case pvrrecordings: {
                int ret = database.delete("pvrrecording", selection, selectionArgs);
                if (ret != 0) {
                    return ret;
                }
                break;
            }
            case paginatedRequests: {
                int ret = database.delete("paginated_requests", selection, selectionArgs);
                if (ret != 0) {
                    return ret;
                }
                break;
            }
            default:
                return 0;
        }

        return 0;

    }

    /**
     * Updates a plain table and returns the affected row count. For epgChannelsView and
     * epgProgramsView the values and selection are ignored and the call rebuilds that derived
     * table, returning 1 on success and 0 on failure; URIs not listed return 0 without writing.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        int ret = 0;

        switch (match) {
            case program:
                ret = database.update("program", values, selection, selectionArgs);
                break;

            case channel:
                ret = database.update("channel", values, selection, selectionArgs);
                break;

            case stream:
                ret = database.update("streams", values, selection, selectionArgs);
                break;
            case paginatedRequests:
                ret = database.update("paginated_requests", values, selection, selectionArgs);
                break;
            case channelsView:
                ret = createChannelsView(database) ? 1 : 0;
                break;
            case programsView:
                ret = createProgramsView(database) ? 1 : 0;
                break;
        }

        return ret;

    }

    /**
     * Runs the operations in order inside one transaction, passing earlier results so
     * back-references between operations resolve; each operation calls back into this provider's
     * insert, update or delete. yieldIfContendedSafely may commit the work so far and reopen the
     * transaction when another thread is waiting, so a later exception rolls back only what came
     * after the last yield, then propagates. With a null database the array comes back holding
     * only nulls.
     */
    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        int numOperations = operations.size();
        ContentProviderResult[] retResults = new ContentProviderResult[numOperations];
        if (database != null) {
            // 1.- disable synchronous mode
            database.execSQL("PRAGMA synchronous=OFF");

            // 2.- begin transaction
            database.beginTransactionNonExclusive();
            try {

                // 3.- execute all the operations within the array
                for (int i = 0; i < numOperations; i++) {
                    retResults[i] = operations.get(i).apply(this, retResults, i);
                    database.yieldIfContendedSafely();
                }

                // 4.- set transaction as successful
                database.setTransactionSuccessful();
            } finally {
                // 5.- end transaction
                database.endTransaction();
                // 6.- enable synchronous mode
                database.execSQL("PRAGMA synchronous=NORMAL");
            }
        }

        return retResults;
    }

    /**
     * Writes INSERT OR REPLACE INTO channel as literal SQL text. Both loops walk the same keySet,
     * so columns and values stay aligned. String values are single-quoted with embedded quotes
     * doubled, e.g. O'Neil becomes 'O''Neil', unless they start with %SQL%, in which case the
     * marker is stripped and the rest goes in unquoted as SQL. Other values use their string form,
     * so numbers go in bare and a null value appears as null.
     */
    private static String buildInsertSql(ContentValues cv) {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT");
        sb.append(" OR REPLACE ");// note how that the space goes outside
        sb.append(" INTO ");
        sb.append("channel");
        sb.append('(');
        int size = (cv != null && cv.size() > 0)
                ? cv.size()
                : 0;
        if (size > 0) {
            int i = 0;
            for (String colName : cv.keySet()) {
                sb.append((i > 0) ? "," : "");
                sb.append(colName);
                i++;
            }
            sb.append(')');
            sb.append(" VALUES (");
            i = 0;
            for (String colName : cv.keySet()) {
                Object value = cv.get(colName);
                if (value instanceof String) {
                    String val = cv.getAsString(colName);
                    if (val.startsWith("%SQL%")) {
                        val = val.replace("%SQL%", "");
                    }
                    else {
                        val = val.replace("'", "''");
                        val = "'" + val + "'";
                    }
                    value = val;
                }
                sb.append((i > 0) ? "," + value : value);
                i++;
            }
        }
        else {
            sb.append((String) null);
            sb.append(") VALUES (NULL");
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * The LEFT JOIN keeps channels that have no programs, with their program columns NULL, and
     * otherwise yields one row per program, so a channel with 3 programs gives 3 rows. Rows whose
     * channel__id is -1 are excluded, a channel id narrows the result to one channel, the caller's
     * selection is ANDed in verbatim, and rows come back ordered by channel__id.
     */
    private Cursor queryChannelsWithPrograms(String channelId, String selection, String[] selectionArgs) {
        StringBuilder rawQuerySb = new StringBuilder();
        // Select all the sub-properties

        rawQuerySb.append("SELECT *");

        rawQuerySb.append(" FROM ");
        rawQuerySb.append("epg_channels_view");
        rawQuerySb.append(" LEFT JOIN ");
        rawQuerySb.append("epg_programs_view");
        rawQuerySb.append(" ON ");
        rawQuerySb.append("epg_channels_view");
        rawQuerySb.append(".");
        rawQuerySb.append("channel");
        rawQuerySb.append("_");
        rawQuerySb.append("_id");
        rawQuerySb.append("=");
        rawQuerySb.append("epg_programs_view");
        rawQuerySb.append(".");
        rawQuerySb.append("program");
        rawQuerySb.append("_");
        rawQuerySb.append("channel_id");

        rawQuerySb.append(" WHERE ");
        rawQuerySb.append("epg_channels_view");
        rawQuerySb.append(".");
        rawQuerySb.append("channel");
        rawQuerySb.append("_");
        rawQuerySb.append("_id");
        rawQuerySb.append("!=");
        rawQuerySb.append(-1);

        if (null != channelId) {
            rawQuerySb.append(" AND ");
            rawQuerySb.append("epg_channels_view");
            rawQuerySb.append(".");
            rawQuerySb.append("channel");
            rawQuerySb.append("_");
            rawQuerySb.append("_id");
            rawQuerySb.append("=");
            rawQuerySb.append(channelId);
        }
        if (null != selection) {
            rawQuerySb.append(" AND ");
            rawQuerySb.append(selection);
        }
        // order by channel internal id ascending
        rawQuerySb.append(" ORDER BY ");
        rawQuerySb.append("epg_channels_view");
        rawQuerySb.append(".");
        rawQuerySb.append("channel");
        rawQuerySb.append("_");
        rawQuerySb.append("_id");
        rawQuerySb.append(" ASC");

        return rawQueryNumbersAsIntegers(rawQuerySb.toString(), selectionArgs);
    }

    /**
     * Fills a template in which ?0 marks the caller's selection and each other ? stands for the
     * time: the template is split on ?0, every ? in the pieces becomes the literal time, and the
     * pieces are rejoined with the selection. E.g. "... t < ? AND c ?0" with time 50 and selection
     * "IN (?)" becomes "... t < 50 AND c IN (?)"; the selection goes in after the replacement, so
     * its own placeholders survive to be bound.
     */
    private Cursor queryEpgAtTime(long time, String template, String columns, String where, String[] whereArgs) {
        String timeVal = String.valueOf(time);

        String queryStart = " SELECT " + columns;
        // With no selection, each ?0 becomes NOT IN (), an empty list that SQLite accepts and that
        // holds for every row, so that filter drops nothing.
        if (null == where) { // super dirty
            where = " NOT IN () ";
        }

        String[] templateParts = template.split("\\?0", -1);
        for (int i = 0; i < templateParts.length; i++) {
            templateParts[i] = templateParts[i].replace("?", timeVal);
        }
        String queryFinal = TextUtils.join(where, templateParts);
        queryFinal = queryStart + queryFinal;
        // Only the selection needs arguments, since the times are already inlined; placeArgs
        // repeats whereArgs once per ?0, e.g. two ?0 markers with {"3"} give {"3","3"}.
        return rawQueryNumbersAsIntegers(queryFinal, whereArgs == null ? null : placeArgs(template, whereArgs, null));
    }

    // the selection's arguments wherever the template holds the selection (?0), a time parameter at each other ?
    private static String[] placeArgs(String template, String[] whereArgs, String[] timeArgs) {
        List<String> args = new ArrayList<>();
        // Scans left to right, so arguments come out in placeholder order; e.g. "a>? AND b<? AND c
        // ?0" with whereArgs {"9"} and timeArgs {"1","2"} gives {"1","2","9"}. The 0 after a ?0
        // never matches the ? test, and without timeArgs the plain ? marks add nothing.
        for (int i = 0, t = 0; i < template.length(); i++) {
            if (template.startsWith("?0", i)) args.addAll(Arrays.asList(whereArgs));
            else if (template.charAt(i) == '?' && timeArgs != null) args.add(timeArgs[t++]);
        }
        return args.toArray(new String[0]);
    }

    /**
     * Returns a new array with table prepended to each column, e.g. table "EPG." turns {"title"}
     * into {"EPG.title"}; the caller's projection is left unchanged.
     */
    private static String[] prefixColumns(String[] projection, String table) {

        String[] withTable = new String[projection.length];

        int index = 0;
        System.arraycopy(projection, 0, withTable, index, projection.length);
        for (int i = 0; i < withTable.length; i++) {
            withTable[i] = table + projection[i];
        }
        return withTable;
    }

    /**
     * The eight time arguments are positional, five copies of min then three of max, e.g. min 1000
     * and max 2000 bind 1000 five times and then 2000 three times. Unlike queryEpgAtTime, ?0 is
     * replaced with the selection while the times stay bound ? parameters.
     */
    private Cursor queryProgramsInRange(long min, long max, String columns, String where, String sortOrder, String[] whereArgs) {
        String minTime = String.valueOf(min);
        String maxTime = String.valueOf(max);

        String[] queryParameters =
            {minTime, minTime, minTime, minTime, minTime, maxTime, maxTime, maxTime};
        if (null == where) { // super dirty
            where = " NOT IN () ";
        }
        String queryFinal = EpgQueries.programsFromClause.replace("?0", where);
        // When the selection has arguments, placeArgs rebuilds the list in template order,
        // interleaving the time values with a copy of whereArgs at each ?0.
        if (whereArgs != null && whereArgs.length > 0) {
            queryParameters = placeArgs(EpgQueries.programsFromClause, whereArgs, queryParameters);
        }

        queryFinal = " SELECT " + columns + queryFinal;

        // The regex replaces everything from the first " ORDER BY " to the end of the query, so
        // anything the template puts after its ORDER BY is dropped too; with no ORDER BY in the
        // template the sort order has no effect.
        if (null != sortOrder && !sortOrder.isEmpty()) {
            queryFinal = queryFinal.replaceFirst(" ORDER BY .*$", " ORDER BY  " + sortOrder);
        }

        return database.rawQuery(queryFinal, queryParameters);
    }

    private Cursor queryChannelsView(String columns, String where, String[] whereParams) {
        String queryFinal = " SELECT " + columns + " FROM " + "epg_channels_view";
        if (null != where) {
            queryFinal = queryFinal + " WHERE " + where;
        }
        else {
            // Without a where clause the statement has no placeholders, so any parameters are
            // discarded.
            whereParams = null;
        }
        return rawQueryNumbersAsIntegers(queryFinal, whereParams);
    }

    private Cursor rawQueryNumbersAsIntegers(String queryFinal, final String[] params) {
        // CREATE TABLE AS over the UNION leaves the view's columns without affinity on SDK 35's
        // SQLite (3.44), so a number bound as text equals none of its integers: whole numbers are
        // bound as integers.
        return database.rawQueryWithFactory((db, driver, table, query) -> {
            // The factory runs after rawQueryWithFactory has bound every param as text, then
            // rebinds each whole number, such as "42" or "-7", as a long at the same 1-based
            // index. "4.2", "abc" and nulls keep their text binding, and the limit of 18 digits
            // keeps parseLong clear of overflow.
            for (int i = 0; params != null && i < params.length; i++) {
                if (params[i] != null && params[i].matches("-?\\d{1,18}")) query.bindLong(i + 1, Long.parseLong(params[i]));
            }
            return new SQLiteCursor(driver, table, query);
        }, queryFinal, params, null);
    }
}
