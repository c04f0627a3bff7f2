/*
 * Reads and clears a registration id stored in a private SharedPreferences file.
 */
package com.melvero.mca.gvpclient.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class RegistrationPrefs {
	
	private static final String TAG = RegistrationPrefs.class.getSimpleName();
	private static final String PREFS_NAME = "com.melvero.mca.gvpclient.c.a";
	
	private static SharedPreferences getPrefs(Context context){
		
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public static void clearRegistration(Context context){
		
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every key in this file, not only registration_id, and commit writes the
		// change synchronously.
		editor.clear();
		editor.commit();
		
	}
	
	public static String getRegistrationId(Context context){
		
		SharedPreferences prefs = getPrefs(context);
		// Returns an empty string, not null, when no id is stored.
		return prefs.getString("registration_id", "");
	}

}
