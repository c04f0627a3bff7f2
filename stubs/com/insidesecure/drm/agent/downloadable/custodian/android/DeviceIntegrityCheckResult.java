/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the outcome of its device integrity check.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

public class DeviceIntegrityCheckResult {
    private final boolean secure;

    public DeviceIntegrityCheckResult(boolean secure) {
        this.secure = secure;
    }

    public boolean isSecureDevice() {
        return secure;
    }
}
