package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * A trusted device of the user.
 */
public class Device {

    @Key("DeviceId")
    public String deviceId;

    @Key("DeviceTypeId")
    public int deviceTypeId;

    @Key("FriendlyName")
    public String friendlyName;

    /** 1 when the device is enabled. */
    @Key("Enabled")
    public int enabled;

    /** When it was paired, in seconds. */
    @Key("CreationDate")
    public long creationDate;

    @Override
    public String toString() {
        return "Device{deviceId=" + deviceId + ", deviceTypeId=" + deviceTypeId + ", friendlyName=" + friendlyName
                + ", enabled=" + enabled + ", creationDate=" + creationDate + '}';
    }
}
