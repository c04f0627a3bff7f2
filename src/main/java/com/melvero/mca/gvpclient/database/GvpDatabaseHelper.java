/*
 * Opens the app's SQLite database, mcago.db at version 30, and builds its schema. onCreate creates
 * the channel, program, streams, subscription, favorites, recording and paginated-request tables,
 * then the provider views. onUpgrade and onDowngrade both go through upgradeDatabase, which clears
 * the cache folder, drops everything and calls onCreate again, so any version change discards all
 * stored rows. onConfigure enables write-ahead logging when the connection is set up.
 */
package com.melvero.mca.gvpclient.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * <pre>
 * A SQLHelper used to perform initial building, creation, upgrade and downgrade of the application database.
 * </pre>
 */
public class GvpDatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = "d";

    /**
     * A weak reference: once the context is collected, clearCache receives null and clears
     * nothing.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);

    /**
     * Creates the database with a proper name and version
     */
    public GvpDatabaseHelper(Context context) {
        // Changing this version number makes the next open run upgradeDatabase, which wipes and
        // rebuilds all tables.
        super(context, "mcago.db", null, 30);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Both settings apply only from API level 11; older platforms keep the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
            db.execSQL("PRAGMA read_uncommitted = true;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any exception is caught and ignored, so a failing statement skips the remaining
        // creations while onCreate still returns normally.
        try {
            ChannelTable.createTable(db);
            ProgramTable.createTable(db);

            StringBuilder sb;

            // Streams are keyed by stream id, channel and EPG version together, so the same stream
            // id may repeat across channels and versions.
            String streamsTableCreateStr = "CREATE TABLE IF NOT EXISTS " + "streams"
                    + " ( "
                    + "_id" + " INTEGER NOT NULL" + " , "
                    + "channel_id" + " INTEGER NOT NULL" + " , "
                    + "url" + " TEXT" + " , "
                    + "quality" + " INTEGER" + " , "
                    + "type" + " INTEGER" + " , "
                    + "epg_version" + " INTEGER NOT NULL"
                    + " , "
                    + " PRIMARY KEY "
                    + " ( "
                    + "_id"
                    + ", " + "channel_id"
                    + ", " + "epg_version"
                    + " ) "
                    + " ) ";
            db.execSQL(streamsTableCreateStr);

            String streamTableIndexStr_1 = "CREATE INDEX "
                    + "stream_table_channel_id_index ON " + "streams" + " ( "
                    + "channel_id" + " ) ";
            db.execSQL(streamTableIndexStr_1);

            sb = new StringBuilder();
            // A single INTEGER PRIMARY KEY column. EpgQueries tests membership with "_id IN
            // subscribedChannel", which SQLite accepts only against a table with exactly one
            // column.
            sb.append("CREATE TABLE IF NOT EXISTS ").append("subscribedChannel")
                    .append(" ( ").append("_id").append(" INTEGER ").append(" PRIMARY KEY ").append(" ) ");
            db.execSQL(sb.toString());

            sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append("favorites")
                    .append(" ( ").append("_id").append(" INTEGER ").append(" PRIMARY KEY ").append(" ) ");
            db.execSQL(sb.toString());

            sb = new StringBuilder();
            // Recording ids are text. EpgQueries joins programs on schedule_id, program_id,
            // channel_id and start_time, and groups seasons by hierarchy and parent_id.
            sb.append("CREATE TABLE IF NOT EXISTS ").append("pvrrecording")
                    .append(" ( ")
                    .append("_id").append(" TEXT ").append(" PRIMARY KEY").append(" , ")
                    .append("schedule_id").append(" INTEGER").append(" NOT NULL").append(" , ")
                    .append("state").append(" INTEGER").append(" , ")
                    .append("type").append(" INTEGER").append(" , ")
                    .append("last_modified").append(" INTEGER").append(" , ")
                    .append("conflicted").append(" INTEGER").append(" , ")
                    .append("hierarchy").append(" INTEGER").append(" , ")
                    .append("parent_id").append(" TEXT").append(" , ")
                    .append("channel_id").append(" INTEGER").append(" , ")
                    .append("program_id").append(" INTEGER").append(" , ")
                    .append("program_name").append(" TEXT").append(" , ")
                    .append("start_time").append(" INTEGER").append(" , ")
                    .append("end_time").append(" INTEGER").append(" , ")
                    .append("duration").append(" INTEGER").append(" , ")
                    .append("channel_ref_id").append(" INTEGER").append(" , ")
                    .append("series_id").append(" INTEGER").append(" , ")
                    .append("season_number").append(" INTEGER").append(" , ")
                    .append("is_protected").append(" INTEGER").append(" , ")
                    .append("delete_time").append(" INTEGER").append(" , ")
                    .append("trackId").append(" TEXT").append(" , ")
                    .append("uxReference").append(" TEXT").append(" , ")
                    .append("ageRating").append(" TEXT ")
                    .append(" ) ");
            db.execSQL(sb.toString());

            sb = new StringBuilder();
            sb.append("CREATE INDEX ").append("pvr_schedule_id_index")
                    .append(" ON ").append("pvrrecording")
                    .append(" ( ").append("schedule_id").append(" ) ");
            db.execSQL(sb.toString());

            sb = new StringBuilder();
            sb.append("CREATE INDEX ").append("pvr_state_index")
                    .append(" ON ").append("pvrrecording")
                    .append(" ( ").append("state").append(" ) ");
            db.execSQL(sb.toString());

            sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append("paginated_requests")
                    .append(" ( ")
                    .append("_id").append(" TEXT").append(" NOT NULL").append(" PRIMARY KEY").append(" , ")
                    .append("datetime").append(" INTEGER ")
                    .append(" ) ");
            db.execSQL(sb.toString());

            EPGDBProvider.createViews(db);

        } catch (Exception e) {
        }
    }

    /**
     * Recreates the database when the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this only when the stored version is lower than 30, so
        // upgradeDatabase always rebuilds from here.
        upgradeDatabase(db, oldVersion, newVersion);
    }

    /**
     * Recreates the database when the version changes.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade, so a
        // newer stored version is also rebuilt instead of failing.
        upgradeDatabase(db, oldVersion, newVersion);
    }

    /**
     * Recursively removes a file or folder
     *
     * @param file File or folder to delete
     */
    private static boolean deleteRecursively(File file) {
        System.out.println("deleteFile " + file.getAbsolutePath());
        boolean result = true;
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                // The recursive call comes first, so every child is attempted even after a
                // failure, and result turns false if any deletion failed. Directories themselves
                // are never deleted, only the files inside them, so emptied folders remain.
                result = deleteRecursively(new File(file, children[i])) && result;
            }
        } else {
            result = file.delete();
        }
        return result;
    }

    /**
     * If the old and new version of the database are different, clears the application cache,
     * drops all tables and views and creates them again.
     */
    private void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // The cache is cleared before the tables are dropped; without a live context, only the
            // tables are reset.
            clearCache(contextRef.get());
            ChannelTable.dropTable(db);
            ProgramTable.dropTable(db);
            StreamTable.dropTable(db);

            db.execSQL("DROP TABLE IF EXISTS subscribedChannel");
            db.execSQL("DROP TABLE IF EXISTS favorites");
            PvrRecordingTable.dropTable(db);

            db.execSQL("DROP TABLE IF EXISTS " + "paginated_requests");

            // Views are dropped after the tables they read. onCreate then rebuilds tables, indexes
            // and views empty.
            EPGDBProvider.dropViews(db);

            onCreate(db);
        }
    }

    /**
     * Clears the application cache
     * @param context Context to get the cache folder
     */
    private static void clearCache(Context context) {
        if (context != null) {
            // Only the top-level entries of the application cache folder are visited; the entry
            // named lib is skipped along with everything under it.
            final File cacheDir = context.getApplicationContext().getCacheDir();
            if (cacheDir.exists()) {
                // delete files from cache, keeping the lib folder
                for (String name : cacheDir.list()) {
                    if (!name.equals("lib"))
                        deleteRecursively(new File(cacheDir, name));
                }
            }
        }
    }

}
