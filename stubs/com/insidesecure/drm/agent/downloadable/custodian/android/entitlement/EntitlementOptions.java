/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): where and with what it asks for licences.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.entitlement;

public class EntitlementOptions {
    private String widevineServerURL;
    private boolean widevineUsePersistentSession;
    private String playReadyCustomData;
    private String playReadyLicenseAcquisitionURL;

    public void setWidevineServerURL(String url) {
        widevineServerURL = url;
    }

    public void setWidevineUsePersistentSession(boolean persistent) {
        widevineUsePersistentSession = persistent;
    }

    public void setPlayReadyCustomData(String customData) {
        playReadyCustomData = customData;
    }

    public void setPlayReadyLicenseAcquisitionURL(String url) {
        playReadyLicenseAcquisitionURL = url;
    }

    public String getWidevineServerURL() {
        return widevineServerURL;
    }

    public String getPlayReadyCustomData() {
        return playReadyCustomData;
    }

    public String getPlayReadyLicenseAcquisitionURL() {
        return playReadyLicenseAcquisitionURL;
    }
}
