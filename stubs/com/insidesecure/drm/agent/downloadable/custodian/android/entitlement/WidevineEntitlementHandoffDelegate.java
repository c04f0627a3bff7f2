/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the app's side of Widevine licence and certificate requests.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;

public interface WidevineEntitlementHandoffDelegate extends EntitlementHandoffDelegate {
    CustodianError obtainClientCertificate(Custodian.CustodianComponent component, EntitlementRequest request, EntitlementResponse response);

    CustodianError obtainServerCertificate(Custodian.CustodianComponent component, EntitlementRequest request, EntitlementResponse response);

    CustodianError acquireRights(Custodian.CustodianComponent component, EntitlementRequest request, EntitlementResponse response);

    CustodianError deleteRights(Custodian.CustodianComponent component, EntitlementRequest request, EntitlementResponse response);
}
