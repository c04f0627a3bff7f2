/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the rights it holds for the open content. A copy: changing it changes nothing.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

import java.util.Date;

public class ContentInfo {
    public RightsStatus mRightsStatus = RightsStatus.NOT_AVAILABLE;
    public Date mRightsStartTime;
    /** Null when the licence gives no end. */
    public Date mRightsEndTime;
    public boolean mRightsExpireAfterFirstUse;
    public long mExpirationInterval;
    public String mLicenseAcquisitionURL;
}
