/*
 * Carries one recording schedule in three forms: parsed from GetAllRecordingSchedules JSON through
 * the @Key fields, read back from a pvrrecording cursor, and passed between Android components as
 * a Parcelable. The cursor constructor, the Parcel constructor and writeToParcel all walk the same
 * 22 fields in the same order. Adding or moving a field therefore means changing all three
 * together, and the cursor order must also match the table's projection. Booleans travel as 1/0
 * ints in the cursor and as single bytes in the parcel.
 */
package com.melvero.mca.gvpclient.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

/**
 * A recording (or a series of recordings) the user scheduled, as GetAllRecordingSchedules returns
 * it and the pvrrecording table keeps it. state is a {@link PVRRecordingStateType} value; type is
 * 1 for a single recording and 2 for a whole series.
 */
public class PVRRecordingSchedule implements Parcelable {

    /**
     * Compared with type in isRecordingScheduleSerieType; any other value, including 1 for a
     * single recording, counts as not a series.
     */
    private static final int TYPE_SERIES = 2;

    /** The recording's id, as text. */
    @Key("ID")
    public String id;

    @Key("ScheduleId")
    public long scheduleId;

    @Key("State")
    public int state;

    @Key("Type")
    public int type;

    @Key("LastModified")
    public long lastModifed;

    @Key("Conflicted")
    public boolean conflicted;

    @Key("Hierarchy")
    public int hierarchy;

    @Key("ParentId")
    public long parentId;

    @Key("ChannelId")
    public long channelId;

    @Key("ProgramId")
    public long programId;

    @Key("ProgramName")
    public String programName;

    @Key("StartTime")
    public long startTime;

    @Key("EndTime")
    public long endTime;

    /** Seconds. */
    @Key("Duration")
    public int recordingDuration;

    @Key("ChannelReferenceId")
    public String channelReferenceId;

    @Key("SeriesId")
    public long seriesId;

    @Key("SeasonNumber")
    public long seasonNumber;

    @Key("IsProtected")
    public boolean isProtected;

    @Key("DeleteTime")
    public long deleteTime;

    @Key("TrackId")
    public String trackId;

    @Key("UxReference")
    public String uxReference;

    @Key("AgeRating")
    public String ageRating;

    /**
     * Android looks this field up by name to rebuild instances from a Parcel, so it has to stay
     * public, static and named CREATOR.
     */
    public static final Creator<PVRRecordingSchedule> CREATOR = new Creator<PVRRecordingSchedule>() {
        @Override
        public PVRRecordingSchedule createFromParcel(Parcel parcel) {
            return new PVRRecordingSchedule(parcel);
        }

        @Override
        public PVRRecordingSchedule[] newArray(int size) {
            return new PVRRecordingSchedule[size];
        }
    };

    /**
     * Builds an empty object whose fields are then set one by one, as JSON parsing into the keyed
     * fields does.
     */
    public PVRRecordingSchedule() {
    }

    /**
     * Reads a row of the pvrrecording table.
     */
    public PVRRecordingSchedule(Cursor cursor) {
        // Same as reading from column 0, for a cursor whose projection holds only the pvrrecording
        // columns.
        this(cursor, 0);
    }

    /**
     * Reads the pvrrecording columns starting at offset, in the order of
     * PvrRecordingTable.getProjection().
     */
    public PVRRecordingSchedule(Cursor cursor, int offset) {
        // offset lets these columns follow others in a wider cursor: with offset 3, id is read
        // from column 3 and ageRating from column 24.
        this.id = cursor.getString(offset);
        this.scheduleId = cursor.getLong(offset + 1);
        this.state = cursor.getInt(offset + 2);
        this.type = cursor.getInt(offset + 3);
        this.lastModifed = cursor.getLong(offset + 4);
        // Only a stored 1 gives true; 0 or any other number gives false.
        this.conflicted = cursor.getInt(offset + 5) == 1;
        this.hierarchy = cursor.getInt(offset + 6);
        this.parentId = cursor.getLong(offset + 7);
        this.channelId = cursor.getLong(offset + 8);
        this.programId = cursor.getLong(offset + 9);
        this.programName = cursor.getString(offset + 10);
        this.startTime = cursor.getLong(offset + 11);
        this.endTime = cursor.getLong(offset + 12);
        this.recordingDuration = cursor.getInt(offset + 13);
        this.channelReferenceId = cursor.getString(offset + 14);
        this.seriesId = cursor.getLong(offset + 15);
        this.seasonNumber = cursor.getLong(offset + 16);
        this.isProtected = cursor.getInt(offset + 17) == 1;
        this.deleteTime = cursor.getLong(offset + 18);
        this.trackId = cursor.getString(offset + 19);
        this.uxReference = cursor.getString(offset + 20);
        this.ageRating = cursor.getString(offset + 21);
    }

    /**
     * Reads in exactly the order writeToParcel writes, because a Parcel has no field names and a
     * swapped pair would shift every later value without any error.
     */
    protected PVRRecordingSchedule(Parcel in) {
        id = in.readString();
        scheduleId = in.readLong();
        state = in.readInt();
        type = in.readInt();
        lastModifed = in.readLong();
        // Any nonzero byte is true, which matches the 1/0 bytes writeToParcel writes.
        conflicted = in.readByte() != 0;
        hierarchy = in.readInt();
        parentId = in.readLong();
        channelId = in.readLong();
        programId = in.readLong();
        programName = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        recordingDuration = in.readInt();
        channelReferenceId = in.readString();
        seriesId = in.readLong();
        seasonNumber = in.readLong();
        isProtected = in.readByte() != 0;
        deleteTime = in.readLong();
        trackId = in.readString();
        uxReference = in.readString();
        ageRating = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(scheduleId);
        dest.writeInt(state);
        dest.writeInt(type);
        dest.writeLong(lastModifed);
        dest.writeByte((byte) (conflicted ? 1 : 0));
        dest.writeInt(hierarchy);
        dest.writeLong(parentId);
        dest.writeLong(channelId);
        dest.writeLong(programId);
        dest.writeString(programName);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(recordingDuration);
        dest.writeString(channelReferenceId);
        dest.writeLong(seriesId);
        dest.writeLong(seasonNumber);
        dest.writeByte((byte) (isProtected ? 1 : 0));
        dest.writeLong(deleteTime);
        dest.writeString(trackId);
        dest.writeString(uxReference);
        dest.writeString(ageRating);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Whether there is a recording that is still to be made, being made or made (not one that is
     * missing, has no state or was cancelled).
     */
    public static boolean isStateDefined(PVRRecordingSchedule schedule) {
        // A missing schedule counts as having no defined state.
        if (schedule == null) {
            return false;
        }
        PVRRecordingStateType state = schedule.getPVRStateType();
        // Only NO_STATE and CANCELLED are excluded; every other state that fromInt yields counts
        // as defined.
        return state != PVRRecordingStateType.NO_STATE && state != PVRRecordingStateType.CANCELLED;
    }

    public PVRRecordingStateType getPVRStateType() {
        // Converted on each call from the raw int, which is the form the JSON, cursor and parcel
        // all use.
        return PVRRecordingStateType.fromInt(state);
    }

    public boolean isRecordingScheduleSerieType() {
        return type == TYPE_SERIES;
    }

    @Override
    public String toString() {
        // Prints a subset of the fields; the flags, parent, hierarchy, track, rating and
        // time-stamp fields other than start and end are left out.
        return "PVRRecordingSchedule{id=" + id + ", scheduleId=" + scheduleId + ", state=" + state + ", type=" + type
                + ", channelId=" + channelId + ", programId=" + programId + ", programName=" + programName
                + ", startTime=" + startTime + ", endTime=" + endTime + ", seriesId=" + seriesId + '}';
    }
}
