package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * Player settings of a device (PLAYER group).
 */
public class PlayerSettings {

    /** A QualityType value; negative when no default quality is set. */
    @Key("MOBILE_DEFAULT_VIDEO_QUALITY")
    public int mobileDefaultVideoQuality = -1;

    @Override
    public String toString() {
        return "PlayerSettings{mobileDefaultVideoQuality=" + mobileDefaultVideoQuality + '}';
    }
}
