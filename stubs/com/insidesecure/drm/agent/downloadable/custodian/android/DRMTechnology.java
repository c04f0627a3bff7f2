/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the DRM systems it speaks.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

public enum DRMTechnology {
    PLAYREADY,
    WIDEVINE
}
