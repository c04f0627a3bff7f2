package com.melvero.mca.go.common.widgets.preferences.listeners;

import com.melvero.mca.gvpclient.model.Device;

/**
 * Told what the user chose in the trusted device dialog.
 */
public interface TrustedDeviceListener {

    /**
     * The user asked to remove the device from their trusted devices.
     */
    void onDeleteDevice(Device device);

    /**
     * The user confirmed the warning shown for the device in use.
     */
    void onWarningConfirmed();
}
