/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the app's side of licence requests; the app sends them to the server.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;

public interface EntitlementHandoffDelegate {
    void cancelEntitlementRequest(Custodian.CustodianComponent component);
}
