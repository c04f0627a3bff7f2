package com.melvero.mca.go.preferences.alerts

import android.content.Context
import android.preference.PreferenceManager

/**
 * The alert switches of the settings screen, kept in the app's default preferences.
 */
object AlertPreferences {

    /** Ask before playing on mobile data; the mobile-data dialog's "don't ask again" turns it off. */
    @JvmStatic
    fun isMobileWarningEnabled(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_quality_show_alert", true)

    /** Keep the lowest quality away from Wi-Fi (the settings' "limit quality"). */
    @JvmStatic
    fun isRoamingWarningEnabled(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_limit_quality", false)

    @JvmStatic
    fun saveBoolean(context: Context, key: String, value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply()
    }
}
