/*
 * After the fut settings lookup that getKeyValues starts for a user session, stores the outcome in
 * GvpConfiguration and then requests key values, so the caller's listener always gets a key-values
 * result. A lookup that works gives its settingsPartitions as the level, a null result or a
 * failure gives the empty level, and the same configuration and timeout carry through.
 */
package com.melvero.mca.gvpclient;

import com.melvero.mca.gvpclient.model.config.FutSettings;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class FutSettingsCallback extends GvpRequestListener<FutSettings> {
    final GvpRequestListener listener;
    final long timeout;
    final GvpConfiguration config;

    FutSettingsCallback(GvpConfiguration config, long timeout,  
    				  GvpRequestListener listener) {
    	super();
    	this.config = config;
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    public void onGvpRequestSuccess(FutSettings futSettings) {
        PdiLog.d(GVPClient.TAG, "[getFutSettings.onGvpRequestSuccess] futSettings[" + futSettings + "]");

        GvpConfiguration.setFutSettings(futSettings);

        //request key values after configuring futSettings
        String level = (futSettings != null) ? futSettings.settingsPartitions : "";
        GVPClient.requestKeyValues(config, timeout, listener, level);
    }

    @Override
    public void onGvpRequestFailure(GvpException exception) {
        PdiLog.d(GVPClient.TAG, "");

        // Clearing the stored settings keeps values from an earlier lookup from outliving a failed
        // one.
        GvpConfiguration.setFutSettings(null);

        //request key values without futSettings
        GVPClient.requestKeyValues(config, timeout, listener, "");
    }
}
