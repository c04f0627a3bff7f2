/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the app's side of PlayReady licence requests.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;

public interface PlayReadyEntitlementHandoffDelegate extends EntitlementHandoffDelegate {
    CustodianError acquireRights(Custodian.CustodianComponent component, EntitlementRequest request, EntitlementResponse response);

    CustodianError acquireRootLicense(Custodian.CustodianComponent component, EntitlementRequest request, EntitlementResponse response);
}
