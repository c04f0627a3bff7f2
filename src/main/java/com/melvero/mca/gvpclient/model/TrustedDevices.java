/*
 * Holds the device list parsed from the Devices key; devices stays null when the response has no
 * such key.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The user's trusted devices (GetTrustedDevices).
 */
public class TrustedDevices {

    @Key("Devices")
    public List<Device> devices;

    @Override
    public String toString() {
        return "TrustedDevices{devices=" + devices + '}';
    }
}
