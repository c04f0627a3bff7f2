/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): a licence request it hands to the app's delegate to send.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.entitlement;

public class EntitlementRequest {
    private final String serverURL;
    private final byte[] data;

    public EntitlementRequest(String serverURL, byte[] data) {
        this.serverURL = serverURL;
        this.data = data;
    }

    public String getServerURL() {
        return serverURL;
    }

    public byte[] getEntitlementRequestData() {
        return data;
    }
}
