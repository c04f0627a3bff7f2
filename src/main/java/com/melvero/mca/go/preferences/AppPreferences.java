package com.melvero.mca.go.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvero.mca.go.common.config.Config;
import com.melvero.mca.go.player.drm.DrmLevel;

import org.koin.java.KoinJavaComponent;

import java.util.WeakHashMap;

/**
 * The app's own settings, kept in the "app_preferences" file: the overrides a debug build may set
 * (base URL, instance language, cast receiver) and the user's choice to see in the EPG channels
 * without a subscription.
 */
public final class AppPreferences {
    static final String FILE = "app_preferences";
    static final String KEY_HTML_OVERRIDE = "html_override";
    static final String KEY_INSTANCE_LANGUAGE = "instance_language";
    static final String KEY_CAST_APP_ID = "cast_app_id";
    static final String KEY_EPG_NON_SUBSCRIBED = "epg_non_subscribed_channels";
    static final String KEY_EXTERNAL_USER_ID = "external_user_id";
    static final String KEY_TV_SESSION = "tv_session";
    static final String KEY_D2P_ACTIVE = "d2p_active";
    static final String KEY_D2P_USER_ID = "d2p_user_id";
    static final String KEY_D2P_SPOTLIGHT_HOST = "d2p_spotlight_host";
    static final String KEY_FIRST_ACCESS = "first_access";
    static final String KEY_ANALYTICS_COUNT = "key_analytics_count";
    static final String KEY_ANALYTICS_TIMESTAMP = "key_analytics_timestamp";
    static final String KEY_DONT_ASK_ME_AGAIN = "dont_ask_me_again";
    static final String KEY_BLOCKED_PVR_CONTENT = "blocked_pvr_content";
    static final String KEY_NETWORK_JOB_ID = "network_job_id";
    static final String KEY_USER_TYPE = "user_type";
    static final String KEY_DEBUG_LOG = "debug_log";
    static final String KEY_GCM_ENABLED = "gcm_enabled";
    static final String KEY_DRM_LEVEL = "drm_level";

    private static Boolean epgNonSubscribedChannels;

    private AppPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(KoinJavaComponent.get(Context.class));
    }

    /** Whether downloads to go were on at the last online start; an offline start reads it. */
    public static boolean isD2pActive(Context context) {
        return prefs(context).getBoolean(KEY_D2P_ACTIVE, false);
    }

    public static void setD2pActive(Context context, boolean active) {
        prefs(context).edit().putBoolean(KEY_D2P_ACTIVE, active).apply();
    }

    /** The user whose downloads an offline start shows, or null when none is kept. */
    public static Long getD2pUserId(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(KEY_D2P_USER_ID) ? prefs.getLong(KEY_D2P_USER_ID, -1) : null;
    }

    /** Kept by the download engine at sign-in; null (at sign-out) forgets it. */
    public static void setD2pUserId(Context context, Long userId) {
        if (userId == null) {
            prefs(context).edit().remove(KEY_D2P_USER_ID).apply();
        } else {
            prefs(context).edit().putLong(KEY_D2P_USER_ID, userId).apply();
        }
    }

    /** The image host of the last online start, for the pictures of downloads shown offline. */
    public static String getD2pSpotlightHost(Context context) {
        return prefs(context).getString(KEY_D2P_SPOTLIGHT_HOST, null);
    }

    public static void setD2pSpotlightHost(Context context, String host) {
        prefs(context).edit().putString(KEY_D2P_SPOTLIGHT_HOST, host).apply();
    }

    /** The identifier setExternalUserId keeps, which analytics and pushes report, or null. */
    public static String getEncryptedUserId(Context context) {
        return prefs(context).getString(KEY_EXTERNAL_USER_ID, null);
    }

    public static void clearEncryptedUserId(Context context) {
        prefs(context).edit().remove(KEY_EXTERNAL_USER_ID).apply();
    }

    /** True until a login completes, which analytics reports as the first access. */
    public static boolean getExternalUserFlag() {
        return prefs().getBoolean(KEY_FIRST_ACCESS, true);
    }

    public static void resetExternalUserFlag() {
        prefs().edit().putBoolean(KEY_FIRST_ACCESS, false).apply();
    }

    /** The analytics counters: events stored since the last send, and that send's time in s. */
    public static void saveAnalyticsStats(Context context, int count, long lastSendTime) {
        prefs(context).edit().putInt(KEY_ANALYTICS_COUNT, count).putLong(KEY_ANALYTICS_TIMESTAMP, lastSendTime).apply();
    }

    /** The saved counters under their key names, or null when none were saved. */
    public static WeakHashMap<String, Object> getAnalyticsStats(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_ANALYTICS_COUNT)) {
            return null;
        }
        WeakHashMap<String, Object> stats = new WeakHashMap<>();
        stats.put(KEY_ANALYTICS_COUNT, prefs.getInt(KEY_ANALYTICS_COUNT, 0));
        stats.put(KEY_ANALYTICS_TIMESTAMP, prefs.getLong(KEY_ANALYTICS_TIMESTAMP, -1));
        return stats;
    }

    /** The base URL set instead of the built one, or null. */
    public static String getHtmlOverride(Context context) {
        return prefs(context).getString(KEY_HTML_OVERRIDE, null);
    }

    /** The instance language set instead of the built one, else the app's locale. */
    @androidx.annotation.NonNull
    public static String getInstanceLanguage(Context context) {
        return prefs(context).getString(KEY_INSTANCE_LANGUAGE, Config.localeUnderscore);
    }

    /** The cast receiver id set instead of the built one, or null. */
    public static String getCastAppId(Context context) {
        return prefs(context).getString(KEY_CAST_APP_ID, null);
    }

    /** Reads the stored EPG choice once, so later checks need no disk access. */
    public static void loadEpgNonSubscribedSetting(Context context) {
        epgNonSubscribedChannels = prefs(context).getBoolean(KEY_EPG_NON_SUBSCRIBED, false);
    }

    public static boolean isEpgNonSubscribedChannelsEnabled(Context context) {
        if (epgNonSubscribedChannels == null) {
            loadEpgNonSubscribedSetting(context);
        }
        return epgNonSubscribedChannels;
    }

    /** Keeps the identifier of the logged user that analytics report (UserIdentifiers). */
    public static void setExternalUserId(String id) {
        prefs(org.koin.java.KoinJavaComponent.get(Context.class)).edit().putString(KEY_EXTERNAL_USER_ID, id).apply();
    }

    /** The TV session's saved language choices per asset, as JSON, or null. */
    public static String getTvSession(Context context) {
        return prefs(context).getString(KEY_TV_SESSION, null);
    }

    public static void clearTvSession(Context context) {
        prefs(context).edit().remove(KEY_TV_SESSION).apply();
    }

    /** A flag kept in its own preferences file; false until it is saved. */
    public static boolean readBooleanFromFile(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveBooleanToFile(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** The user asked not to be offered a new version of the app again. */
    public static boolean isDontAskMeAgain(Context context) {
        return prefs(context).getBoolean(KEY_DONT_ASK_ME_AGAIN, false);
    }

    public static void setDontAskMeAgain(Context context) {
        prefs(context).edit().putBoolean(KEY_DONT_ASK_ME_AGAIN, true).apply();
    }

    /** The notice that recordings need the set-top box on stand-by is still to be shown. */
    public static boolean shouldShowStbAlert(Context context) {
        return prefs(context).getBoolean("show_stb_alert", true);
    }

    public static void setShowStbAlert(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_stb_alert", show).apply();
    }

    /** A recording of the user is blocked (not protected); cleared once one is protected. */
    public static boolean isBlockedPvrContent(Context context) {
        return prefs(context).getBoolean(KEY_BLOCKED_PVR_CONTENT, false);
    }

    public static void clearBlockedPvrContent(Context context) {
        prefs(context).edit().remove(KEY_BLOCKED_PVR_CONTENT).apply();
    }

    /** The id the network job is scheduled under, so a new start replaces it; -1 before the first. */
    public static int getNetworkJobId() {
        return prefs().getInt(KEY_NETWORK_JOB_ID, -1);
    }

    public static void setNetworkJobId(int jobId) {
        prefs().edit().putInt(KEY_NETWORK_JOB_ID, jobId).apply();
    }

    /** Marks a start from a push tap; NotificationIntentHandler reads the flag from the default preferences. */
    public static void markNotificationClicked(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notification_clicked", true).apply();
    }

    /** The signed-in user's type (UserType int value), read by the drawer to show its sections. */
    public static void saveUserType(int userType) {
        prefs().edit().putInt(KEY_USER_TYPE, userType).apply();
    }

    /** -1 while no user type is saved: BaseActivity then loads the user to save it. */
    public static int getContentRefreshState(Context context) {
        return prefs(context).getInt(KEY_USER_TYPE, -1);
    }

    public static int getUserType(Context context) {
        return prefs(context).getInt(KEY_USER_TYPE, com.melvero.mca.gvpclient.model.type.UserType.ANONYMOUS.getIntValue());
    }

    /** Turns the GVP client's debug and info log on or off as a debug build's override says (on by default). */
    public static void applyDebugLogSetting(Context context) {
        com.melvero.mca.gvpclient.PdiLog.setEnabled(prefs(context).getBoolean(KEY_DEBUG_LOG, true));
    }

    /** Whether the user takes push notifications (on unless turned off); the push token goes to the session only then. */
    public static boolean isGcmEnabled(Context context) {
        return prefs(context).getBoolean(KEY_GCM_ENABLED, true);
    }

    /** What the DRM check at start found; UNTESTED until it has run. */
    public static DrmLevel getDrmLevel(Context context) {
        return DrmLevel.valueOf(prefs(context).getString(KEY_DRM_LEVEL, DrmLevel.UNTESTED.name()));
    }

    public static void setPlayerSecurity(Context context, DrmLevel level) {
        prefs(context).edit().putString(KEY_DRM_LEVEL, level.name()).apply();
    }

    /** Protected playback and downloads only where the DRM check found the device safe. */
    public static boolean isDrmSupported(Context context) {
        return getDrmLevel(context) == DrmLevel.SAFE;
    }
}
