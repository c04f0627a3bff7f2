package com.melvero.mca.go.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvero.mca.go.common.config.Config;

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

    private static Boolean epgNonSubscribedChannels;

    private AppPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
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
}
