package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * Player settings: the GVPPLAYER component and the PLAYER group of each device. The buffer
 * settings are the texts that ConfigurationUtils.parseTimeoutSettings reads; -1 marks an unset
 * number.
 */
public class PlayerSettings {

    /** A QualityType value; negative when no default quality is set. */
    @Key("MOBILE_DEFAULT_VIDEO_QUALITY")
    public int mobileDefaultVideoQuality = -1;

    @Key("PLAYER_BUFFER_SS_VOD")
    public String playerBufferSSVOD;

    @Key("PLAYER_BUFFER_SS_LIVE")
    public String playerBufferSSLIVE;

    @Key("PLAYER_BUFFER_DASH_VOD")
    public String playerBufferDASHVOD;

    @Key("PLAYER_BUFFER_DASH_LIVE")
    public String playerBufferDASHLIVE;

    @Key("PLAYER_MIN_TIME_EXCESSIVE_BUFFERING")
    public int playerMinTimeExcessinveBuffering = -1;

    @Key("PLAYER_LIVE_STARTUP_OFFSET")
    public int playerLiveStartupOffset = -1;

    @Key("PLAYER_MAX_NUM_BUFFERINGS")
    public int playerMaxNumBufferings = -1;

    /** Seconds of the live buffer the CDN keeps for start-over on advanced CDN channels; 0: none. */
    /** "true" when recordings are asked for in VSPP DASH before SmoothStreaming. */
    @Key("PLAYER_VSPP_DASH")
    public String vsppDash;

    @Key("PLAYER_BUFFER_CDN")
    public long playerBufferCdn;

    /** The bounds, in seconds, that the VoD player resumes within. */
    @Key("RESUME")
    public Resume resume;

    public static class Resume {

        @Key("UPPER_BOUND")
        public int upperBound = -1;

        @Key("LOWER_BOUND")
        public int lowerBound = -1;
    }

    /** Seconds of that buffer that are encrypted; 0: none. */
    @Key("PLAYER_BUFFER_CRYPT")
    public long playerBufferCrypt;

    @Override
    public String toString() {
        return "PlayerSettings{mobileDefaultVideoQuality=" + mobileDefaultVideoQuality + ", playerBufferSSVOD=" + playerBufferSSVOD
                + ", playerBufferSSLIVE=" + playerBufferSSLIVE + ", playerBufferDASHVOD=" + playerBufferDASHVOD
                + ", playerBufferDASHLIVE=" + playerBufferDASHLIVE + ", playerMinTimeExcessinveBuffering="
                + playerMinTimeExcessinveBuffering + ", playerLiveStartupOffset=" + playerLiveStartupOffset
                + ", playerMaxNumBufferings=" + playerMaxNumBufferings + '}';
    }
}
