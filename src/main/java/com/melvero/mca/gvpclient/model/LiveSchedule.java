/*
 * Models one airing in a channel's programme guide and moves it between four forms: JSON fields
 * mapped by @Key, SQLite rows (read by position from a Cursor, written as ContentValues or as a
 * raw INSERT OR REPLACE string), Android Parcels, and a flattened copy of the nested LiveProgram
 * made by compactProgramInfo. Static helpers place an airing against the server clock from
 * GvpConfiguration using the half-open window startTime <= now < endTime. equals and hashCode
 * define identity, and equalsProgramList compares whole guide lists with it. The Parcel
 * constructor and writeToParcel must keep one shared field order, and the Cursor constructor
 * depends on the query's column order.
 */
package com.melvero.mca.gvpclient.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.model.interfaces.ContentWiseItem;
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.interfaces.VideoFrameItem;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.List;

/**
 * Represents a schedule described as an EPG for a live program model class.
 */

public class LiveSchedule implements Parcelable, ContentWiseItem, EditorialItem, VideoFrameItem, Item {

    /**
     * Empty live schedule constant.
     */
    public static final int EMPTY_PROGRAM = -1;
    /**
     * MULTIPLIER and CODE are used only as the seed and step of hashCode.
     */
    private static final int MULTIPLIER = 23;
    private static final int CODE = 133;
    /**
     * Booleans travel as these two values; the Cursor constructor treats only exactly 1 as true,
     * while the Parcel constructor treats any byte other than 0 as true.
     */
    private static final int BYTE_ENABLED = 1;
    private static final int BYTE_DISABLED = 0;

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the private Parcel
     * constructor, so that constructor's read order is what callers depend on.
     */
    public final static Creator<LiveSchedule> CREATOR = new Creator<LiveSchedule>() {

        @Override
        public final LiveSchedule createFromParcel(final Parcel parcel) {
            return new LiveSchedule(parcel);
        }

        @Override
        public final LiveSchedule[] newArray(final int size) {
            return new LiveSchedule[size];
        }

    };
    @Key("ID")
    public long id;
    @Key("EpgProgramId")
    public long epgProgramId;
    @Key("LiveChannelId")
    public long channelId;
    @Key("ProgramName")
    public String name;
    @Key("ShortDescription")
    public String shortDescription;
    @Key("Description")
    public String detailDescription;
    @Key("StartTime")
    public long startTime;
    @Key("EndTime")
    public long endTime;
    /**
     * No JSON key, so after parsing this stays 0 until compactProgramInfo copies it from
     * program.details.
     */
    public long ageRating;
    /**
     * Nested guide data from the JSON response; compactProgramInfo flattens it into this object's
     * own fields, and it is never stored in the database or written to a Parcel.
     */
    @Key("LiveProgram")
    public LiveProgram program;
    public String coverImageUrl = null;
    public String videoFrameImageUrl = null;
    public String bannerImageUrl = null;
    /**
     * Part of equals and hashCode, and written to the Parcel and both database forms, but the
     * Cursor constructor does not read it, so a schedule loaded from a Cursor always has 0 here.
     */
    public long epgVersion = 0;
    /**
     * Filled from a Cursor only when the query includes the pvrrecording__id column; its presence
     * changes what equals compares.
     */
    public PVRRecordingSchedule pvrSchedule = null;
    @Key("EpgNetworkDvr")
    public boolean epgNetworkDvrFlag = false;
    @Key("EpgSeriesId")
    public long epgSeriesId = 0;
    @Key("EpgEpisodeNumber")
    public int epgEpisodeNumber;
    @Key("EpgSeasonNumber")
    public int epgSeasonNumber;
    @Key("EpgSeriesName")
    public String epgSeriesName;
    @Key("OriginalTitle")
    public String epgEpisodeTitle;
    @Key("EPGProgramType")
    public String epgProgramType;
    public String epgProgramGenre;
    public boolean cpvrDisable;
    public String channelMaps;
    public String descriptors;
    /**
     * Defaults to NONE and is replaced only when a Cursor carries a program_mode column.
     */
    public LiveChannel.LiveChannelMode channelMode = LiveChannel.LiveChannelMode.NONE;
    @Key("ForbiddenTechnology")
    public int forbiddenTechnology;
    public String blackoutTargets;
    public String blackoutAreas;
    public boolean isBlocked = false;


    /**
     * Default constructor.
     */
    public LiveSchedule() {

    }

    /**
     * Simple constructor.
     *
     * @param id ID of the LiveSchedule
     */
    public LiveSchedule(final int id) {
        // The int argument widens to the long id; every other field keeps its default.
        this.id = id;
    }

    /**
     * <p>Full constructor.</p>
     * <p>Creates a {@link LiveSchedule} from a {@link Cursor} data.
     *
     * @param cursor Cursor object with data.
     * @param offset Cursor start reading position.
     */
    public LiveSchedule(final Cursor cursor, final int offset) {
        // Columns are read by position relative to offset, so the query's projection must list
        // these 26 columns in exactly this order starting at offset; a different order fills the
        // wrong fields without any error. A null cursor leaves every field at its default.
        if (cursor != null) {
            this.id = cursor.getInt(offset);
            this.channelId = cursor.getInt(offset + 1);
            this.name = cursor.getString(offset + 2);
            this.shortDescription = cursor.getString(offset + 3);
            this.detailDescription = cursor.getString(offset + 4);
            this.startTime = cursor.getLong(offset + 5);
            this.endTime = cursor.getLong(offset + 6);
            this.ageRating = cursor.getInt(offset + 7);
            this.coverImageUrl = cursor.getString(offset + 8);
            this.videoFrameImageUrl = cursor.getString(offset + 9);
            this.bannerImageUrl = cursor.getString(offset + 10);
            this.epgProgramId = cursor.getInt(offset + 11);
            // Only a stored 1 counts as enabled; 0 or any other number gives false.
            this.epgNetworkDvrFlag = BYTE_ENABLED == cursor.getInt(offset + 12);
            this.epgSeriesId = cursor.getInt(offset + 13);
            this.epgEpisodeNumber = cursor.getInt(offset + 14);
            this.epgSeasonNumber = cursor.getInt(offset + 15);
            this.epgEpisodeTitle = cursor.getString(offset + 16);
            this.epgSeriesName = cursor.getString(offset + 17);
            this.epgProgramType = cursor.getString(offset + 18);
            this.epgProgramGenre = cursor.getString(offset + 19);
            this.cpvrDisable = BYTE_ENABLED == cursor.getInt(offset + 20);
            this.forbiddenTechnology = cursor.getInt(offset + 21);
            this.channelMaps = cursor.getString(offset + 22);
            this.descriptors = cursor.getString(offset + 23);
            this.blackoutTargets = cursor.getString(offset + 24);
            this.blackoutAreas = cursor.getString(offset + 25);
            // getColumnIndex returns -1 when the column is absent, so the nested recording is
            // built only for queries that join it in, starting at that column's position.
            final int initialPosition = cursor.getColumnIndex("pvrrecording__id");
            if (initialPosition > -1) {
                this.pvrSchedule = new PVRRecordingSchedule(cursor, initialPosition);
            }

            final int mode = cursor.getColumnIndex("program_mode");
            if (mode > -1) {
                // valueOf needs the stored text to name a LiveChannelMode constant exactly; any
                // other text throws IllegalArgumentException and a null value throws
                // NullPointerException, both escaping this constructor.
                this.channelMode = LiveChannel.LiveChannelMode.valueOf(cursor.getString(mode));
            }
        }
    }

    /**
     * Constructor from {@link Parcel}
     *
     * @param parcel Parcel object with data
     */
    private LiveSchedule(final Parcel parcel) {

        // Reads must follow writeToParcel's order exactly, or every later field is filled from the
        // wrong bytes. epgEpisodeNumber, epgSeasonNumber, epgSeriesName, epgEpisodeTitle, program
        // and isBlocked are not in the Parcel and come back at their defaults.
        this.id = parcel.readLong();
        this.epgProgramId = parcel.readLong();
        this.channelId = parcel.readLong();
        this.name = parcel.readString();
        this.shortDescription = parcel.readString();
        this.detailDescription = parcel.readString();
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.ageRating = parcel.readLong();
        this.coverImageUrl = parcel.readString();
        this.videoFrameImageUrl = parcel.readString();
        this.bannerImageUrl = parcel.readString();
        this.epgVersion = parcel.readLong();
        // readValue can return null, matching a null pvrSchedule written with writeValue; the
        // class loader lets the nested Parcelable be rebuilt.
        this.pvrSchedule = (PVRRecordingSchedule) parcel.readValue(PVRRecordingSchedule.class.getClassLoader());
        this.epgNetworkDvrFlag = (parcel.readByte() != BYTE_DISABLED);
        this.epgSeriesId = parcel.readLong();
        this.epgProgramType = parcel.readString();
        this.epgProgramGenre = parcel.readString();
        this.cpvrDisable = (parcel.readByte() != BYTE_DISABLED);
        this.channelMaps = parcel.readString();
        this.descriptors = parcel.readString();
        this.channelMode = (LiveChannel.LiveChannelMode) parcel.readValue(LiveChannel.LiveChannelMode.class.getClassLoader());
        this.forbiddenTechnology = parcel.readInt();
        this.blackoutTargets = parcel.readString();
        this.blackoutAreas = parcel.readString();
    }

    /**
     * Shorthand for a projection whose schedule columns start at index 0.
     */
    public LiveSchedule(Cursor cursor) {
        this(cursor, 0);
    }

    /**
     * The window is half-open: with startTime 100 and endTime 200, now 100 gives true and now 200
     * gives false. Unlike getAiringState, this does not check isEmpty or zero times.
     */
    public static boolean isOnNowProgram(final LiveSchedule schedule) {
        boolean result = false;

        // The clock is read once, so every comparison in the method sees the same instant.
        final long now = GvpConfiguration.getServerTimeSeconds();

        if (schedule != null && schedule.startTime <= now && now < schedule.endTime) {
            result = true;
        }

        return result;
    }

    /**
     * UNKNOWN covers a null schedule, an id of -1, and a startTime or endTime of 0. With both
     * times nonzero one of the three branches always matches, so UNKNOWN never comes from the time
     * checks.
     */
    public static LiveProgramAiringState getAiringState(final LiveSchedule schedule) {
        final long now = GvpConfiguration.getServerTimeSeconds();
        LiveProgramAiringState result = LiveProgramAiringState.UNKNOWN;

        // Zero times are treated as missing; without this check a schedule with no times would
        // read as JUST_AIRED, since now >= 0.
        if (!isEmpty(schedule) && schedule.startTime != 0 && schedule.endTime != 0) {
            if (schedule.startTime <= now && now < schedule.endTime) {
                result = LiveProgramAiringState.ON_NOW;
            } else if (now < schedule.startTime) {
                result = LiveProgramAiringState.UPCOMING;
            } else if (now >= schedule.endTime) {
                result = LiveProgramAiringState.JUST_AIRED;
            }
        }

        return result;
    }

    /**
     * -1 is the same value as EMPTY_PROGRAM.
     */
    public static boolean isEmpty(final LiveSchedule schedule) {
        return schedule == null || schedule.id == -1;
    }

    /**
     * When startTime <= endTime this is true exactly when now < endTime: with start 100 and end
     * 200, now 50 and now 150 give true, now 200 gives false.
     */
    public static boolean isOnNowOrUpcomingProgram(final LiveSchedule schedule) {
        boolean result = false;

        final long now = GvpConfiguration.getServerTimeSeconds();

        if (schedule != null && (now < schedule.startTime || schedule.startTime <= now && now < schedule.endTime)) {
            result = true;
        }

        return result;
    }

    public static boolean isUpcomingProgram(final LiveSchedule schedule) {
        boolean result = false;

        final long now = GvpConfiguration.getServerTimeSeconds();

        // Strictly before the start; at now == startTime the airing counts as on now, not
        // upcoming.
        if (schedule != null && now < schedule.startTime) {
            result = true;
        }

        return result;
    }

    /**
     * Fails with NullPointerException for a null schedule. Every string column gets "" in place of
     * null, and booleans are stored as 1 or 0.
     */
    public static ContentValues getContentValues(final LiveSchedule l) {
        final ContentValues map = new ContentValues();
        map.put("_id", l.id);
        map.put("channel_id", l.channelId);
        map.put("name", l.name != null ? l.name : "");
        map.put("epg_version", l.epgVersion);
        map.put("start_time", l.startTime);
        map.put("end_time", l.endTime);
        // This call overwrites fields on the caller's object from program.details, and it must
        // come before the puts below that read ageRating, the descriptions, epgSeriesId,
        // epgProgramType and epgProgramGenre; moving it later would store the values from before
        // flattening.
        compactProgramInfo(l);
        map.put("age_rating", l.ageRating);
        map.put("shortDescription", l.shortDescription != null ? l.shortDescription : "");
        map.put("detailDescription", l.detailDescription != null ? l.detailDescription : "");
        map.put("cover_image_url", l.coverImageUrl != null ? l.coverImageUrl : "");
        map.put("videoframe_image_url", l.videoFrameImageUrl != null ? l.videoFrameImageUrl : "");
        map.put("banner_image_url", l.bannerImageUrl != null ? l.bannerImageUrl : "");
        map.put("epg_program_id", l.epgProgramId);
        map.put("epg_network_dvr", l.epgNetworkDvrFlag ? 1 : 0);
        map.put("epg_series_id", l.epgSeriesId);
        map.put("epg_episode_number", l.epgEpisodeNumber);
        map.put("epg_season_number", l.epgSeasonNumber);
        map.put("epg_episode_title", l.epgEpisodeTitle != null ? l.epgEpisodeTitle : "");
        map.put("epg_series_name", l.epgSeriesName != null ? l.epgSeriesName : "");
        map.put("epg_program_type", l.epgProgramType != null ? l.epgProgramType : "");
        map.put("epg_program_genre", l.epgProgramGenre != null ? l.epgProgramGenre : "");
        map.put("cpvr_disable", l.cpvrDisable ? 1 : 0);
        map.put("forbiddenTechnology", l.forbiddenTechnology);
        map.put("channel_maps", l.channelMaps != null ? l.channelMaps : "");
        map.put("descriptors", l.descriptors != null ? l.descriptors : "");
        map.put("blackoutTarget", l.blackoutTargets != null ? l.blackoutTargets : "");
        map.put("blackoutArea", l.blackoutAreas != null ? l.blackoutAreas : "");

        return map;


    }

    /**
     * Simplify Program to Schedule structure.
     *
     * @param lp LiveSchedule object
     */
    public static void compactProgramInfo(LiveSchedule lp) {
        // Nothing changes unless both program and program.details are set; when they are, these
        // six fields are overwritten even if the nested values are null or empty.
        if (lp.program != null && lp.program.details != null) {
            lp.ageRating = lp.program.details.ageRating;
            lp.shortDescription = lp.program.shortDescription;
            lp.detailDescription = lp.program.details.description;
            lp.epgSeriesId = lp.program.details.epgSeriesId;
            lp.epgProgramType = String.valueOf(lp.program.details.epgProgramType);
            lp.epgProgramGenre = ChannelIdParser.joinGenres(lp.program.details.genres);
        }

    }

    /**
     * Method to generate an SQL insert sentence.
     *
     * @param l LiveSchedule object with data.
     * @return SQL insert sentence
     */
    public static String getInsertSQL(LiveSchedule l) {
        // The 27 values are appended in the same order as the 27 listed columns; adding a column
        // means adding its value at the matching position. Unlike getContentValues, this does not
        // call compactProgramInfo first. INSERT OR REPLACE makes SQLite delete any row that
        // conflicts on a unique key before inserting.
        final String separator = ",";
        final StringBuilder builder = new StringBuilder();

        builder.append("INSERT OR REPLACE INTO ").append("program").append(" (_id,channel_id,name,shortDescription,detailDescription,")
                .append("start_time,end_time,age_rating,cover_image_url,videoframe_image_url,banner_image_url,epg_program_id,")
                .append("epg_network_dvr,epg_series_id,epg_version,epg_program_type,epg_program_genre,cpvr_disable,channel_maps,")
                .append("descriptors,blackoutTarget,blackoutArea,epg_episode_number,epg_season_number,epg_episode_title,")
                .append("epg_series_name,forbiddenTechnology)  VALUES (")
                .append(l.id).append(separator).append(l.channelId).append(separator);
        // appendEscapedSQLString wraps the text in single quotes and doubles embedded quotes, so a
        // name such as O'Brien becomes 'O''Brien'. name and the two descriptions become an empty
        // string when null, while the other strings go through toSqlValue and become SQL NULL.
        DatabaseUtils.appendEscapedSQLString(builder, l.name != null ? l.name : "");
        builder.append(separator);
        DatabaseUtils.appendEscapedSQLString(builder, l.shortDescription != null ? l.shortDescription : "");
        builder.append(separator);
        DatabaseUtils.appendEscapedSQLString(builder, l.detailDescription != null ? l.detailDescription : "");
        builder.append(separator);
        builder.append(l.startTime).append(separator).append(l.endTime).append(separator).append(l.ageRating)
                .append(separator).append(toSqlValue(l.coverImageUrl)).append(separator).append(toSqlValue(l.videoFrameImageUrl))
                .append(separator).append(toSqlValue(l.bannerImageUrl)).append(separator).append(l.epgProgramId)
                .append(separator).append(l.epgNetworkDvrFlag ? 1 : 0).append(separator).append(l.epgSeriesId)
                .append(separator).append(l.epgVersion).append(separator).append(toSqlValue(l.epgProgramType)).append(separator)
                .append(toSqlValue(l.epgProgramGenre)).append(separator).append(l.cpvrDisable ? 1 : 0).append(separator).append(toSqlValue(l.channelMaps))
                .append(separator).append(toSqlValue(l.descriptors)).append(separator).append(toSqlValue(l.blackoutTargets))
                .append(separator).append(toSqlValue(l.blackoutAreas))
                .append(separator).append(l.epgEpisodeNumber).append(separator).append(l.epgSeasonNumber)
                .append(separator).append(toSqlValue(l.epgEpisodeTitle)).append(separator).append(toSqlValue(l.epgSeriesName))
                .append(separator).append(l.forbiddenTechnology)
                .append(")");

        return builder.toString();
    }

    /**
     * Returns the value as an escaped SQL string literal, or the SQL null keyword.
     */
    private static String toSqlValue(final String value) {
        // Gives the unquoted keyword null for a missing value, so the column stores SQL NULL
        // rather than an empty string.
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    @Override
    public long getId() {
        return this.id;
    }

    /**
     * Returns the URL of the video frame image
     */
    @Override
    public String getVideoFrameImageUrl() {
        return this.videoFrameImageUrl;
    }

    /**
     * Returns the URL of the program's Editorial image.
     */
    @Override
    public String getEditorialImageUrl() {
        return this.bannerImageUrl;
    }

    /**
     * Returns the track ID of the LiveSchedule, which is always <b>null</b>.
     */
    @Override
    public String getTrackID() {
        return null;
    }


    /**
     * Compare two LiveSchedule list equals.
     *
     * @param list1 LiveSchedule list compared.
     * @param list2 LiveSchedule list compared.
     * @return <b>true</b> if the list are equals, <b>false</b> otherwise.
     */
    public static boolean equalsProgramList(List<LiveSchedule> list1, List<LiveSchedule> list2) {
        // Both lists must be non-null; two null lists give false. Elements are compared pairwise
        // by index with equals, so the same schedules in a different order give false, and a null
        // element on either side gives false.
        boolean result = true;

        if (list1 != null && list2 != null) {
            if (list1.size() != list2.size()) {
                result = false;
            } else {
                for (int i = 0; i < list1.size(); i++) {
                    LiveSchedule ls1 = list1.get(i);
                    LiveSchedule ls2 = list2.get(i);

                    if (ls1 == null || ls2 == null || !ls1.equals(ls2)) {
                        result = false;
                        break;
                    }
                }

            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Identity is channel, schedule id and start, EPG program id, EPG version and channel mode, so
     * another day's airing of the same program differs; name and end are not compared.
     * forbiddenTechnology and the blackout fields only take part when both sides
     * have a pvrSchedule.
     */
    @Override
    public boolean equals(final Object o) {
        // Both sides' pvrSchedule presence decides the outcome: both null means equal on the base
        // fields, exactly one null means not equal, and both present adds the recording and
        // blackout checks. The result is therefore the same whichever side equals is called on.
        boolean result = false;
        if (o != null && o instanceof LiveSchedule) {
            final LiveSchedule l = (LiveSchedule) o;
            if (l.channelId == this.channelId &&
                    l.id == this.id && l.startTime == this.startTime &&
                    l.epgProgramId == this.epgProgramId &&
                    l.epgVersion == this.epgVersion &&
                    l.channelMode == this.channelMode) {

                if (this.pvrSchedule == null && l.pvrSchedule == null) {
                    result = true;
                } else {
                    if (this.pvrSchedule == null) {
                        result = false;
                    } else {
                        // The recording id matches when both references are the same, including
                        // both null, or when equals holds; state, conflicted and isProtected must
                        // match as well.
                        if (l.pvrSchedule != null && l.pvrSchedule.state == pvrSchedule.state &&
                                (l.pvrSchedule.id == pvrSchedule.id || (l.pvrSchedule.id != null && l.pvrSchedule.id.equals(pvrSchedule.id))) &&
                                l.pvrSchedule.conflicted == pvrSchedule.conflicted &&
                                l.pvrSchedule.isProtected == pvrSchedule.isProtected &&
                                l.forbiddenTechnology == this.forbiddenTechnology &&
                                TextUtils.equals(l.blackoutTargets, this.blackoutTargets) &&
                                TextUtils.equals(l.blackoutAreas, this.blackoutAreas)) {
                            result = true;
                        }
                    }
                }

            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Uses only epgProgramId, epgVersion, channelId and, when present, pvrSchedule.state.
        // equals compares all of these, and equal objects either both lack a pvrSchedule or have
        // equal states, so equal objects always share a hash. The seed is 23 * 133 = 3059.
        long result = MULTIPLIER * CODE + this.epgProgramId;
        // Folds the long's upper 32 bits into the lower ones before mixing.
        result = MULTIPLIER * result + (int) (this.epgVersion ^ (this.epgVersion >>> 32));
        result = MULTIPLIER * result + this.channelId;
        if (pvrSchedule != null) {
            result = MULTIPLIER * result + pvrSchedule.state;
        }

        // The sum grows in a long; intValue keeps only its low 32 bits.
        return new Long(result).intValue();
    }

    @Override
    public String toString() {
        // program and pvrSchedule are printed through their own toString.
        return "LiveSchedule{" +
                "id=" + id +
                ", epgProgramId=" + epgProgramId +
                ", channelId=" + channelId +
                ", name='" + name + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", detailDescription='" + detailDescription + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", ageRating=" + ageRating +
                ", program=" + program +
                ", coverImageUrl='" + coverImageUrl + '\'' +
                ", videoFrameImageUrl='" + videoFrameImageUrl + '\'' +
                ", bannerImageUrl='" + bannerImageUrl + '\'' +
                ", epgVersion=" + epgVersion +
                ", pvrSchedule=" + pvrSchedule +
                ", epgNetworkDvrFlag=" + epgNetworkDvrFlag +
                ", epgSeriesId=" + epgSeriesId +
                ", epgEpisodeNumber=" + epgEpisodeNumber +
                ", epgSeasonNumber=" + epgSeasonNumber +
                ", epgSeriesName='" + epgSeriesName + '\'' +
                ", epgEpisodeTitle='" + epgEpisodeTitle + '\'' +
                ", epgProgramType='" + epgProgramType + '\'' +
                ", epgProgramGenre='" + epgProgramGenre + '\'' +
                ", cpvrDisable=" + cpvrDisable +
                ", channelMaps=" + channelMaps +
                ", channelMode=" + channelMode +
                ", descriptors=" + descriptors +
                ", forbiddenTechnology=" + forbiddenTechnology +
                ", blackoutTargets=" + blackoutTargets +
                ", blackoutAreas=" + blackoutAreas +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order is the contract with the private Parcel constructor; both must change
        // together. writeValue is used for pvrSchedule and channelMode so that null is written and
        // read back as null.
        dest.writeLong(this.id);
        dest.writeLong(this.epgProgramId);
        dest.writeLong(this.channelId);
        dest.writeString(this.name);
        dest.writeString(this.shortDescription);
        dest.writeString(this.detailDescription);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.ageRating);
        dest.writeString(this.coverImageUrl);
        dest.writeString(this.videoFrameImageUrl);
        dest.writeString(this.bannerImageUrl);
        dest.writeLong(this.epgVersion);
        dest.writeValue(this.pvrSchedule);
        dest.writeByte((byte) (epgNetworkDvrFlag ? BYTE_ENABLED : BYTE_DISABLED));
        dest.writeLong(this.epgSeriesId);
        dest.writeString(this.epgProgramType);
        dest.writeString(this.epgProgramGenre);
        dest.writeByte((byte) (cpvrDisable ? BYTE_ENABLED : BYTE_DISABLED));
        dest.writeString(channelMaps);
        dest.writeString(descriptors);
        dest.writeValue(channelMode);
        dest.writeInt(forbiddenTechnology);
        dest.writeString(blackoutTargets);
        dest.writeString(blackoutAreas);
    }

    /**
     * Gets the elapsed time of the program in %
     *
     * @return elapsed time in %
     */
    public int getElapsedTimePercentage() {
        // Integer division runs in long before the conversion, so the percentage is truncated
        // toward zero: with startTime 1000, endTime 4600 and now 1900, 900 * 100 / 3600 gives 25.
        // The result is not clamped, so before the start it is negative (now 500 gives -13) and
        // after the end it exceeds 100. A zero-length airing returns 0.
        int result = 0;

        if (this.endTime - this.startTime != 0) {
            final long now = GvpConfiguration.getServerTimeSeconds();
            double percent = (now - this.startTime) * 100 / (this.endTime - startTime);
            result = Double.valueOf(percent).intValue();
        }

        return result;
    }

    /**
     * Gets the List of images for this item.
     *
     * @return The List of images on a {@link Image} format. <b>null</b> if
     * no Images are provided.
     */
    public List<? extends Image> getImages() {
        // Prefers resizableImages; images is used only when resizableImages is null, and null is
        // returned when program or its details are missing.
        List<? extends Image> result = null;

        if (this.program != null && this.program.details != null) {
            if (this.program.details.resizableImages != null) {
                result = this.program.details.resizableImages;
            } else if (this.program.details.images != null) {
                result = this.program.details.images;
            }
        }

        return result;
    }

    /**
     * Protection level of the content.
     *
     * @return Protection level.
     */
    public int getForbiddenTechnology() {
        return this.forbiddenTechnology;
    }

    /**
     * Black out target where content forbidden.
     *
     * @return Black out target.
     */
    public String getBlackoutTargets() {
        return this.blackoutTargets;
    }

    /**
     * Geolocalization areas where content black outed.
     *
     * @return Black out areas.
     */
    public String getBlackoutAreas() {
        return this.blackoutAreas;
    }

    /**
     * Return the PVR recording state.
     *
     * @return Recording state type.
     */
    public PVRRecordingStateType getPVRStateType() {
        // NO_STATE when no recording is attached; otherwise the nested recording decides.
        PVRRecordingStateType type = PVRRecordingStateType.NO_STATE;

        if (this.pvrSchedule != null) {
            type = this.pvrSchedule.getPVRStateType();
        }

        return type;
    }

    /**
     * Retrieves if the program should be shown in a UserChannelMap
     *
     * @return true if it's correct
     */
    public boolean isValidForUserChannelMap(long userChannelMapId) {

        // A map id of 0 or below means no map is selected, so every program is accepted.
        if (0 >= userChannelMapId) {
            return true;
        }

        if (null != this.channelMaps) {
            // Each comma separated entry is compared by its whole id, so 1 is not found in "10". A
            // null channelMaps rejects every positive map id.
            return ChannelIdParser.parseChannelIds(this.channelMaps).contains(userChannelMapId);
        } else {
            return false;
        }
    }

    /**
     * Program state enumerate.
     */
    public enum LiveProgramAiringState {
        UPCOMING,
        JUST_AIRED,
        ON_NOW,
        UNKNOWN
    }

}
