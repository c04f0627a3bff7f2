/*
 * Carries the ids that open a thematic area between screens as a Parcelable: the channel id and
 * the sub-channel id, written and read back as two longs in a fixed order.
 */
package com.melvero.mca.go.thematic.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What opens a thematic area: its channel and, when one was chosen, a sub-channel (-1 for none).
 */
public final class ThematicExtras implements Parcelable {

    public final long channelId;
    public final long subChannelId;

    private ThematicExtras(long channelId, long subChannelId) {
        this.channelId = channelId;
        this.subChannelId = subChannelId;
    }

    public static ThematicExtras create(long channelId, long subChannelId) {
        return new ThematicExtras(channelId, subChannelId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(channelId);
        dest.writeLong(subChannelId);
    }

    public static final Creator<ThematicExtras> CREATOR = new Creator<ThematicExtras>() {
        @Override
        public ThematicExtras createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readLong becomes channelId. The
            // reads must keep the order in which writeToParcel writes.
            return new ThematicExtras(source.readLong(), source.readLong());
        }

        @Override
        public ThematicExtras[] newArray(int size) {
            return new ThematicExtras[size];
        }
    };
}
