package com.melvero.mca.go.preferences.handlers;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.melvero.mca.go.preferences.callbacks.PreferenceFragmentHost;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * Manage Remove Trusted Device action
 * </pre>
 */
public class DeviceSettingsHandler {

    static final String TAG = "a";

    private final WeakReference<Activity> activityRef;

    public final PreferenceManager preferenceManager;

    final PreferenceFragmentHost callback;

    public DeviceSettingsHandler( Activity owner, PreferenceManager preferenceManager,
                           PreferenceFragmentHost callback ) {

        // Held weakly so that pending GVP callbacks do not keep the activity alive. Once it is
        // collected, getActivity() returns null, and callers pass that null on unchanged.
        this.activityRef = new WeakReference<>( owner );
        this.preferenceManager = preferenceManager;
        this.callback = callback;
    }

    public final Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }
}
