/*
 * Assembles the SQL text used to read the EPG: channel listings grouped by subscription mode,
 * programs per channel around a time, and programs joined with their recordings. buildQueries
 * fills the static fields, and every field except INSERT_PROGRAM stays null until it has run. Each
 * query is built from nested SELECTs combined with UNION. Placeholder rows made of default values
 * stand in for a group header or for a channel without programs, and they must have as many
 * columns as the real rows. Several clauses keep a ?0 token and positional ? markers in the text.
 */
package com.melvero.mca.gvpclient.database;

import com.melvero.mca.gvpclient.model.LiveChannel.LiveChannelMode;

public final class EpgQueries {

    public static final String INSERT_PROGRAM;

    public static String pvrRecordingsQuery;

    public static String programsAllChannelsClause;
    public static String programsSelectClause;
    public static String programsFromClause;

    public static String epgFromClause;

    public static String channelsFromClause;

    static {
        // Formatting 0 with "%026d" gives 26 zeros, and each becomes "?,". A final "?" is
        // appended, so the statement has 27 markers and the program table must have 27 columns in
        // matching order.
        INSERT_PROGRAM = "INSERT OR REPLACE INTO " + "program" + " VALUES (" + String.format("%026d", 0).replace("0", "?,") + "?)";
    }

    /**
     * Builds the set of queries
     */
    protected static void buildQueries() {
        buildChannelsClause();

        buildProgramsClause();

        buildEpgClause();

        buildAllChannelsClause();

        buildPvrRecordingsQuery();
    }

    /**
     * Season recordings plus the groups that hold a single recording
     */
    private static void buildPvrRecordingsQuery() {
        // Hierarchy-1 rows get times 1. The second part groups all rows by parent_id and keeps
        // only groups of exactly one: a parent with one child yields that child, and a parent with
        // three yields nothing. For a group of one, SQLite's bare columns come from that single
        // row.
        pvrRecordingsQuery = "select 1 as times,* from pvrrecording where hierarchy = 1 union select * from (select count(_id) as times, * from pvrrecording group by parent_id) where times = 1";
    }

    /**
     * Builds the FROM clause with all channels of every mode, sorted by mode and channel number.
     * A placeholder row per mode is added, and a mode is kept only when it has channels.
     */
    private static void buildChannelsClause() {
        String modeQuery_1 = channelModeQuery(LiveChannelMode.SUBSCRIBED_PLAYABLE);
        String modeQuery_2 = channelModeQuery(LiveChannelMode.NON_SUBSCRIBED);
        String modeQuery_3 = channelModeQuery(LiveChannelMode.SUBSCRIBED_NON_PLAYABLE);
        StringBuilder sb = new StringBuilder();
        // There are five parts in order: real rows of sort 0, a placeholder of sort 1, real rows
        // of sort 1, a placeholder of sort 2 and real rows of sort 2. The sort 0 group has no
        // placeholder.
        sb.append(" SELECT * FROM ").append(" ( ").append(modeQuery_1).append(" ) ")
                .append(" UNION ").append(" SELECT * FROM ").append(" ( ")
                .append(channelModeSelect(LiveChannelMode.SUBSCRIBED_NON_PLAYABLE)).append(" ) ")
                .append(" UNION ").append(" SELECT * FROM ").append(" ( ")
                .append(modeQuery_3).append(" ) ").append(" UNION ").append(" SELECT * FROM ").append(" ( ")
                .append(channelModeSelect(LiveChannelMode.NON_SUBSCRIBED)).append(" ) ")
                .append(" UNION ").append(" SELECT * FROM ").append(" ( ").append(modeQuery_2).append(" ) ");
        // The placeholders carry a null channel number, which SQLite sorts before any number in
        // ascending order. Each placeholder therefore heads its group, e.g. the sort 1 rows read
        // placeholder, channel 4, channel 9.
        sb.append(" ORDER BY ")
                .append("sort").append(" ").append(" ASC").append(", ")
                .append("channel").append("_").append("channel_number").append(" ").append(" ASC");
        String query = sb.toString();

        // Counts active channel rows of the latest version that are not in subscribedChannel.
        String query_1 = new StringBuilder().append(" ( ")
                .append(" SELECT ").append(" COUNT ").append(" ( ").append("_id").append(" ) ")
                .append(" FROM ").append("channel").append(" WHERE ")
                .append("_id").append(" NOT ").append(" IN ").append("subscribedChannel")
                .append(" AND ").append("is_active").append("=").append(1)
                .append(" AND ").append("epg_version").append("=")
                .append(" ( SELECT MAX ( epg_version ) FROM channel ) ").append(" ) ")
                .append("=").append(0).toString();

        // Counts active subscribed channel rows of the latest version whose is_playback is 0.
        String query_2 = new StringBuilder().append(" ( ")
                .append(" SELECT ").append(" COUNT ").append(" ( ").append("_id").append(" ) ")
                .append(" FROM ").append("channel")
                .append(" WHERE ").append("_id").append(" IN ").append("subscribedChannel")
                .append(" AND ").append("is_playback").append("=").append(0)
                .append(" AND ").append("is_active").append("=").append(1)
                .append(" AND ").append("epg_version").append("=")
                .append(" ( SELECT MAX ( epg_version ) FROM channel ) ").append(" ) ")
                .append("=").append(0).toString();

        // A zero count yields 0, which only re-selects the sort 0 rows already kept, so that group
        // and its placeholder drop out. A nonzero count yields the group's own sort value and
        // keeps the group.
        query_1 = " CASE WHEN " + query_1 + " THEN " + " 0 " + " ELSE " + " 2 " + " END ";
        query_2 = " CASE WHEN " + query_2 + " THEN " + " 0 " + " ELSE " + " 1 " + " END ";

        // With three non-subscribed channels and no subscribed non-playable ones, query_1 is 2 and
        // query_2 is 0, so the WHERE keeps only the sort 0 and sort 2 rows.
        channelsFromClause = " FROM " + " ( " + " SELECT * FROM " + " ( " + query + " ) "
                + " WHERE " + "sort" + "=" + "0" + " OR " + "sort" + "= ( " + query_1 + " ) "
                + " OR " + "sort" + "= ( " + query_2 + " ) " + " ) " + " AS " + "EPG";
    }

    private static void buildAllChannelsClause() {
        String orderBy = orderByClause();

        StringBuilder sb = new StringBuilder();
        // The ?0 token follows the column with no operator between them, so whatever replaces it
        // must supply the whole comparison. The two ? markers bound the program's start and end
        // times.
        sb.append(" SELECT * FROM ").append("epg_programs_view")
                .append(" WHERE ").append("program_channel_id").append(" ").append("?0 ")
                .append(" AND ").append("program").append("_").append("start_time")
                .append("<=").append("?").append(" AND ").append("program").append("_").append("end_time")
                .append(">").append("?");
        String s = sb.toString();

        sb = new StringBuilder();
        sb.append(" SELECT ").append("*").append(" FROM ").append("epg_programs_view")
                .append(" WHERE ").append("program_channel_id").append(" ")
                .append("?0 ").append(" AND ").append("program").append("_")
                .append("start_time").append("<=").append("?").append(" AND ").append("program").append("_")
                .append("end_time").append(">").append("?");

        // Pairs each airing program S with the program P on the same channel whose start equals
        // S's end, which selects the program that follows. For example, S running from 10:00 to
        // 11:00 pulls in the P that starts at 11:00.
        StringBuilder inner = new StringBuilder();
        inner.append(" SELECT ").append(" P.* ")
                .append(" FROM ").append("epg_programs_view")
                .append(" AS ").append(" P ").append(", ").append(" ( ").append(sb.toString())
                .append(" ) ").append(" AS ").append(" S ")
                .append("WHERE P.program_start_time=S.program_end_time AND P.program_channel_id=S.program_channel_id");
        s = s + " UNION " + inner.toString();

        // Adds one placeholder row per ?0 channel from the channel view, skipping id -1, so a
        // channel appears even with nothing airing.
        s = s + " UNION " + " SELECT " + ProgramTable.buildRowValues("channel" + "_" + "_id",
                "?") + ", " + PvrRecordingTable.getDefaultValues() + " FROM " + "epg_channels_view" + " WHERE channel__id ?0 "
                + " AND channel__id!=-1";

        // Positional markers bind in branch order: the airing branch, then the following-program
        // branch, then the placeholders.
        programsAllChannelsClause = " FROM " + " ( " + s + "" + " ) " + " AS EPG " + orderBy;
    }

    /**
     * Programs queries: programs airing in the range, channels without programs in the range,
     * programs starting in the range, plus the select clause joining programs with their recordings.
     */
    private static void buildProgramsClause() {
        // recordings: seasons plus the groups that hold a single recording
        StringBuilder sb1 = new StringBuilder();
        // Both parts start with a times column followed by every recording column, so UNION sees
        // matching column lists. Only hierarchy 0 rows are grouped here.
        sb1.append(" SELECT ").append(1).append(" AS ").append("times").append(", ").append("*")
                .append(" FROM ").append("pvrrecording")
                .append(" WHERE ").append("hierarchy").append("=").append(1)
                .append(" UNION ");
        sb1.append(" SELECT ").append("*")
                .append(" FROM ").append(" ( ")
                .append(" SELECT ").append(" COUNT ").append(" ( ")
                .append("_id").append(" ) ")
                .append(" AS ").append("times").append(", ").append("*").append(" FROM ").append("pvrrecording")
                .append(" WHERE ").append("hierarchy").append("=").append(0)
                .append(" GROUP BY ").append("parent_id").append(" ) ")
                .append(" WHERE ").append("times").append("=").append(1);

        // This order is appended to programsSelectClause. programsFromClause uses programOrderBy
        // instead, which qualifies the same columns with the PROGRAM alias.
        StringBuilder sb = new StringBuilder();
        sb.append(" ORDER BY ")
                .append("program")
                .append("_").append("channel_id")
                .append(" ").append(" ASC").append(", ")
                .append("program")
                .append("_").append("start_time")
                .append(" ").append(" ASC");
        String orderBy = sb.toString();

        String airing = " SELECT * FROM " + "epg_programs_view"
                + " WHERE " + "program_channel_id" + " " + "?0 "
                + " AND " + "program" + "_" + "start_time" + "<=" + "?"
                + " AND " + "program" + "_" + "end_time" + ">" + "?";

        // For each ?0 channel with no program in the airing set, builds one placeholder program
        // row from the channel id plus default recording values, so the channel is still listed.
        // The nested airing query carries its own ?0 and ? markers.
        String channelWOprograms = " SELECT "
                + ProgramTable.buildRowValues("program" + "_" + "channel_id")
                + ", " + PvrRecordingTable.getDefaultValues()
                + " FROM " + " ( " + " SELECT " + " DISTINCT " + "program_channel_id" + " FROM "
                + "epg_programs_view"
                + " WHERE " + "program_channel_id" + " " + "?0 "
                + " AND " + "program_channel_id" + " NOT " + " IN " + " ( " + " SELECT " + " DISTINCT " + "program_channel_id"
                + " FROM " + " ( " + airing + " ) " + " ) "
                + " ) ";

        // Programs that start after the first ? and end at or before the second ?.
        String starting = " SELECT * FROM " + "epg_programs_view"
                + " WHERE " + "program_channel_id" + " " + "?0 "
                + " AND " + "program" + "_" + "start_time" + ">" + "?"
                + " AND " + "program" + "_" + "end_time" + "<=" + "?";

        String programOrderBy = new StringBuilder().append(" ORDER BY ")
                .append("PROGRAM").append(".").append("program").append("_").append("channel_id")
                .append(" ").append(" ASC").append(", ")
                .append("PROGRAM").append(".").append("program").append("_").append("start_time")
                .append(" ").append(" ASC").toString();

        // Airing appears as both the first and the last branch. UNION keeps one copy of each
        // identical row, but every branch still holds its own markers, so arguments are bound for
        // all four branches in this order.
        programsFromClause = " FROM "
                + " ( " + airing
                + " UNION " + channelWOprograms
                + " UNION " + starting
                + " UNION " + airing
                + " ) " + " AS " + "PROGRAM"
                + programOrderBy;

        // mode column expression, not part of any clause
        new StringBuilder().append(" ( ").append(" SELECT ").append("mode").append(" FROM ").append("epg_channels_view")
                .append(" WHERE ").append("channel").append("_").append("_id").append("=").append("program").append(".")
                .append("channel_id").append(" ) ").append(" AS ").append("program").append(".").append("mode")
                .toString();

        // The LEFT JOIN keeps programs without a recording. A recording matches by schedule id, or
        // by EPG program id, channel and start time together. The WHERE keeps only programs of the
        // latest EPG version. A program matching several recordings appears once per match.
        programsSelectClause = " SELECT " + ProgramTable.getProjection() + ", "
                + PvrRecordingTable.getProjection() + " FROM " + "program"
                + " LEFT JOIN " + "  ( " + sb1.toString() + " )  AS " + "pvrrecording"
                + " ON "
                + " ( "
                + " ( " + "program" + "." + "_id" + "=" + "pvrrecording"
                + "." + "schedule_id" + " ) "
                + " OR "
                + " ( "
                + " program" + "." + "epg_program_id"
                + "=" + "pvrrecording" + "." + "program_id" + " "
                + " AND " + " program" + "." + "channel_id"
                + "=" + "pvrrecording" + "." + "channel_id" + " "
                + " AND " + " program" + "." + "start_time"
                + "=" + "pvrrecording" + "." + "start_time" + " "
                + " ) " + " ) " + " WHERE "
                + "program" + "." + "epg_version" + "="
                + " ( " + " SELECT " + " MAX " + " ( " + "epg_version" + " ) " + " FROM " + "program"
                + " ) "
                + orderBy;

    }

    /**
     * Builds the EPG FROM clause: programs airing in the range plus one placeholder row
     * per requested channel.
     */
    private static void buildEpgClause() {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT * FROM ").append("epg_programs_view")
                .append(" WHERE ").append("program_channel_id").append(" ").append("?0 ")
                .append(" AND ").append("program").append("_")
                .append("start_time").append("<=").append("?")
                .append(" AND ").append("program").append("_")
                .append("end_time").append(">").append("?");
        String s2 = sb.toString();

        // Adds one placeholder per ?0 channel other than -1, whether or not that channel has a
        // program airing.
        StringBuilder channelWOairing = new StringBuilder();
        channelWOairing.append(" SELECT ")
                .append(ProgramTable.buildRowValues("channel" + "_" + "_id", "?")).append(", ")
                .append(PvrRecordingTable.getDefaultValues()).append(" FROM ")
                .append("epg_channels_view").append(" WHERE channel__id ?0 ")
                .append(" AND channel__id!=-1");
        String channelWOairing_str = channelWOairing.toString();

        String s4 = " SELECT * FROM " + " ( " + s2 + " ) " + " UNION " + " SELECT * FROM " + " ( "
                + channelWOairing_str + " ) ";

        // Rows are grouped by channel, then ordered by start time, and rows sharing a start time
        // by program id descending.
        epgFromClause = " FROM " + " ( " + s4 + " ) " + " AS EPG " + orderByClause();

    }

    /**
     * Produces " ORDER BY EPG.program_channel_id ASC, EPG.program_start_time ASC, EPG.program__id
     * DESC". For two rows on channel 7 that both start at 600, with ids 12 and 5, row 12 comes
     * first.
     */
    private static String orderByClause() {
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(" ").append(" ORDER BY ")
                .append("EPG").append(".")
                .append("program").append("_").append("channel_id")
                .append(" ASC").append(", ")
                .append("EPG").append(".")
                .append("program").append("_").append("start_time")
                .append(" ASC").append(", ")
                .append("EPG").append(".")
                .append("program").append("_").append("_id")
                .append(" DESC");
        return orderBy.toString();
    }

    /**
     * Selects the active channels of the latest EPG version that match the given mode,
     * adding the mode and its sort order as columns.
     */
    private static String channelModeQuery(LiveChannelMode mode) {
        // The inner select renames the channel columns with the channel_ prefix and keeps only
        // rows of the highest epg_version, so the outer filter must use those aliased names.
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT " + ChannelTable.getAliasedColumns()
                + " FROM " + "channel"
                + " WHERE " + "channel" + "." + "epg_version"
                + "=" + " ( " + " SELECT " + " MAX " + " ( " + "epg_version" + " ) "
                + " FROM " + "channel" + " ) ");
        StringBuilder where = new StringBuilder();
        where.append(modeCondition(mode, "CHANNEL", "_"));

        final int sort = sortOrder(mode);
        // The mode is written as a quoted literal of the enum's toString() and sort as a number,
        // adding two columns to the 24 aliased ones. channelModeSelect yields the same 26 columns,
        // which lets the two be combined with UNION.
        return " SELECT " + "CHANNEL" + ".*, '" + mode + "' AS mode, " + sort + " AS sort" + " FROM " + " ( " + sb.toString()
                + " ) " + " AS " + "CHANNEL"
                + " WHERE " + where.toString();
    }

    private static String channelModeSelect(LiveChannelMode mode) {
        final int sort = sortOrder(mode);
        // Placeholder row: default channel values with _id -1 and a null channel number, tagged
        // with the mode and sort of the group it heads.
        return " SELECT " + ChannelTable.getDefaultValues()
                + ", '" + mode + "' AS mode, " + String.valueOf(sort) + " AS sort";
    }

    /**
     * A mode outside the three cases yields an empty string, and passing null throws
     * NullPointerException at the switch.
     */
    private static String modeCondition(LiveChannelMode mode, String tableKey, String separator) {
        StringBuilder condition = new StringBuilder();

        // With tableKey "CHANNEL" and separator "_", this reads the aliased columns, for example
        // CHANNEL.channel_is_active.
        String modeStr = " " + tableKey + ".channel" + separator + "_id" + " IN " + "subscribedChannel";
        String isActiveStr = tableKey + ".channel" + separator + "is_active" + "=1";
        String isPlaybackStr = tableKey + ".channel" + separator + "is_playback" + "=1";

        StringBuilder b = new StringBuilder();
        switch (mode) {
            case SUBSCRIBED_PLAYABLE:
                condition.append(b.append(isActiveStr).append(" AND ").append(modeStr).append(" AND ")
                        .append(isPlaybackStr));
                break;
            case SUBSCRIBED_NON_PLAYABLE:
                // NOT applies to the whole comparison. A subscribed channel whose is_playback is
                // NULL matches neither this case nor SUBSCRIBED_PLAYABLE, since NULL=1 and its
                // negation are both NULL.
                condition.append(b.append(isActiveStr).append(" AND ").append(modeStr).append(" AND ")
                        .append(" NOT ").append(isPlaybackStr));
                break;
            case NON_SUBSCRIBED:
                // SQLite gives NOT lower precedence than IN, so this reads NOT (id IN
                // subscribedChannel), i.e. active channels absent from that table.
                condition.append(b.append(isActiveStr).append(" AND ")
                        .append(" NOT ").append(modeStr));
                break;
        }
        return condition.toString();
    }

    /**
     * The CASE expressions in buildChannelsClause use these same numbers 0, 1 and 2; any other
     * mode gets 10.
     */
    private static int sortOrder(LiveChannelMode mode) {
        int sort;
        switch (mode) {
            case SUBSCRIBED_PLAYABLE:
                sort = 0;
                break;
            case SUBSCRIBED_NON_PLAYABLE:
                sort = 1;
                break;
            case NON_SUBSCRIBED:
                sort = 2;
                break;
            default:
                sort = 10;
                break;
        }
        return sort;
    }

}
