/*
 * Instance settings parsed from the GetInstanceSettings answer, each field filled from the JSON
 * key in its @Key annotation. A key missing from the answer leaves the field's initial value, so
 * rootChannelId stays -1 and the booleans stay false.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Settings of the service instance (GetInstanceSettings).
 */
public class InstanceSettings {

    /** Root of the channel tree. */
    @Key("RootChannelId")
    public long rootChannelId = -1;

    /** Seconds between the playback heartbeats. */
    @Key("PlaybackHeartbeatInterval")
    public int playbackHeartbeatInterval;

    @Key("DisableContactUs")
    public boolean disableContactUs;

    @Key("IsEnabledLiveOtt")
    public boolean isEnabledLiveOtt;

    @Key("EnableDtp")
    public boolean enableDtp;

    @Key("AgeRatings")
    public List<AgeRating> ageRatings;

    @Override
    public String toString() {
        // disableContactUs is printed after isEnabledLiveOtt, not in field order.
        return "InstanceSettings{rootChannelId=" + rootChannelId + ", playbackHeartbeatInterval=" + playbackHeartbeatInterval
                + ", isEnabledLiveOtt=" + isEnabledLiveOtt + ", disableContactUs=" + disableContactUs + ", enableDtp=" + enableDtp + ", ageRatings=" + ageRatings + '}';
    }
}
