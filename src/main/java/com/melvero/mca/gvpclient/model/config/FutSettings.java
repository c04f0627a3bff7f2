package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * Settings of the user's device profile: the key values partitions it reads and the extra device
 * types its catalogue filters add.
 */
public class FutSettings {

    /** Partitions joined with '|'. */
    @Key("SettingsPartitions")
    public String settingsPartitions;

    /** Device types joined with '|'. */
    @Key("FutDeviceTypes")
    public String futDeviceTypes;

    @Override
    public String toString() {
        return "FutSettings{settingsPartitions=" + settingsPartitions + ", futDeviceTypes=" + futDeviceTypes + '}';
    }
}
