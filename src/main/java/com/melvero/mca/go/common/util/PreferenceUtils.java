/*
 * Thin wrappers that read and write single values in the app's default SharedPreferences, always
 * obtained through the application context. Writes use commit, which blocks until the value is
 * saved, and its success result is ignored. Missing keys read as false, null or 0. A null Context
 * makes each method do nothing or return that default.
 */
package com.melvero.mca.go.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils
{
    private static final String TAG = "j";


    /**
     * Unlike saveString, this is not wrapped in a try, so an exception from preferences reaches
     * the caller.
     */
    public static void saveBoolean(final Context context, final String key, final boolean value)
    { if (context == null)
      { return; }

        SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (pref != null)
        { SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);

            editor.commit(); } }


    /**
     * The return type is boxed but the value is never null: a null context, a missing key or an
     * exception all give false.
     */
    public static Boolean getBoolean(final Context context, final String key)
    { if (context == null)
      { return false; }

        Boolean value = false;
        // A key stored with another type makes getBoolean throw ClassCastException, which is
        // caught below so the result stays false.
        try
        { SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (pref != null)
            { value = pref.getBoolean(key, false); } }
        catch (Exception ex)
        { String logMsg = "[getBoolean] error:" + ex.getMessage(); }

        return value; }

    // ***************************** GET SAVE STRING ***************************************

    public static String getString(final Context context, final String key)
    { if (context == null)
      { return null; }

        String value = null;

        // Null is returned for a null context, a missing key or any exception.
        try
        { SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (pref != null)
            { value = pref.getString(key, null); } }
        catch (Exception ex)
        { String logMsg = "[getString] error:" + ex.getMessage(); }

        return value; }


    public static void saveString(final Context context, final String key, final String value)
    { if (context == null)
      { return; }

        try
        { SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (pref != null)
            { SharedPreferences.Editor editor = pref.edit();
                editor.putString(key, value);
                // The editor is committed only when preferences were obtained; a failure anywhere
                // is swallowed.
                editor.commit(); } }
        catch (Exception ex)
        { String logMsg = "[saveString] error:" + ex.getMessage(); } }

    // ******************************** GET SAVE INT *******************************************

    public static int getInt(final Context context, final String key)
    { int value = 0;
        // There is no null-context guard here; a null context throws, and the catch returns 0.
        try
        { SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (pref != null)
            { value = pref.getInt(key, 0); } }
        catch (Exception ignore) {}
        return value; }


    /**
     * Does nothing on a null context like the other setters, but exceptions propagate as in
     * saveBoolean.
     */
    public static void saveInt(final Context context, final String key, final int value)
    { if (context == null)
      { return; }

        SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (pref != null)
        { SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.commit(); } }

}
