/*
 * Mirrors the configuration component for one kind of device, with one field per group key, filled
 * by the JSON parser through the Key annotations; a group absent from the response leaves its
 * field null. Analytics and Netflix reuse the group types of Global, so a device can carry its own
 * copy of those groups. DefaultSettings and Auth are the groups defined only here.
 */
package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * The component of the remote configuration for one kind of Android device.
 */
public class AndroidKeyValues {

    @Key("DEFAULTSETTINGS")
    public DefaultSettings defaultSettings;

    @Key("PLAYER")
    public PlayerSettings player;

    @Key("ANALYTICS")
    public Global.Analytics analytics;

    @Key("NETFLIX")
    public Global.Netflix netflix;

    @Key("AUTH")
    public Auth auth;

    @Key("DIAL")
    public DialDevices dial;

    @Key("BFF")
    public BFF bff;

    @Key("UPDATE")
    public SdkAndVersion version;

    @Key("D2P")
    public D2PKeyValues d2p;

    @Key("LOGGING_ENDPOINT_URL")
    public String loggingEndpointUrl;

    /**
     * DEFAULTSETTINGS group.
     */
    public static class DefaultSettings {

        /** Firebase sender of the push notifications; without one no push token is registered. */
        @Key("GCM_SENDER_ID")
        public String gcmSenderId;

        /**
         * Boolean flags read false, and the int counts below read 0, when their key is absent,
         * because the parser only sets the keys it finds.
         */
        @Key("ANONYMOUS_MODE_ENABLED")
        public boolean anonymousModeEnabled;

        @Key("ENABLE_CHROMECAST")
        public boolean enableChromecast;

        @Key("TVOD_ENABLE")
        public boolean tVodEnable;

        @Key("PANIC_BUTTON_PID")
        public String panicButtonPid;

        @Key("PRIVACY_POLICY")
        public String privacyPolicy;

        @Key("HOME_CAROUSEL_NUMBER")
        public int homeCarouselNumber;

        @Key("HOME_CAROUSEL_CONTENTS")
        public int homeCarouselContents;

        @Key("DETAIL_RECOM_NUMBER")
        public int detailRecomNumber;

        /**
         * Prints only some settings; gcmSenderId, privacyPolicy and detailRecomNumber are left
         * out.
         */
        @Override
        public String toString() {
            return "DefaultSettings{anonymousModeEnabled=" + anonymousModeEnabled + ", enableChromecast=" + enableChromecast
                    + ", tVodEnable=" + tVodEnable + ", panicButtonPid=" + panicButtonPid + ", homeCarouselNumber="
                    + homeCarouselNumber + ", homeCarouselContents=" + homeCarouselContents + '}';
        }
    }

    /**
     * AUTH group: how users sign in (an AuthType value).
     */
    public static class Auth {

        @Key("AUTH_TYPE")
        public String authType;

        @Key("REGISTRATION_URL")
        public String registrationUrl;

        @Key("REMEMBER_PASSWORD_URL")
        public String rememberPasswordUrl;

        @Key("LANDING_PAGE_URLS")
        public String landingPageUrls;

        @Override
        public String toString() {
            // Prints only the sign-in type and leaves out the URLs.
            return "Auth{authType=" + authType + '}';
        }
    }

    @Override
    public String toString() {
        // Leaves out analytics, netflix, d2p and the logging URL; a null group prints as null.
        return "AndroidKeyValues{defaultSettings=" + defaultSettings + ", player=" + player + ", auth=" + auth
                + ", dial=" + dial + ", bff=" + bff + ", version=" + version + '}';
    }
}
