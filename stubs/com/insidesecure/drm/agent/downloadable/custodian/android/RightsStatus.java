/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the state of the rights to a content. NOT_AVAILABLE: none acquired.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

public enum RightsStatus {
    VALID,
    EXPIRED,
    NOT_AVAILABLE
}
