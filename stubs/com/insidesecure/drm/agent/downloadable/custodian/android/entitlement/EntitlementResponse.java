/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the server's answer to a licence request, as the app's delegate hands it back.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.entitlement;

public class EntitlementResponse {
    private byte[] data;

    public void setEntitlementResponseData(byte[] data) {
        this.data = data;
    }

    public byte[] getEntitlementResponseData() {
        return data;
    }
}
