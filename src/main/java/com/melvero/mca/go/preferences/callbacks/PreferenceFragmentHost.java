package com.melvero.mca.go.preferences.callbacks;

/**
 * The screen listing the trusted devices, told when a device was added or removed so it can load
 * the list again.
 */
public interface PreferenceFragmentHost {

    void onDevicesChanged();
}
