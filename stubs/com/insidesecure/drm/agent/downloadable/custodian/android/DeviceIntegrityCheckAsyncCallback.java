/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): receives the device integrity check, on the main thread.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

public interface DeviceIntegrityCheckAsyncCallback {
    void a(DeviceIntegrityCheckResult result);
}
