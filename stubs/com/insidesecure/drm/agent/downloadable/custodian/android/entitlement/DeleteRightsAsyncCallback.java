/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): receives the outcome of a rights deletion, on the main thread.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;

public interface DeleteRightsAsyncCallback {
    void a(DeleteRightsAsyncResult result);

    class DeleteRightsAsyncResult {
        public final CustodianError mCustodianError;

        public DeleteRightsAsyncResult(CustodianError error) {
            mCustodianError = error;
        }
    }
}
