package com.melvero.mca.go.common.config;

import com.melvero.mca.gvpclient.model.config.AndroidKeyValues;

/**
 * The Android key values of the remote configuration and the DIAL switch read from them.
 */
public interface ConfigExtension {
    AndroidKeyValues getAndroidKeyValues();

    boolean isDialEnabled();
}
