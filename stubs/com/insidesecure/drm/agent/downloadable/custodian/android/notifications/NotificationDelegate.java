/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): its notifications, under the names the app calls: a() when a rights operation has finished, b() when media decryption has finished.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.notifications;

import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;

public interface NotificationDelegate {
    void a(CustodianError error);

    void b(CustodianError error);
}
