/*
 * Reads and writes one boolean flag kept in the "paytvsessionfile" preferences file under a single
 * key. Both methods use the same file and key, so a value saved by the setter is what the getter
 * later returns.
 */
package com.melvero.mca.go.player.parental;

import android.content.Context;

import com.melvero.mca.go.preferences.AppPreferences;

public final class ParentalPinStore {

    public static boolean isPinNeverConfiguredAsked(Context context) {
        return AppPreferences.readBooleanFromFile(context, "paytvsessionfile", "key_parental_pin_never_configured_asked");
    }

    public static void setPinNeverConfiguredAsked(Context context, boolean value) {
        AppPreferences.saveBooleanToFile(context, "paytvsessionfile", "key_parental_pin_never_configured_asked", value);
    }
}
