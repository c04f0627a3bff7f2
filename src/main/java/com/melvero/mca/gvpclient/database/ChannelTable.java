/*
 * Builds the SQL for the channel table: its schema with two indexes, the drop statements, a list
 * of aliased column selections and a matching row of literal defaults. The composite key (_id,
 * epg_version) lets one channel keep a separate row for each EPG version. getAliasedColumns and
 * getDefaultValues list the same 24 columns in the same order. Selecting either one therefore
 * yields rows of equal width that can be combined with UNION, as the channel listing queries do.
 */
package com.melvero.mca.gvpclient.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * channel TABLE, primary key (_id, epg_version)
 * ( _id,
 * epg_version,
 * name,
 * description,
 * call_letter,
 * channel_number,
 * epg_id,
 * is_active,
 * is_playback,
 * is_restarttv,
 * is_startover,
 * is_cdn_enabled,
 * provider_channel,
 * lxd_channel,
 * is_dvr,
 * logo_url,
 * icon_url,
 * default_language_orders,
 * is_pvr_manageable,
 * is_pvr_playback,
 * deviceType_is_playback,
 * devicetypes_is_startover,
 * distributor_id,
 * channel_maps,
 * epg_status )
 */
public final class ChannelTable {

    /**
     * Cache for getAliasedColumns; it is filled on the first call and returned unchanged
     * afterwards.
     */
    private static String columnList;

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ").append("channel")
                .append(" ( ").append("_id").append(" INTEGER").append(" NOT NULL").append(" , ")
                .append("epg_version").append(" INTEGER").append(" NOT NULL").append(" , ")
                .append("name").append(" TEXT").append(" , ")
                .append("description").append(" TEXT").append(" , ")
                .append("call_letter").append(" TEXT").append(" , ")
                .append("channel_number").append(" INTEGER").append(" , ")
                .append("epg_id").append(" INTEGER").append(" , ")
                .append("is_active").append(" INTEGER").append(" , ")
                .append("is_playback").append(" INTEGER").append(" , ")
                .append("is_restarttv").append(" INTEGER").append(" , ")
                .append("is_startover").append(" INTEGER").append(" , ")
                .append("is_cdn_enabled").append(" INTEGER").append(" , ")
                .append("provider_channel").append(" TEXT").append(" , ")
                .append("lxd_channel").append(" TEXT").append(" , ")
                .append("is_dvr").append(" INTEGER").append(" , ")
                .append("logo_url").append(" TEXT").append(" , ")
                .append("icon_url").append(" TEXT").append(" , ")
                .append("default_language_orders").append(" TEXT").append(" , ")
                .append("is_pvr_manageable").append(" INTEGER").append(" , ")
                .append("is_pvr_playback").append(" INTEGER").append(" , ")
                .append("deviceType_is_playback").append(" TEXT").append(" , ")
                .append("devicetypes_is_startover").append(" TEXT").append(" , ")
                .append("distributor_id").append(" INTEGER").append(" , ")
                .append("channel_maps").append(" TEXT").append(" , ")
                .append("epg_status").append(" INTEGER").append(" , ")
                .append(" PRIMARY KEY ")
                .append(" ( ").append("_id").append(", ").append("epg_version").append(" ) ")
                .append(" ) ");

        db.execSQL(sb.toString());

        sb = new StringBuilder();
        // Unlike the table statement, the index statements lack IF NOT EXISTS, so createTable may
        // run only while these indexes are absent; otherwise execSQL throws.
        sb.append("CREATE INDEX ").append("channel_table_index")
                .append(" ON ").append("channel")
                .append(" ( ").append("_id").append(", ").append("epg_version").append(" ) ");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE INDEX ").append("channel_id_table_index")
                .append(" ON ").append("channel")
                .append(" ( ").append("_id").append(" ) ");
        db.execSQL(sb.toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS keeps the drops harmless when nothing was created. In SQLite, dropping a table
        // also removes its indexes, so the two index drops that follow then find nothing to
        // remove.
        db.execSQL("DROP TABLE IF EXISTS channel");
        db.execSQL("DROP INDEX IF EXISTS channel_table_index");
        db.execSQL("DROP INDEX IF EXISTS channel_id_table_index");
    }

    /**
     * Returns a comma-separated select list in which each column is qualified and renamed with a
     * channel_ prefix, e.g. "channel._id AS channel__id, channel.epg_version AS
     * channel_epg_version, ...". The double underscore in channel__id comes from the leading
     * underscore of _id.
     */
    public static String getAliasedColumns() {
        // The array has 24 entries. epg_status is a table column but is not listed, so results
        // built from this list carry no epg_status.
        final String[] values = new String[]{
                "_id",
                "epg_version",
                "name",
                "description",
                "call_letter",
                "channel_number",
                "epg_id",
                "is_active",
                "is_playback",
                "is_restarttv",
                "is_startover",
                "is_cdn_enabled",
                "provider_channel",
                "lxd_channel",
                "is_dvr",
                "logo_url",
                "icon_url",
                "default_language_orders",
                "is_pvr_manageable",
                "is_pvr_playback",
                "deviceType_is_playback",
                "devicetypes_is_startover",
                "distributor_id",
                "channel_maps"
        };

        if (columnList == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                sb.append("channel")
                        .append(".").append(values[i]).append(" AS ")
                        .append("channel").append("_").append(values[i]);
                // Skipping the separator after the last entry keeps the list free of a trailing
                // comma.
                if (i != values.length - 1)
                    sb.append(", ");
            }
            columnList = sb.toString();
        }
        return columnList;
    }

    /**
     * Returns one row of literals in the same order as getAliasedColumns, e.g. "-1, 0, 'name',
     * 'description', 'call_letter', null, ...". It gives _id -1 and version 0, sets the active and
     * playable flags to 1, uses placeholder text for the name and URLs, and puts null where no
     * value applies. Unlike the column list, it is rebuilt on every call.
     */
    public static String getDefaultValues() {
        StringBuilder sb = new StringBuilder();
        // The count and order must stay equal to the aliased column array, because a UNION of
        // selects with different column counts fails.
        String[] values = new String[]{
                String.valueOf(-1L),
                String.valueOf(0),
                "'name'",
                "'description'",
                "'call_letter'",
                "null",
                "null",
                String.valueOf(1),
                String.valueOf(1),
                String.valueOf(0),
                String.valueOf(0),
                String.valueOf(0),
                "null",
                "null",
                String.valueOf(1),
                "'logo_url'",
                "'icon_url'",
                "'default_language_orders'",
                String.valueOf(0),
                String.valueOf(0),
                "null",
                "null",
                String.valueOf(0),
                "null"
        };
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
            if (i != values.length - 1)
                sb.append(", ");
        }
        return sb.toString();
    }

}
