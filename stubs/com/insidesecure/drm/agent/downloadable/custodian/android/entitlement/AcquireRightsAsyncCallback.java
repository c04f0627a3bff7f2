/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): receives the outcome of a rights acquisition, on the main thread.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;

public interface AcquireRightsAsyncCallback {
    void a(AcquireRightsAsyncResult result);

    class AcquireRightsAsyncResult {
        public final CustodianError mCustodianError;

        public AcquireRightsAsyncResult(CustodianError error) {
            mCustodianError = error;
        }

        @Override
        public String toString() {
            return "AcquireRightsAsyncResult(" + mCustodianError + ")";
        }
    }
}
